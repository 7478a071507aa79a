/*
 * Each test builds its inputs in the Robolectric application's store or cache dir, calls the app's
 * code, and reads the results back through plain Android APIs such as ExifInterface, BitmapFactory
 * or a fresh PropertiesManager. The helpers at the end turn those results into values that compare
 * directly: calendar days, name@millis sets, lists of font settings and "WxH" strings. Pixel
 * checks turn both bitmaps the way a viewer would before comparing them. The drop test launches
 * the app through Phone.start and records calls on a proxy IDragAndDropPermissions.
 */
package com.b1010.babymoments;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.IBinder;
import android.support.v13.view.DropPermissionsCompat;
import android.view.DragEvent;

import com.android.internal.view.IDragAndDropPermissions;
import com.b1010.babymoments.calculators.AgeCalculator;
import com.b1010.babymoments.data.Age;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.data.CameraPictureSize;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.data.FlashModes;
import com.b1010.babymoments.data.SoundModes;
import com.b1010.babymoments.helpers.ExifInterfaceHelper;
import com.b1010.babymoments.managers.PropertiesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.media.ExifInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** The rules the jobs rest on: ages, stored settings, the text drawn in a photo, EXIF, drop permissions. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Indexed by degrees / 90, so 0, 90, 180 and 270 map to the four EXIF rotation values; both
     * the saveQuick and helper tests use it this way.
     */
    private static final int[] EXIF_TURNS = {ORIENTATION_NORMAL, ORIENTATION_ROTATE_90, ORIENTATION_ROTATE_180, ORIENTATION_ROTATE_270};

    @Test
    public void ageCountsWholeUnitsOverMonthEndsAndLeapDays() {
        WordFormsProvider en = new WordFormsProvider(app);
        // born on Jan 31: the month ends at the shorter months' last day
        assertEquals("1 month", age(en, 2023, 1, 31, 2023, 2, 28));
        assertEquals("1 month, 1 day", age(en, 2023, 1, 31, 2023, 3, 1));
        assertEquals("1 month, 30 days", age(en, 2023, 1, 31, 2023, 3, 30));
        assertEquals("2 months", age(en, 2023, 1, 31, 2023, 3, 31));
        assertEquals("3 months", age(en, 2023, 1, 31, 2023, 4, 30));
        // born on Feb 29
        assertEquals("11 months, 29 days", age(en, 2020, 2, 29, 2021, 2, 27));
        assertEquals("1 year", age(en, 2020, 2, 29, 2021, 2, 28));
        assertEquals("1 year, 1 day", age(en, 2020, 2, 29, 2021, 3, 1));
        assertEquals("4 years", age(en, 2020, 2, 29, 2024, 2, 29));
        // a zero part is left out of the ", " joining; a newborn still gets its days
        assertEquals("1 year, 3 days", age(en, 2023, 1, 15, 2024, 1, 18));
        assertEquals("1 year, 2 months, 3 days", age(en, 2022, 11, 15, 2024, 1, 18));
        assertEquals("0 days", age(en, 2024, 5, 6, 2024, 5, 6));

        // one / two-four / five forms, by the last two digits
        WordFormsProvider forms = new WordFormsProvider("y1", "y2", "y5", "m1", "m2", "m5", "d1", "d2", "d5");
        // The Age arguments are days, months, years, so 1, 4, 21 prints as 21 years, 4 months, 1
        // day. 21 ends in 1 and not 11, so it takes the one form; 4 takes the two-four form.
        assertEquals("21 y1, 4 m2, 1 d1", new Age(1, 4, 21, forms).toString());
        // 22 days take the two-four form, and 11 months the five form, because 11 to 14 count as
        // five.
        assertEquals("2 y2, 11 m5, 22 d2", new Age(22, 11, 2, forms).toString());
        assertEquals("5 y5, 12 m5, 14 d5", new Age(14, 12, 5, forms).toString());
        // With years at 0, the years part is dropped from the joined text.
        assertEquals("3 m2, 19 d5", new Age(19, 3, 0, forms).toString());
        assertEquals("0 d5", new Age(0, 0, 0, forms).toString());
    }

    @Test
    public void babiesSurviveTheStoreAndAreUpdatedAndDeleted() {
        PropertiesManager properties = new PropertiesManager(app);
        Date ann = day(2023, 1, 31).getTime(), tom = day(2020, 2, 29).getTime(), later = day(2020, 3, 1).getTime();
        // The "~" inside "Ann~Marie" has to come back from the store unchanged.
        properties.saveBabyData(Arrays.asList(new BabyData("Ann~Marie", ann), new BabyData("Tom", tom)));
        assertEquals(set("Ann~Marie", ann, "Tom", tom), babies(properties));

        // Tom is stored with a different birthday, so this update matches no baby and changes
        // nothing.
        properties.updateBaby("Tom", later, "Nobody", later);
        assertEquals(set("Ann~Marie", ann, "Tom", tom), babies(properties));
        properties.updateBaby("Tom", tom, "Tommy", later);
        assertEquals(set("Ann~Marie", ann, "Tommy", later), babies(properties));

        properties.deleteBabyData(new BabyData("Ann~Marie", ann));
        // A new PropertiesManager reads from the store, which shows that the deletion was
        // persisted.
        assertEquals(set("Tommy", later), babies(new PropertiesManager(app)));
    }

    @Test
    public void fontSizesAndModesAreStoredAndVideoFollowsPhotoUntilSet() {
        PropertiesManager properties = new PropertiesManager(app);
        // These are the defaults, in font()'s order: name, bold, color, shadow, stroke, size,
        // stroke size, transparency.
        assertEquals(Arrays.asList("Sumkin typeface.otf", false, Color.CYAN, true, true, 24, 2, 255), font(properties, true));
        // The video settings (false) give the same values as the photo settings until video ones
        // are saved.
        assertEquals(font(properties, true), font(properties, false));

        saveFont(properties, true, "A.otf", true, Color.RED, false, false, 30, 5, 100);
        // The photo settings were saved and the video ones are read here; they still follow the
        // photo ones.
        assertEquals(Arrays.asList("A.otf", true, Color.RED, false, false, 30, 5, 100), font(properties, false));
        saveFont(properties, false, "B.otf", false, Color.GREEN, true, true, 12, 1, 50);
        assertEquals(Arrays.asList("B.otf", false, Color.GREEN, true, true, 12, 1, 50), font(properties, false));
        // After video got its own values, the photo values stay separate, and a fresh manager
        // still reads them.
        assertEquals(Arrays.asList("A.otf", true, Color.RED, false, false, 30, 5, 100), font(new PropertiesManager(app), true));

        // Five sizes go in, one of them a duplicate 1280x720. They come back largest first with
        // the duplicate dropped.
        properties.saveBackCameraSupportedPictureSizes(Arrays.asList(new CameraPictureSize(1280, 720),
                new CameraPictureSize(1920, 1080), new CameraPictureSize(640, 480), new CameraPictureSize(1920, 1440),
                new CameraPictureSize(1280, 720)));
        properties.saveFrontCameraSupportedPictureSizes(Arrays.asList(new CameraPictureSize(320, 240)));
        assertEquals("[1920x1440, 1920x1080, 1280x720, 640x480]", sizes(properties.getBackCameraSupportedPictureSizes()));
        assertEquals("[320x240]", sizes(properties.getFrontCameraSupportedPictureSizes()));

        assertEquals(FlashModes.OFF, properties.getFlashMode());
        assertEquals(SoundModes.OFF, properties.getSoundMode());
        properties.saveFlashState(FlashModes.AUTO);
        properties.saveSoundState(SoundModes.ON);
        assertEquals(FlashModes.AUTO, new PropertiesManager(app).getFlashMode());
        assertEquals(SoundModes.ON, new PropertiesManager(app).getSoundMode());
    }

    @Test
    public void saveQuickDrawsTheTextInsideThePictureForEachOrientationAndCamera() throws Exception {
        PropertiesManager properties = new PropertiesManager(app);
        // The DATETIME tag on the camera JPEG is checked later on each saved photo.
        File camera = jpeg("camera.jpg", TAG_DATETIME, "2024:05:06 07:08:09", TAG_MAKE, "Acme");
        byte[] bytes = Files.readAllBytes(camera.toPath());
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        BabyData[] babies = {new BabyData("Ann", day(2023, 1, 31).getTime()), new BabyData("Tom", day(2020, 2, 29).getTime())};
        BackgroundImageProcessor processor = new BackgroundImageProcessor(properties, app, new WordFormsProvider(app), true);
        // Both files are rewritten by every saveQuick call. Original must stay absent while the
        // save-original setting is at its default.
        File photo = new File(app.getCacheDir(), "photo.jpg"), original = new File(app.getCacheDir(), "original.jpg");
        // camera, the 180 flags, then the orientation drawn and written for sensor 0, 90, 180, 270
        Object[][] cases = {
                {CameraTypes.BACK, false, new int[]{0, 90, 180, 270}},
                {CameraTypes.BACK, true, new int[]{90, 180, 270, 0}},
                {CameraTypes.FRONT, true, new int[]{270, 180, 90, 0}}};
        // Row 2 of the table: sensor 0 is drawn at 90 and 270 at 0, so drawn = (sensor + 90) mod
        // 360. Row 3 (front) follows (270 - sensor) mod 360, for example sensor 90 gives 180.
        for (Object[] c : cases) {
            for (int i = 0; i < 4; i++) {
                boolean flag = (Boolean) c[1];
                int drawn = ((int[]) c[2])[i];
                String what = c[0] + " " + flag + " " + i * 90;
                // The last two flags always get the same value here, so the table cannot tell them
                // apart.
                processor.saveQuick(i * 90, (CameraTypes) c[0], babies, photo.getPath(), original.getPath(), bytes, flag, flag);
                Bitmap out = BitmapFactory.decodeFile(photo.getPath());
                // The pixels are not turned: the size stays that of the source, and only the EXIF
                // orientation carries the turn.
                assertEquals(what, source.getWidth(), out.getWidth());
                assertEquals(what, source.getHeight(), out.getHeight());
                ExifInterface exif = new ExifInterface(photo.getPath());
                assertEquals(what, EXIF_TURNS[drawn / 90], exif.getAttributeInt(TAG_ORIENTATION, -1));
                assertEquals(what, "2024:05:06 07:08:09", exif.getAttribute(TAG_DATETIME));
                // as a viewer shows it, the text sits in the lower right part
                double[] text = changed(source, out, drawn);
                assertTrue(what + " " + text[0], text[0] > 500);
                assertTrue(what + " x " + text[1], text[1] > 0.6);
                assertTrue(what + " y " + text[2], text[2] > 0.8);
                assertFalse(what, original.exists());
            }
        }

        // This is set only after the loop, so every loop case runs with the default, which writes
        // no original.
        properties.saveIsSaveOriginalPhoto(true);
        processor.saveQuick(90, CameraTypes.BACK, babies, photo.getPath(), original.getPath(), bytes, false, false);
        Bitmap kept = BitmapFactory.decodeFile(original.getPath());
        // Zero differing pixels means the original keeps the camera's pixels with no text. Only
        // the count is read, since the means are 0/0 there.
        assertEquals(0, changed(source, kept, 0)[0], 0);
        assertEquals(ORIENTATION_ROTATE_90, new ExifInterface(original.getPath()).getAttributeInt(TAG_ORIENTATION, -1));
        assertTrue(changed(source, BitmapFactory.decodeFile(photo.getPath()), 90)[0] > 500);
    }

    @Test
    public void exifHelperMapsOrientationBothWaysAndCopiesItsTagsOnly() throws Exception {
        File photo = jpeg("photo.jpg");
        ExifInterfaceHelper helper = new ExifInterfaceHelper();
        // Each quarter turn is written as its EXIF value and read back as the same degrees.
        for (int degrees = 0; degrees < 360; degrees += 90) {
            helper.applyOrientationTo(photo.getPath(), degrees);
            assertEquals(EXIF_TURNS[degrees / 90], new ExifInterface(photo.getPath()).getAttributeInt(TAG_ORIENTATION, -1));
            assertEquals(degrees, ExifInterfaceHelper.getOrientation(photo.getPath()));
        }
        // A value that is not a quarter turn in 0..270, such as -90, leaves the tag undefined.
        helper.applyOrientationTo(photo.getPath(), -90);
        assertEquals(ORIENTATION_UNDEFINED, new ExifInterface(photo.getPath()).getAttributeInt(TAG_ORIENTATION, -1));
        // A mirrored orientation (transpose) reads as 0 degrees.
        assertEquals(0, ExifInterfaceHelper.getOrientation(jpeg("mirrored.jpg", TAG_ORIENTATION, "" + ORIENTATION_TRANSPOSE).getPath()));

        File camera = jpeg("camera.jpg", TAG_MAKE, "Acme", TAG_MODEL, "Cam 1", TAG_DATETIME, "2024:05:06 07:08:09",
                TAG_GPS_LATITUDE, "52/1,30/1,0/1", TAG_GPS_LATITUDE_REF, "N", TAG_ORIENTATION, "" + ORIENTATION_ROTATE_90);
        // Result starts with its own MAKE and a WHITE_BALANCE that the camera file lacks.
        File result = jpeg("result.jpg", TAG_MAKE, "Other", TAG_WHITE_BALANCE, "1");
        helper.remember(camera.getPath());
        helper.applyTo(result.getPath());
        ExifInterface exif = new ExifInterface(result.getPath());
        // The remembered MAKE replaces result's "Other".
        assertEquals("Acme", exif.getAttribute(TAG_MAKE));
        assertEquals("Cam 1", exif.getAttribute(TAG_MODEL));
        assertEquals("2024:05:06 07:08:09", exif.getAttribute(TAG_DATETIME));
        assertEquals("52/1,30/1,0/1", exif.getAttribute(TAG_GPS_LATITUDE));
        assertEquals("N", exif.getAttribute(TAG_GPS_LATITUDE_REF));
        // A tag that the camera file lacks is left as it was on the target.
        assertEquals("1", exif.getAttribute(TAG_WHITE_BALANCE));
        // The camera's ROTATE_90 does not reach the result, which reads undefined.
        assertEquals(ORIENTATION_UNDEFINED, exif.getAttributeInt(TAG_ORIENTATION, -1));

        // an unreadable source leaves nothing to copy, not the tags remembered before
        helper.remember(new File(app.getCacheDir(), "missing.jpg").getPath());
        File plain = jpeg("plain.jpg");
        helper.applyTo(plain.getPath());
        assertNull(new ExifInterface(plain.getPath()).getAttribute(TAG_MAKE));
    }

    @Test
    public void dropPermissionsAreTakenForTheActivityAndReleased() throws Exception {
        Activity activity = Phone.start();
        List<String> calls = new ArrayList<>();
        IBinder[] token = new IBinder[1];
        // The proxy logs every method name and keeps the first argument, which the test expects to
        // be the activity's token. Every method returns null.
        Object permissions = Proxy.newProxyInstance(IDragAndDropPermissions.class.getClassLoader(),
                new Class<?>[]{IDragAndDropPermissions.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (args != null)
                        token[0] = (IBinder) args[0];
                    return null;
                });
        ClipData clip = ClipData.newPlainText("baby", "Ann");
        // DragEvent.obtain is called by reflection with its arguments in order: action, x, y, two
        // more floats, an int, local state, description, clip data, surface, permissions and a
        // boolean. This puts the proxy into the event.
        DragEvent drop = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain", from(int.class, DragEvent.ACTION_DROP),
                from(float.class, 1f), from(float.class, 2f), from(float.class, 0f), from(float.class, 0f), from(int.class, 0),
                from(Object.class, null), from(android.content.ClipDescription.class, clip.getDescription()),
                from(ClipData.class, clip), from(android.view.SurfaceControl.class, null),
                from(IDragAndDropPermissions.class, permissions), from(boolean.class, false));

        // Requesting must call take exactly once, passing the activity's own token (checked with
        // assertSame below).
        DropPermissionsCompat compat = DropPermissionsCompat.request(activity, drop);
        assertNotNull(compat);
        assertEquals(Arrays.asList("take"), calls);
        assertNotNull(token[0]);
        assertSame(ReflectionHelpers.callInstanceMethod(activity, "getActivityToken"), token[0]);
        // Release adds exactly one release call after take.
        compat.release();
        assertEquals(Arrays.asList("take", "release"), calls);

        // a drop that carries no permissions gives no wrapper
        assertNull(DropPermissionsCompat.request(activity,
                DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build()));
    }

    /**
     * clear() zeroes the hour and the smaller fields so that two days compare exactly. The month
     * argument is 1-based and Calendar's is 0-based: 1 becomes January.
     */
    private static Calendar day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    /**
     * The current day is passed as a Calendar, so the result does not depend on the real date.
     */
    private static String age(WordFormsProvider forms, int y, int m, int d, int nowY, int nowM, int nowD) {
        return AgeCalculator.calculateAge(day(y, m, d).getTime(), forms, day(nowY, nowM, nowD)).toString();
    }

    /**
     * Takes pairs (name, Date) and returns "name@millis" strings. For example "Tom" with
     * 2020-02-29 in local time gives "Tom@" plus that day's millis, so the order in which babies
     * are stored does not matter.
     */
    private static Set<String> set(Object... nameAndBirthday) {
        Set<String> result = new HashSet<>();
        for (int i = 0; i < nameAndBirthday.length; i += 2)
            result.add(nameAndBirthday[i] + "@" + ((Date) nameAndBirthday[i + 1]).getTime());
        return result;
    }

    /**
     * Flattens the stored babies into pairs for set(). Two babies with the same name and birthday
     * would collapse into one entry.
     */
    private static Set<String> babies(PropertiesManager properties) {
        List<Object> flat = new ArrayList<>();
        for (BabyData baby : properties.getBabyDatas())
            flat.addAll(Arrays.asList(baby.getName(), baby.getBirthday()));
        return set(flat.toArray());
    }

    /**
     * Same order as saveFont's arguments, so a saved list compares directly with what is read
     * back.
     */
    private static List<Object> font(PropertiesManager p, boolean photo) {
        return Arrays.asList(p.getSelectedFont(photo), p.getIsFontBold(photo), p.getFontColor(photo), p.getIsFontPrintShadow(photo),
                p.getIsFontStroke(photo), p.getFontSize(photo), p.getStrokerSize(photo), p.getFontTransparency(photo));
    }

    private static void saveFont(PropertiesManager p, boolean photo, String name, boolean bold, int color, boolean shadow,
                                 boolean stroke, int size, int strokeSize, int transparency) {
        p.saveSelectedFont(name, photo);
        p.saveFontIsBold(bold, photo);
        p.saveFontColor(color, photo);
        p.saveIsFontPrintShadow(shadow, photo);
        p.saveIsFontStroke(stroke, photo);
        p.saveFontSize(size, photo);
        p.saveStrokerSize(strokeSize, photo);
        p.saveFontTransparency(transparency, photo);
    }

    /**
     * For example, sizes 1920x1080 and 640x480 give "[1920x1080, 640x480]".
     */
    private static String sizes(CameraPictureSize[] sizes) {
        List<String> result = new ArrayList<>();
        for (CameraPictureSize size : sizes)
            result.add(size.width + "x" + size.height);
        return result.toString();
    }

    /** A 320x240 camera frame as a JPEG file with the given EXIF tags (name, value, ...). */
    private File jpeg(String name, String... tags) throws Exception {
        File file = new File(app.getCacheDir(), name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Phone.frame(320, 240).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        if (tags.length > 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            for (int i = 0; i < tags.length; i += 2)
                exif.setAttribute(tags[i], tags[i + 1]);
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * Where the output differs clearly from the source, both turned by degrees as a viewer turns
     * them: {pixels, mean x / width, mean y / height}.
     */
    private static double[] changed(Bitmap source, Bitmap output, int degrees) {
        int[] a = pixels(source, degrees), b = pixels(output, degrees);
        // Turned by 90 or 270, the image swaps its sides, so a 320x240 source gives rows 240 wide.
        // There, index 245 is x 5, y 1.
        int width = degrees % 180 == 0 ? source.getWidth() : source.getHeight();
        double n = 0, x = 0, y = 0;
        for (int i = 0; i < a.length; i++) {
            int p = a[i], q = b[i];
            // A pixel counts as changed when its red, green and blue differences add up to more
            // than 96, which ignores small JPEG noise.
            if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                    + Math.abs(Color.blue(p) - Color.blue(q)) > 96) {
                n++;
                x += i % width;
                y += i / width;
            }
        }
        // The means are divided by width and height, so they run from 0 to 1. With no changed
        // pixel (n = 0), both come out NaN.
        return new double[]{n, x / n / width, y / n / (a.length / width)};
    }

    private static int[] pixels(Bitmap bitmap, int degrees) {
        Matrix turn = new Matrix();
        turn.postRotate(degrees);
        // The matrix rotation makes createBitmap return a bitmap with the turned size, matching
        // the width computed in changed().
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
        int[] result = new int[turned.getWidth() * turned.getHeight()];
        turned.getPixels(result, 0, turned.getWidth(), 0, 0, turned.getWidth(), turned.getHeight());
        return result;
    }
}
