package com.b1010.babymoments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.managers.PropertiesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the font settings of Settings2Activity, a photo part and a video part, each row saving
 * its setting, and the preview dialog with its two tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FontSettingsTest.PlainTabHost.class, FontSettingsTest.PlainTabSpec.class})
public class FontSettingsTest {
    // The rows of each part's list, in the order FontSettingsFragment adds them.
    private static final int COLOUR = 0, BOLD = 1, STROKE = 3, STROKE_SIZE = 4, SIZE = 5, TRANSPARENCY = 6;
    private static final int PHOTO = R.id.photo_settings_list, VIDEO = R.id.settings_list_video;

    private final PropertiesManager properties = new PropertiesManager(RuntimeEnvironment.getApplication());
    private ActivityController<Settings2Activity> controller;
    private Settings2Activity activity;

    @Test
    public void settingsChangedThroughTheirRowsAreStoredAndPreviewed() throws Exception {
        properties.saveBabyData(Collections.singletonList(new BabyData("Mia", new Date(System.currentTimeMillis() - 400L * 86400000))));
        openFont();
        Spinner fonts = activity.findViewById(R.id.fontListView1);
        assertEquals(Arrays.asList(activity.getAssets().list("fonts")).indexOf(properties.getSelectedFont(true)), fonts.getSelectedItemPosition());
        assertEquals("Mia", ((TextView) fonts.getSelectedView()).getText().toString());

        pickColour(PHOTO, Color.RED);
        check(PHOTO, BOLD);
        slide(PHOTO, SIZE, 30);
        pickColour(VIDEO, Color.BLUE);
        check(VIDEO, STROKE);
        slide(VIDEO, STROKE_SIZE, 5);
        assertEquals(Color.RED, properties.getFontColor(true));
        assertTrue(properties.getIsFontBold(true));
        assertEquals(30, properties.getFontSize(true));
        assertTrue(properties.getIsFontStroke(true));
        assertEquals(Color.BLUE, properties.getFontColor(false));
        assertFalse(properties.getIsFontStroke(false));
        assertEquals(5, properties.getStrokerSize(false));

        // The photo preview: the sample photo tab first, with the name drawn in the photo colour.
        DialogFragment dialog = preview(R.id.btnFotoFontPreview);
        TabHost tabs = dialog.getView().findViewById(R.id.tab_host1);
        assertEquals("tag1", tabs.getCurrentTabTag());
        for (int i = 0; i < 2; i++) {
            TextView title = tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            assertEquals(i == 0 ? "Photo" : "Enlarged", title.getText().toString());
            assertEquals(activity.getColor(R.color.status_bar_color), title.getCurrentTextColor());
        }
        Bitmap photo = shown(dialog, R.id.imageViewWithImage);
        assertFalse(photo.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.font_preview_image)));
        assertTrue(has(photo, Color.RED));
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        Bitmap name = shown(dialog, R.id.imageViewWithoutImage);
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.imageViewWithImage).getVisibility());
        assertTrue(has(name, Color.RED));
        assertFalse(has(name, Color.BLUE));
        dialog.getView().findViewById(R.id.buttonClose).performClick();
        idle();
        assertNull(dialog.getDialog());

        // The video preview draws in the video colour, also once the phone is turned and the
        // screen and the dialog are made again.
        dialog = preview(R.id.btnVideoFontPreview);
        for (int i = 0; i < 2; i++) {
            name = ((BitmapDrawable) ((ImageView) dialog.getView().findViewById(R.id.imageViewWithoutImage)).getDrawable()).getBitmap();
            assertTrue(has(name, Color.BLUE));
            assertFalse(has(name, Color.RED));
            activity = controller.recreate().get();
            idle();
            dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fontPreview");
        }
    }

    @Test
    public void rowsShowTheirPartsValuesAndSlidersStayAboveZero() {
        properties.saveFontIsBold(true, true);
        properties.saveFontTransparency(55, true);
        properties.saveFontSize(10, false);
        openFont();
        assertTrue(((CheckBox) row(PHOTO, BOLD).findViewById(R.id.fontBooleanCheckBox)).isChecked());
        assertTrue(((CheckBox) row(VIDEO, BOLD).findViewById(R.id.fontBooleanCheckBox)).isChecked());
        // The transparency slider shows 255 less the stored alpha.
        assertEquals(200, seekBar(PHOTO, TRANSPARENCY).getProgress());
        assertEquals(255, seekBar(PHOTO, TRANSPARENCY).getMax());
        assertEquals(24, seekBar(PHOTO, SIZE).getProgress());
        assertEquals(10, seekBar(VIDEO, SIZE).getProgress());
        assertEquals(45, seekBar(VIDEO, SIZE).getMax());
        // Showing the rows saved nothing: the video bold still follows the photo one.
        properties.saveFontIsBold(false, true);
        assertFalse(properties.getIsFontBold(false));

        slide(PHOTO, TRANSPARENCY, 60);
        assertEquals(195, properties.getFontTransparency(true));
        slide(PHOTO, TRANSPARENCY, 0);
        assertEquals(254, properties.getFontTransparency(true));
        slide(VIDEO, SIZE, 0);
        assertEquals(1, properties.getFontSize(false));
        slide(VIDEO, STROKE_SIZE, 0);
        assertEquals(1, properties.getStrokerSize(false));
    }

    @Test
    public void aFontNoLongerInTheAssetsGivesWayToTheFirstOne() throws Exception {
        String first = RuntimeEnvironment.getApplication().getAssets().list("fonts")[0];
        properties.saveSelectedFont("Gone.ttf", false);
        openFont();
        assertEquals(0, ((Spinner) activity.findViewById(R.id.fontListViewVideo)).getSelectedItemPosition());
        assertEquals(first, properties.getSelectedFont(false));
    }

    /** Opens the settings and picks "Font", item 2 of the drawer, as a user does. */
    private void openFont() {
        controller = Robolectric.buildActivity(Settings2Activity.class).setup();
        activity = controller.get();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        idle();
    }

    /** Runs posted work and a frame; the parts fold up only 1.5 s after the screen opens. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private View row(int part, int row) {
        return ((ListView) activity.findViewById(part)).getChildAt(row);
    }

    private SeekBar seekBar(int part, int row) {
        return row(part, row).findViewById(R.id.valueSeekBar);
    }

    private void check(int part, int row) {
        row(part, row).findViewById(R.id.fontBooleanCheckBox).performClick();
    }

    private void slide(int part, int row, int progress) {
        seekBar(part, row).setProgress(progress);
    }

    /** Taps the colour row, then the swatch of that colour in the picker, which closes it. */
    private void pickColour(int part, int colour) {
        row(part, COLOUR).findViewById(R.id.colorButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((GradientDrawable) grid.getChildAt(i).getBackground()).getColor().getDefaultColor() == colour)
                grid.getChildAt(i).performClick();
        assertFalse(picker.isShowing());
        idle();
    }

    /** Taps a preview button; returns the shown dialog. */
    private DialogFragment preview(int button) {
        activity.findViewById(button).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fontPreview");
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /** The picture of a tab, which must be the one shown. */
    private static Bitmap shown(DialogFragment dialog, int id) {
        ImageView view = dialog.getView().findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Whether some pixel is close to the colour. */
    private static boolean has(Bitmap bitmap, int colour) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels)
            if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                    + Math.abs(Color.blue(p) - Color.blue(colour)) < 100)
                return true;
        return false;
    }

    /** All font settings of a part, in the order save takes them. */
    /**
     * Robolectric's ShadowTabHost keeps its tabs to itself, so the real getCurrentTabView, which
     * FontPreviewFragment calls, finds none. These empty shadows leave the framework's own TabHost
     * and TabSpec code running, as on a phone.
     */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }
}
