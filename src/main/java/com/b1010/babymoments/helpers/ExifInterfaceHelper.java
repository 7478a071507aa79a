/*
 * Copies a fixed set of EXIF tags from one image file to another, and reads or writes the
 * orientation tag as a rotation in degrees. A caller first calls remember on the source file,
 * which fills a table of tag values, then applyTo on the target, which writes those values and
 * saves the file. Orientation is not in the copied list: applyOrientationTo and the static
 * getOrientation handle it, mapping between 0, 90, 180 and 270 degrees and the EXIF orientation
 * constants. I/O failures are printed and otherwise ignored.
 */
package com.b1010.babymoments.helpers;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ExifInterfaceHelper {

    private ExifInterface exifInterface;
    /**
     * Tags that remember reads and applyTo writes, in this order; the orientation tag is not among
     * them.
     */
    private List<String> attributes;
    /**
     * Values read by the last remember call, keyed by tag; a tag absent from the source has no
     * entry.
     */
    private Hashtable<String, String> values;

    public ExifInterfaceHelper() {
        attributes = new ArrayList<>();
        attributes.add(ExifInterface.TAG_F_NUMBER);
        attributes.add(ExifInterface.TAG_DATETIME);
        attributes.add(ExifInterface.TAG_DATETIME_DIGITIZED);
        attributes.add(ExifInterface.TAG_EXPOSURE_TIME);
        attributes.add(ExifInterface.TAG_FLASH);
        attributes.add(ExifInterface.TAG_FOCAL_LENGTH);
        attributes.add(ExifInterface.TAG_GPS_ALTITUDE);
        attributes.add(ExifInterface.TAG_GPS_ALTITUDE_REF);
        attributes.add(ExifInterface.TAG_GPS_DATESTAMP);
        attributes.add(ExifInterface.TAG_GPS_LATITUDE);
        attributes.add(ExifInterface.TAG_GPS_LATITUDE_REF);
        attributes.add(ExifInterface.TAG_GPS_LONGITUDE);
        attributes.add(ExifInterface.TAG_GPS_LONGITUDE_REF);
        attributes.add(ExifInterface.TAG_GPS_PROCESSING_METHOD);
        attributes.add(ExifInterface.TAG_GPS_TIMESTAMP);
        attributes.add(ExifInterface.TAG_IMAGE_LENGTH);
        attributes.add(ExifInterface.TAG_ISO_SPEED_RATINGS);
        attributes.add(ExifInterface.TAG_IMAGE_WIDTH);
        attributes.add(ExifInterface.TAG_MODEL);
        attributes.add(ExifInterface.TAG_MAKE);
        attributes.add(ExifInterface.TAG_SUBSEC_TIME);
        attributes.add(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED);
        attributes.add(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL);
        attributes.add(ExifInterface.TAG_WHITE_BALANCE);
    }

    public void applyTo(String srcFileName) {
        try {
            ExifInterface newExif = new ExifInterface(srcFileName);
            // Only tags with a remembered value are written, so a tag missing from the source
            // keeps whatever value the target already had.
            for (int i = 0; i < attributes.size(); i++) {
                String attribute = attributes.get(i);
                String value = values.get(attribute);
                Log.d("ExifInterface", "attribute:" + attribute + ", value:" + value);
                if (value != null) newExif.setAttribute(attribute, value);
            }
            // The changes exist only in memory until saveAttributes rewrites the file.
            newExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void applyOrientationTo(String srcFileName, int rotate) {
        int orientation;
        // Any angle other than these four, such as 45 or -90, becomes ORIENTATION_UNDEFINED.
        switch(rotate) {
            case 0:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                orientation = ExifInterface.ORIENTATION_UNDEFINED;
                break;
        }
        try {
            ExifInterface newExif = new ExifInterface(srcFileName);
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            newExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 90, 180 or 270 for the matching rotate constants, and 0 for normal, any other value,
     * a missing tag or an unreadable file.
     */
    public static int getOrientation(String fileName) {
        int result = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fileName);
            String exifOrientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (exifOrientation != null) {
                int orientation = Integer.parseInt(exifOrientation);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) result = 90;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) result = 180;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) result = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void remember(String srcFileName) {
        try {
            // The table is replaced before the file is opened, so if opening fails the table is
            // empty and a following applyTo writes nothing.
            values = new Hashtable<>();
            exifInterface = new ExifInterface(srcFileName);
            for (int i = 0; i < attributes.size(); i++) {
                String attribute = attributes.get(i);
                String value = exifInterface.getAttribute(attribute);
                if (value  != null) values.put(attribute, value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
