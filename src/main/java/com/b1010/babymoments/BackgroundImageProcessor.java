/*
 * Stamps age text for one or more babies onto photos so the text reads upright for the way the
 * device was held. saveQuick handles a fresh capture. It writes the raw JPEG bytes to
 * originalImagePath to capture their EXIF tags, decodes a mutable bitmap and corrects the sensor
 * orientation for the camera type. It then draws the text, re-encodes the bitmap at quality 100
 * and restores the tags and orientation. processFromFile does the same for an existing file using
 * its EXIF orientation and a given date, generateImageForWatermark draws onto a transparent
 * bitmap, and DrowPreview draws a single unrotated line. All drawing shares one pipeline, styled
 * from PropertiesManager settings chosen by isFontFoto.
 */
package com.b1010.babymoments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.helpers.ExifInterfaceHelper;
import com.b1010.babymoments.helpers.Helper;
import com.b1010.babymoments.managers.PropertiesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackgroundImageProcessor {
    private WordFormsProvider wordFormsProvider;
    private PropertiesManager propertiesManager;
    private Context context;
    /**
     * Passed to every PropertiesManager font getter to choose which group of font settings
     * applies.
     */
    private boolean isFontFoto;

    public BackgroundImageProcessor(PropertiesManager propertiesManager, Context context, WordFormsProvider wordFormsProvider, boolean isFontPhoto){
        this.propertiesManager = propertiesManager;
        this.context = context;
        this.wordFormsProvider = wordFormsProvider;
        this.isFontFoto = isFontPhoto;
    }

    public void saveQuick(int orientationFromSensor, CameraTypes cameraGroup,  BabyData[] babyData, final String imagePath, String originalImagePath, byte[] bytes, boolean shouldRotate180, boolean isRotate180)
    {
        ExifInterfaceHelper exifInterface = new ExifInterfaceHelper();

        System.gc();
        rememberExifData(bytes, exifInterface, originalImagePath);
        BitmapFactory.Options options=new BitmapFactory.Options();
        // Canvas can only draw on a mutable bitmap, so the decoded image must be mutable for
        // drawString to work.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // The rotate-180 adjustment is requested only for landscape bitmaps (width greater than
        // height) and only when the caller allows it.
        int orientationToDraw = correctRotationByCameraType(orientationFromSensor, cameraGroup, bitmap.getWidth() > bitmap.getHeight() && shouldRotate180, isRotate180);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        drawString(bitmap, babyData, orientationToDraw, calendar);
        try {
            FileOutputStream fOut = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            bitmap.recycle();
            System.gc();
            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Re-encoding writes a new JPEG, so the tags remembered by rememberExifData are copied
        // onto it here, followed by the computed orientation.
        exifInterface.applyTo(imagePath);
        exifInterface.applyOrientationTo(imagePath, orientationToDraw);
        // The original file exists only when saving originals is enabled, since rememberExifData
        // deletes it otherwise.
        if (propertiesManager.getIsSaveOriginalPhoto()){
            exifInterface.applyOrientationTo(originalImagePath, orientationToDraw);
        }
    }

    /**
     * ExifInterfaceHelper reads tags from a path, so the raw camera bytes are written to disk
     * first. Afterwards the file is kept and registered with the media library, or deleted if
     * originals are not to be saved.
     */
    private void rememberExifData(byte[] bytes, ExifInterfaceHelper exifInterface, String originalImagePath) {
        File file = new File(originalImagePath);
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // When the file could not be opened nothing is written, and remember below finds no tags.
        if (outputStream != null) {
            try
            {
                outputStream.write(bytes);
            }
            catch(IOException e)
            {
                // write failures are ignored; the stream is still closed below
            }
            finally
            {
                try
                {
                    outputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        exifInterface.remember(originalImagePath);

        if (!propertiesManager.getIsSaveOriginalPhoto()){
            file.delete();
        }
        else{
            Helper.refreshMedia(originalImagePath, context);
        }
    }

    /**
     * Builds a new bitmap through a rotation matrix with filtering. For 90 degrees a 400x300
     * source yields a 300x400 result.
     */
    private Bitmap rotate(Bitmap sourceBitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        return Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Produces one text line per baby, dated by calendar. The longest line by character count, not
     * pixel width, sets the text size; on ties the earlier line wins. An empty array yields no
     * lines and nothing is drawn.
     */
    private void drawString(Bitmap bitmap,BabyData[] babies, int orientationFromSensor, Calendar calendar) {
        List<String> textLines = new ArrayList<>();

        String widthText="";

        for (BabyData babyData : babies) {
            String text = babyData.toText(wordFormsProvider, calendar);
            textLines.add(text);
            if (text.length()>widthText.length())
                widthText = text;
        }

        drawString(bitmap, orientationFromSensor, textLines, widthText);
    }

    /**
     * Maps a sensor orientation to a canvas rotation: 90 becomes -90, 270 becomes 90, and 0 and
     * 180 stay as they are.
     */
    private int getDegrees(int orientation){
        if (orientation == 90)
            return  -1*orientation;

        if (orientation == 270)
            return  90;

        return orientation;
    }

    private void drawString(Bitmap bitmap, int orientationFromSensor, List<String> lines, String maxLengthLine) {
        // For 90 and 270 the width and height are swapped so layout is computed in the rotated
        // frame the text is drawn in.
        int widthBitmap = getWidth(bitmap, orientationFromSensor);
        int heightBitmap = getHeight(bitmap, orientationFromSensor);
        Canvas canvas = new Canvas(bitmap);
        // The canvas rotates about its origin, so the visible area moves into negative
        // coordinates; correctX and correctY shift the text back into it.
        canvas.rotate(getDegrees(orientationFromSensor));

        int i = 0;
        Rect r = new Rect();

        int smallestSide = widthBitmap<heightBitmap ? widthBitmap : heightBitmap;
        final int fontSize = propertiesManager.getFontSize(isFontFoto);
        Paint paint = getPaint(propertiesManager.getIsFontPrintShadow(isFontFoto),
                propertiesManager.getIsFontStroke(isFontFoto),
                propertiesManager.getFontColor(isFontFoto),
                propertiesManager.getSelectedFont(isFontFoto),
                propertiesManager.getIsFontBold(isFontFoto),
                propertiesManager.getStrokerSize(isFontFoto),
                fontSize,
                propertiesManager.getFontTransparency(isFontFoto));

        int x=0;
        int y=0;


        if (lines.size()>0) {
            // Sizes the paint so maxLengthLine spans a fifth of the shorter side, scaled by
            // fontSize/10, and returns that line's bounds.
            r = setTextSizeForWidth(paint, smallestSide / 5, maxLengthLine, fontSize);
            // heightBitmap/50 uses integer division before scaling. For height 3000 and fontSize
            // 10 this gives 60 * 0.9 = 54; a fontSize of 100 gives 0.
            int lineInterval = (int) (heightBitmap / 50 * (1.0 - fontSize / 100.0));
            int ySpaceBetweenLines = lineInterval + r.height();

            // Right-aligns the block with a 5% margin. For width 4000 and text width 1000, x =
            // 4000 - 1000 - 200 = 2800 before the rotation correction.
            x = correctX((widthBitmap - r.width()) - (int) (widthBitmap * 0.05), widthBitmap, orientationFromSensor);
            // Starts the block above the bottom edge by lineInterval plus one line spacing
            // (interval plus text height) per line.
            y = correctY(heightBitmap - lineInterval, heightBitmap, orientationFromSensor) - (int)(ySpaceBetweenLines * lines.size());
        }

        for (String line: lines) {

            // Lines step by text height only, plus r.height()/2.7 to offset from the block's top
            // toward the baseline.
            int height = (int) ((i * r.height()) + (r.height() / 2.7));

            canvas.drawText(line, x, y+height, paint);
            i++;
        }
    }

    /**
     * Adjusts the orientation for the camera type. For BACK with shouldRotate180, it adds 90 and
     * wraps: 0→90, 90→180, 180→270, 270→0. For FRONT with both flags set, it adds 90 and then
     * swaps 90 and 270: 0→270, 90→180, 180→90, 270→0.
     */
    private int correctRotationByCameraType(int orientationFromSensor, CameraTypes cameraGroup, boolean shouldRotate180, boolean isRotate180) {
        if (cameraGroup == CameraTypes.BACK) {

            if (shouldRotate180) {
                orientationFromSensor = orientationFromSensor + 90;

                if (orientationFromSensor == 360)
                    orientationFromSensor = 0;

                if (orientationFromSensor > 360) {
                    orientationFromSensor = 90;
                }
            }

        }
        else if (cameraGroup == CameraTypes.FRONT && isRotate180) {

            if (shouldRotate180) {
                orientationFromSensor = orientationFromSensor + 90;

                if (orientationFromSensor > 360) {
                    orientationFromSensor = 90;
                }

                if (orientationFromSensor == 90)
                    orientationFromSensor = 270;
                else if (orientationFromSensor == 270)
                    orientationFromSensor = 90;

                if (orientationFromSensor == 360)
                    orientationFromSensor = 0;
            }
        }
        else {
            if (isRotate180 && cameraGroup == CameraTypes.BACK) {
                if (orientationFromSensor == 0)
                    orientationFromSensor = 180;
                else if (orientationFromSensor == 180)
                    orientationFromSensor = 0;
            }
        }
        return orientationFromSensor;
    }

    /**
     * Returns the bitmap height for 0 and 180 and the width for 90 and 270, giving the height in
     * the drawing frame.
     */
    private int getHeight(Bitmap bitmap, int orientationFromSensor) {
        return orientationFromSensor == 0 || orientationFromSensor == 180
                ? bitmap.getHeight()
                : bitmap.getWidth();
    }

    private int getWidth(Bitmap bitmap, int orientationFromSensor) {
        return orientationFromSensor == 0 || orientationFromSensor == 180
                ? bitmap.getWidth()
                : bitmap.getHeight();
    }

    /**
     * Replaces fontColor's alpha with fontTransparency. Stroke width is strokerSize * fontSize /
     * 10, so 2 and 10 give 2 pixels. An empty selectedFont keeps the default typeface; otherwise
     * the font loads from assets under fonts/.
     */
    @NonNull
    public Paint getPaint(boolean isPrintShadow, boolean isFontStroker, int fontColor, String selectedFont, boolean isFontBold, int strokerSize, int fontSize, int fontTransparency) {
        final Paint paint = new Paint();

        int color = Color.argb(fontTransparency, Color.red(fontColor), Color.green(fontColor), Color.blue(fontColor));
        paint.setColor(color);

        if (isFontStroker) {
            paint.setAntiAlias(true);
            paint.setStrokeWidth(strokerSize * 1f * fontSize / 10f);
            paint.setStyle(Paint.Style.STROKE);
        }

        if (isPrintShadow){
            // The shadow is black with the text's alpha, offset 10 pixels right and down, with
            // blur radius 5.
            paint.setShadowLayer(5f,  10f,  10f, Color.argb(fontTransparency,  0,  0, 0));
        }

        if (!selectedFont.isEmpty()) {
            Typeface plain = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", selectedFont));
            if(isFontBold){
                Typeface bold = Typeface.create(plain, Typeface.BOLD);
                paint.setTypeface(bold);
                // Bold applies both the bold typeface style and fake bold, which makes the text
                // bold even if the asset font has no bold variant.
                paint.setFakeBoldText(true);
            }
            else
            {
                Typeface normal = Typeface.create(plain, Typeface.NORMAL);
                paint.setTypeface(normal);
            }
        }
        return paint;
    }

    /**
     * Measures the text at size 100 and scales linearly, since width is roughly proportional to
     * size. With desiredWidth 600 and a measured width of 1200, the size becomes 50; fontSize 20
     * then doubles it to 100.
     */
    private static Rect setTextSizeForWidth(Paint paint, float desiredWidth, String text, int fontSize) {

        final float testTextSize = 100f;
        paint.setTextSize(testTextSize);

        Rect boundOfBaby = new Rect();
        paint.getTextBounds(text, 0, text.length(), boundOfBaby);

        float desiredTextSize = desiredWidth * testTextSize / boundOfBaby.width();
        desiredTextSize = desiredTextSize * fontSize / 10;

        // Set the paint for that size.
        paint.setTextSize(desiredTextSize);

        // Remeasures at the final size; the returned bounds drive line spacing and alignment in
        // drawString.
        paint.getTextBounds(text, 0, text.length(), boundOfBaby);

        return boundOfBaby;
    }

    /**
     * Uses the file's EXIF orientation as the drawing frame and the supplied date for the age
     * text. Returns the new file path, or "" if the image can't be decoded or writing fails.
     */
    public String processFromFile(String imagePath, BabyData[] babyArray, Date lastModified){

        ExifInterfaceHelper exifInterface = new ExifInterfaceHelper();

        System.gc();
        // The EXIF orientation of the file serves directly as the drawing frame, without
        // camera-type correction.
        int orientation = ExifInterfaceHelper.getOrientation(imagePath);

        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // An undecodable file yields an empty path, and no output is written.
        if (bitmap == null) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastModified);

        drawString(bitmap, babyArray, orientation, calendar);

        try {
            // The output path is derived from lastModified and the external-storage setting.
            String tmpImagePath = ParamsProvider.generatePathForImport(lastModified, propertiesManager.getUseExternalStorage());
            FileOutputStream fOut = new FileOutputStream(tmpImagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            bitmap.recycle();
            System.gc();
            fOut.flush();
            fOut.close();

            // Only the orientation tag is written to the new file; other tags from the source are
            // not copied.
            exifInterface.applyOrientationTo(tmpImagePath, orientation);
            return tmpImagePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Draws the text onto a blank ARGB bitmap of the given size for use as an overlay. Here
     * isRotate180 also feeds the landscape-gated rotate flag.
     */
    public Bitmap generateImageForWatermark(int widthOrientation, int heightOrientation, int orientationFromSensor, BabyData[] babydata, CameraTypes cameraGroup, boolean isRotate180)
    {
        final Bitmap bitmap = Bitmap.createBitmap(  widthOrientation, heightOrientation,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // CLEAR mode sets every pixel fully transparent so only the text remains visible.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.save();

        int orientationToDraw = correctRotationByCameraType(orientationFromSensor, cameraGroup, bitmap.getWidth() > bitmap.getHeight() && isRotate180, isRotate180);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        drawString(bitmap, babydata, orientationToDraw, calendar);

        return bitmap;
    }

    /**
     * Draws textPreview in place on the given bitmap with orientation 0, so no rotation applies,
     * and returns the same bitmap.
     */
    public Bitmap DrowPreview(Bitmap bitmap, String textPreview){

        List<String> list = new ArrayList<>();
        list.add(textPreview);
        drawString(bitmap, 0, list, textPreview);
        return bitmap;
    }

    /**
     * After a rotation of -90 (orientation 90) or 180, visible x values run from -widthBitmap to
     * 0, so the offset is shifted by the frame width.
     */
    private int correctX(int x, int widthBitmap, int orientationFromSensor) {
        return (orientationFromSensor == 90 || orientationFromSensor == 180) ? x - widthBitmap : x;
    }

    /**
     * After a rotation of 180 or 90 (orientation 270), visible y values run from -heightBitmap to
     * 0, so y is shifted by the frame height.
     */
    private int correctY(int y, int heightBitmap, int orientationFromSensor) {
        return (orientationFromSensor == 180 || orientationFromSensor == 270) ? y - heightBitmap : y;
    }
}
