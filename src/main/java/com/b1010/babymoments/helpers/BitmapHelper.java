/*
 * Decodes image files into downscaled bitmaps or drawables, optionally rotated by EXIF orientation
 * or cropped to a circle. Each file decoder reads the file twice: once for bounds only, then with
 * a power-of-two inSampleSize. That sample size is the largest one that still leaves both sides at
 * or above maxSize when the source is larger than that.
 */
package com.b1010.babymoments.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap decoding helpers. Each returns null when the file is missing or is no image.
 */
public class BitmapHelper {
    public static BitmapDrawable decodeFileToScaledDrowableCircle(final Activity activity, File f, int maxSize) {
        try {

            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(f);
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();

            // Worked case: 4000x3000 with maxSize 1000 passes once (2000 and 1500), giving scale
            // 2, then stops because 3000/2/2 is 750. The decode is then about 2000x1500.
            int scale = 1;
            while (o.outWidth / scale / 2 >= maxSize &&
                    o.outHeight / scale / 2 >= maxSize) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // Below Jelly Bean, or for a file that is no image, this returns null, so callers must
            // handle null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                stream = new FileInputStream(f);
                Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
                stream.close();
                // getCircleBitmap recycles the decoded bitmap, so only the circular copy is kept.
                return bitmap == null ? null : new BitmapDrawable(activity.getResources(), getCircleBitmap(bitmap));
            }
            return null;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Wraps a circular copy of the given bitmap. getCircleBitmap recycles the caller's bitmap, so
     * it must not be used afterwards.
     */
    public static BitmapDrawable decodeFileToScaledDrowableCircle(final Activity activity, Bitmap bitmap)
    {
        return new BitmapDrawable(activity.getResources(), getCircleBitmap(bitmap));
    }

    @Nullable
    public static BitmapDrawable decodeFileToScaledDrowable(final Activity activity, String filePath, int maxSize) {
        // Rotation in degrees from the file's EXIF data, applied to the decoded pixels below.
        int orientation = ExifInterfaceHelper.getOrientation(filePath);
        BitmapFactory.Options options;
        try {

            //Decode image size
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            final File f = new File(filePath);
            FileInputStream stream = new FileInputStream(f);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            int scale = 1;
            while (options.outWidth / scale / 2 >= maxSize
                    && options.outHeight / scale / 2 >= maxSize) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            stream = new FileInputStream(f);
            Bitmap tmpBitmap = BitmapFactory.decodeStream(stream, null, o2);
            stream.close();
            if (tmpBitmap == null) {
                return null;
            }

            // Copies the decoded pixels through the rotation matrix with filtering; this decoder
            // has no API-level check.
            return new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true));
        } catch (IOException e) {
        }
        return null;
    }

    @Nullable
    public static Bitmap decodeFileToScaledBitmap(final Activity activity, File f, int maxSize) {
        try {

            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(f);
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();

            // Same power-of-two sampling as the other decoders; the bitmap comes back as decoded,
            // with no rotation or cropping.
            int scale = 1;
            while (o.outWidth / scale / 2 >= maxSize &&
                    o.outHeight / scale / 2 >= maxSize) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                stream = new FileInputStream(f);
                Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
                stream.close();
                return bitmap;
            }
            return null;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Draws an opaque oval filling the bitmap, then draws the source with SRC_IN so source pixels
     * survive only inside that oval. A non-square source therefore gives an ellipse. The red paint
     * serves only as a mask, and its colour never shows.
     */
    private static Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so everything outside the oval stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Frees the source's pixels; callers must not touch the passed bitmap again.
        bitmap.recycle();

        return output;
    }
}
