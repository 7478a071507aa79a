/*
 * Saves a camera capture by handing the JPEG bytes, the selected babies, the camera facing and the
 * output paths from ParamsProvider to BackgroundImageProcessor.saveQuick. The class also holds
 * EXIF helpers: rotating a bitmap by its orientation tag, writing a GPS image direction, copying
 * DateTime into the original and digitized tags, and stamping a GPS timestamp. Separately,
 * copyFileToUri streams a file into a content URI.
 */
package com.b1010.babymoments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.managers.PropertiesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class ImageSaver {

    private final static String TAG = "ImageSaver";

    /**
     * EXIF tag names for the GPS image direction, written by setGPSDirectionExif.
     */
    private static final String TAG_GPS_IMG_DIRECTION = "GPSImgDirection";
    private static final String TAG_GPS_IMG_DIRECTION_REF = "GPSImgDirectionRef";

    private Paint paint = new Paint();
    /**
     * Formats with at least one integer digit and one decimal place, for example 5 as "5.0".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    ImageSaver() {
        paint.setAntiAlias(true);
    }

    @SuppressLint("SimpleDateFormat")
    public boolean saveImage(byte[] data, MainActivity activity, boolean image_capture_intent, Uri image_capture_intent_uri, boolean using_camera2, int image_quality, boolean do_auto_stabilise, double level_angle, boolean is_front_facing, String name, String randomText, int randomTextPosition, int randomTextRotation, String watermarkText, String author, String authorSurname, String description, boolean addGPSData, Location location, boolean addLevelAngle, double levelAngle, boolean addTimeStamp, ParamsProvider paramsProvider, int dateFormat) {

        Log.d("saveImage", String.valueOf(dateFormat));
        // generatePath must run first, because getPath and getPathForOriginal below read the paths
        // it produces from the external-storage setting.
        paramsProvider.generatePath(new PropertiesManager(activity).getUseExternalStorage());

        // PropertiesManager
        PropertiesManager propertiesManager = new PropertiesManager(activity);
        // word forms
        WordFormsProvider wordFormsProvider = new WordFormsProvider(activity);
        // camera type
        CameraTypes cameraTypes = is_front_facing ? CameraTypes.FRONT : CameraTypes.BACK;
        // Baby Data
        List<BabyData> selectedBabies = paramsProvider.getSelectedBabies();
        BabyData[] babies = selectedBabies.toArray(new BabyData[selectedBabies.size()]);

        BackgroundImageProcessor backgroundImageProcessor = new BackgroundImageProcessor(propertiesManager, activity, wordFormsProvider, true);


        // save
        backgroundImageProcessor.saveQuick(dateFormat, cameraTypes, babies, paramsProvider.getPath(), paramsProvider.getPathForOriginal(), data, using_camera2, using_camera2);

        // Returns true whenever saveQuick returns without throwing.
        return true;
    }

    private Bitmap rotateForExif(Bitmap bitmap, int given_exif_orientation, String image_path) {
        try {
            int exif_orientation;
            // A non-zero orientation passed in overrides the file; otherwise the tag is read from
            // image_path, and a missing tag reads as 0.
            if( given_exif_orientation != 0 ) {
                exif_orientation = given_exif_orientation;
            }
            else {
                // no orientation given, read it from the file at the given path
                ExifInterface exif = new ExifInterface(image_path);
                exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            }
            int degrees = 0;
            boolean needs_tf = false;
            // Only the three pure rotations cause a transform; 0, normal and every other value,
            // such as the mirrored orientations, leave the bitmap as it is.
            switch( exif_orientation ) {
                case 0:
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    needs_tf = true;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    needs_tf = true;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    needs_tf = true;
                    break;
                default:
                    // just leave unchanged
                    break;
            }
            if( needs_tf ) {
                Matrix m = new Matrix();
                // Rotation is about the centre and createBitmap crops to the rotated bounds, so a
                // 4000x3000 bitmap turned 90 degrees comes out 3000x4000.
                m.setRotate(degrees, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
                Bitmap rotated_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the same object, so the input is recycled only when a
                // new bitmap was made.
                if( rotated_bitmap != bitmap ) {
                    bitmap.recycle();
                    bitmap = rotated_bitmap;
                }
            }
        }
        catch(IOException exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

    private void setGPSDirectionExif(ExifInterface exif, boolean has_geo_direction, double geo_direction) {
        // The direction comes in radians and is turned into degrees in the range 0 to 360; -π/2
        // becomes -90 and then 270, written as the rational "27000/100".
        float geo_angle = (float)Math.toDegrees(geo_direction);
        if( geo_angle < 0.0f ) {
            geo_angle += 360.0f;
        }
        String GPSImgDirection_string = Math.round(geo_angle*100) + "/100";
        // Written only when a direction is known; "M" marks the angle as measured from magnetic
        // north.
        if( has_geo_direction ) {
            exif.setAttribute(TAG_GPS_IMG_DIRECTION, GPSImgDirection_string);
            exif.setAttribute(TAG_GPS_IMG_DIRECTION_REF, "M");
        }
    }

    private void setDateTimeExif(ExifInterface exif) {
        // copy an existing DateTime tag to the original and digitized tags
        String exif_datetime;
        // Only acts when a DateTime tag exists; otherwise the original and digitized tags are left
        // as they are.
        if( ( exif_datetime = exif.getAttribute(ExifInterface.TAG_DATETIME) ) != null ) {
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exif_datetime);
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, exif_datetime);
        }
    }

    private void fixGPSTimestamp(ExifInterface exif) {
        // Writes the current time in milliseconds, as a decimal string, into the GPS timestamp
        // tag.
        exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, Long.toString(System.currentTimeMillis()));
    }

    /**
     * Reads from file and writes to the content at targetUri. Streams are set to null after a
     * normal close so finally does not close them twice; on an exception, finally closes whatever
     * is still open.
     */
    void copyFileToUri(Context context, Uri targetUri, File file) throws FileNotFoundException, IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);
            outputStream = context.getContentResolver().openOutputStream(targetUri);

            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KiB chunks until read returns -1 at end of file.
            while((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            inputStream.close();
            inputStream = null;
            if( outputStream != null )
                outputStream.close();
            outputStream = null;
        }
        finally {
            if( inputStream != null )
                inputStream.close();
            if( outputStream != null )
                outputStream.close();
        }
    }

    /**
     * True only when the Camera2 path is in use and the capture came from an image-capture intent.
     */
    private boolean needGPSTimestampHack(boolean using_camera2, boolean image_capture_intent) {
        if( using_camera2 ) {
            return image_capture_intent;
        }
        return false;
    }
}
