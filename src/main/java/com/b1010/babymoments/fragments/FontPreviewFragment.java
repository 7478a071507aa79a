/*
 * Shows a font-preview dialog with two tabs built from the saved font settings of one mode, photo
 * or video, chosen by isFontFoto. The first tab shows a bundled picture that
 * BackgroundImageProcessor draws textWithAge onto. The second shows text alone, sized to span most
 * of the screen width. The caller must run the setters before the dialog is shown, because
 * onCreateView reads all of them at once. When the system recreates the dialog, onCreate restores
 * the flag and both strings from the bundle and rebuilds the manager and assets from the activity.
 */
package com.b1010.babymoments.fragments;

import android.app.DialogFragment;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.b1010.babymoments.BackgroundImageProcessor;
import com.b1010.babymoments.R;
import com.b1010.babymoments.WordFormsProvider;
import com.b1010.babymoments.managers.PropertiesManager;

public class FontPreviewFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private PropertiesManager propertiesManager;
    /**
     * Picks which of the two font setting groups in PropertiesManager is read, and is also passed
     * to BackgroundImageProcessor.
     */
    private boolean isFontFoto;
    private ImageView imageViewWithImage;
    private ImageView imageViewWithoutImage;
    private Button buttonClose;
    private AssetManager assets;
    /**
     * Drawn alone on the second tab, while textWithAge goes onto the picture on the first tab.
     */
    private String text;
    private String textWithAge;
    private Switch switchPreview;

    /**
     * Together with the other setters, this must be called before show(); a recreated dialog gets
     * none of these calls and relies on onCreate instead.
     */
    public void setPropertiesManager(PropertiesManager propertiesManager) {
        this.propertiesManager = propertiesManager;
    }

    public void setIsFontFoto(boolean isFontFoto) {
        this.isFontFoto = isFontFoto;
    }

    public void setAssets(AssetManager assets) {
        this.assets = assets;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        // Made again by the system, e.g. after a rotation, the dialog gets no setter calls.
        if (savedInstanceState != null) {
            // The manager is not written to the bundle, so a new one is built on the activity; the
            // assets are taken from the activity for the same reason.
            propertiesManager = new PropertiesManager(getActivity());
            isFontFoto = savedInstanceState.getBoolean("isFontFoto");
            assets = getActivity().getAssets();
            text = savedInstanceState.getString("text");
            textWithAge = savedInstanceState.getString("textWithAge");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or the restored values come back
        // as false and null.
        outState.putBoolean("isFontFoto", isFontFoto);
        outState.putString("text", text);
        outState.putString("textWithAge", textWithAge);
    }

    public void setTextWithAge(String textWithAge) {
        this.textWithAge = textWithAge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Full display size in pixels; its width sets the target text width and both dimensions
        // size the dialog.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        final View v = inflater.inflate(R.layout.font_preview, null);
        buttonClose = v.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(this);

        imageViewWithImage = v.findViewById(R.id.imageViewWithImage);
        imageViewWithoutImage = v.findViewById(R.id.imageViewWithoutImage);

        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.parent);
        ViewGroup.LayoutParams params = rl.getLayoutParams();
        // The dialog root takes 95% of each screen side, for example 1080x1920 gives 1026x1824,
        // with the int cast rounding down.
        params.width = (int) (0.95 * size.x);
        params.height = (int) (0.95 * size.y);
        rl.setLayoutParams(params);

        imageViewWithImage.setImageBitmap(createPreviewWithImage());
        imageViewWithoutImage.setImageBitmap(createPreviewWithoutImage(width));

        TabHost host = v.findViewById(R.id.tab_host1);
        // setup() has to run before addTab on a TabHost that is not hosted by a TabActivity.
        host.setup();

        TabHost.TabSpec spec1 = host.newTabSpec("tag1");
        spec1.setIndicator(getActivity().getString(R.string.font_preview_scale_tab_name));
        spec1.setContent(R.id.imageViewWithImage);
        host.addTab(spec1);

        TabHost.TabSpec spec2 = host.newTabSpec("tag2");
        spec2.setIndicator(getActivity().getString(R.string.font_preview_increased_tab_name),
                getResources().getDrawable(R.drawable.add_baby)
        );
        spec2.setContent(R.id.imageViewWithoutImage);
        host.addTab(spec2);

        // Created but never added to the host
        TabHost.TabSpec spec3 = host.newTabSpec("tag3");
        spec3.setIndicator(getActivity().getLayoutInflater().inflate(R.layout.tab_header, null));

        ((TextView) host.getCurrentTabView().findViewById(android.R.id.title)).setTextColor(getActivity().getResources().getColor(R.color.status_bar_color));
        host.setCurrentTabByTag("tag2");
        ((TextView) host.getCurrentTabView().findViewById(android.R.id.title)).setTextColor(getActivity().getResources().getColor(R.color.status_bar_color));
        host.setCurrentTabByTag("tag1");

        return v;
    }


    private Bitmap createPreviewWithImage() {
        WordFormsProvider provider = new WordFormsProvider(getActivity());
        BackgroundImageProcessor backgroundImageProcessor = new BackgroundImageProcessor(propertiesManager, getActivity(), provider, isFontFoto);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding as mutable is needed so the bitmap can be drawn on; a Canvas over an immutable
        // decoded bitmap throws.
        options.inMutable = true;
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.font_preview_image, options);
        // The same bitmap object is returned below, so whatever this call paints onto it is what
        // the first tab displays.
        backgroundImageProcessor.DrowPreview(backgroundBitmap, textWithAge);


        return backgroundBitmap;
    }


    private Bitmap createPreviewWithoutImage(int width) {

        WordFormsProvider provider = new WordFormsProvider(getActivity());
        BackgroundImageProcessor backgroundImageProcessor = new BackgroundImageProcessor(propertiesManager, getActivity(), provider, isFontFoto);

        // The paint is built from the same per-mode settings as the real output, but its text size
        // is replaced by setTextSizeForWidth below.
        Paint paint = backgroundImageProcessor.getPaint(
                propertiesManager.getIsFontPrintShadow(isFontFoto),
                propertiesManager.getIsFontStroke(isFontFoto),
                propertiesManager.getFontColor(isFontFoto),
                propertiesManager.getSelectedFont(isFontFoto),
                propertiesManager.getIsFontBold(isFontFoto),
                propertiesManager.getStrokerSize(isFontFoto),
                propertiesManager.getMaxFontSize(),
                propertiesManager.getFontTransparency(isFontFoto));

        // Example: width 1080 gives a target of 864 px; if the text then measures about 864x120,
        // the bitmap becomes 950x132, leaving 10% room around the text.
        Rect bounds = setTextSizeForWidth(paint, (float) (0.8 * width), text);
        int textWidth = (int) (1.1 * bounds.width());
        int textHeight = (int) (1.1 * bounds.height());


        Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getActivity(), R.color.win_bg_color));
        // Fills the whole bitmap with the window background colour; parts of the rectangle beyond
        // the bitmap's edges are clipped.
        canvas.drawRect(0, 0, width, textHeight, backgroundPaint);

        // Subtracting bounds.left and bounds.top moves the text's ink box to the origin, and the
        // added half of the spare space centres it; in the example x is -left + (950 - 864) / 2 =
        // -left + 43, using integer division.
        canvas.drawText(text, -1 * bounds.left + (textWidth - bounds.width()) / 2, -1 * bounds.top + (textHeight - bounds.height()) / 2, paint);
        canvas.save();

        return bitmap;
    }

    /**
     * Sets the paint's text size so the text is about desiredWidth wide, and returns its bounds at
     * that size. It assumes the text has a non-zero width at the test size, because that width is
     * the divisor.
     */
    private static Rect setTextSizeForWidth(Paint paint, float desiredWidth,
                                            String text) {

        // Measure at a small test size, then scale the size so the text
        // spans the desired width.
        final float testTextSize = 10f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Text width grows roughly in proportion to text size, so with 40 px at size 10 and a
        // target of 864, the size becomes 864 * 10 / 40 = 216.
        float desiredTextSize = desiredWidth * testTextSize / bounds.width();

        paint.setTextSize(desiredTextSize);
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Bounds of the text at the new size
        return bounds;
    }

    @Override
    public void onClick(final View v) {
        // The close button is the only view that registers this listener here, so any click
        // dismisses the dialog.
        this.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        drawPreview(b);
    }

    private void drawPreview(boolean b) {
    }

}
