/*
 * Drives MainActivity under Robolectric, mostly through the Phone helper, which starts the screen,
 * feeds orientation readings and takes photos. The tests check what reaches PropertiesManager, the
 * shadow camera and the saved JPEGs. Several tests store a setting, then build a fresh
 * MainActivity with Robolectric.buildActivity to show the value is read back at the next start.
 * Photos are judged in two ways. text() compares each pixel with Phone.frame of the same size to
 * find where the stamp was drawn. EXIF reads give the orientation and GPS tags. The camera and
 * parameters helpers reach the activity's private cameraManager field by reflection.
 */
package com.b1010.babymoments;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.data.CameraPictureSize;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.data.FlashModes;
import com.b1010.babymoments.data.SoundModes;
import com.b1010.babymoments.managers.CameraManager;
import com.b1010.babymoments.managers.PropertiesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen (jobs 1-8, 10, 11): MainActivity as the launcher starts it on the phone. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * The tests rely on MainActivity reading its settings from this same application, so values
     * saved through properties here are the ones the screen sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PropertiesManager properties = new PropertiesManager(app);
    /**
     * Photos are expected in this folder and kept originals in its Originals subfolder.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "BabyMoments");
    /**
     * Every baby here shares this birthday; the pixel checks look only at where the stamp lands,
     * not at what it says.
     */
    private final Date birthday = new GregorianCalendar(2023, 0, 31).getTime();

    @Test
    public void theFirstStartRecordsEachCamerasSizesOnceAndShowsThePreview() throws Exception {
        // Before the first start nothing is recorded, so the start itself must query each camera
        // and store its sizes.
        assertFalse(properties.isPropertiesInitiated());
        MainActivity activity = Phone.start();
        assertTrue(properties.isPropertiesInitiated());
        // The lists are the sizes the shadow cameras report, largest first; each camera's default
        // picture size is the first entry of its list.
        assertEquals("[1280x960, 640x480, 320x240]", sizes(properties.getBackCameraSupportedPictureSizes()));
        assertEquals("[640x480, 320x240]", sizes(properties.getFrontCameraSupportedPictureSizes()));
        assertEquals("[1280x960]", sizes(properties.getBackCameraPictureSize()));
        assertEquals("[640x480]", sizes(properties.getFrontCameraPictureSize()));
        // A front camera exists, so the switch button must be shown.
        assertTrue(properties.chackFacingCameraExists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.SurfaceView01).getVisibility());
        assertTrue(((ShadowCamera) Shadow.extract(camera(activity).getCamera())).isPreviewing());

        // The back camera's lists shrink to one small size before a second start. If that start
        // queried the cameras again, the list would return to three entries, so it staying at
        // 320x240 shows the sizes are recorded only once.
        properties.saveBackCameraSupportedPictureSizes(Arrays.asList(new CameraPictureSize(320, 240)));
        properties.saveBackCameraResolution("320x240");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("[320x240]", sizes(properties.getBackCameraSupportedPictureSizes()));
        assertEquals("[320x240]", sizes(properties.getBackCameraPictureSize()));
    }

    @Test
    public void twoBabiesAreChosenByTheirCheckboxesAndALoneBabyAlone() throws Exception {
        // With two babies the checkbox row is shown and none is checked yet, so the first photo
        // differs from the frame in fewer than 50 pixels.
        properties.saveBabyData(Arrays.asList(new BabyData("Ann", birthday), new BabyData("Tom", birthday)));
        MainActivity activity = Phone.start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_babies).getVisibility());
        LinearLayout boxes = (LinearLayout) activity.findViewById(R.id.babyCheckLinearLayout);
        assertEquals(2, boxes.getChildCount());
        assertTrue(text(Phone.capture(activity))[0] < 50);
        // Checking one baby stamps its line: more than 500 changed pixels. Checking the second
        // adds another line, so the count must pass 1.5 times the first.
        box(boxes, "Ann").performClick();
        double one = text(Phone.capture(activity))[0];
        assertTrue(one > 500);
        box(boxes, "Tom").performClick();
        assertTrue(text(Phone.capture(activity))[0] > 1.5 * one);

        // A lone baby gets no checkboxes: the row is hidden and the baby is stamped without being
        // chosen.
        properties.saveBabyData(Arrays.asList(new BabyData("Ann", birthday)));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_babies).getVisibility());
        assertTrue(text(Phone.capture(activity))[0] > 500);
    }

    @Test
    public void aPhotoIsStampedNamedByDateWithItsOriginalWhenAskedAndShownOnTheGalleryButton() throws Exception {
        properties.saveBabyData(Arrays.asList(new BabyData("Ann", birthday)));
        properties.saveSoundState(SoundModes.ON);
        properties.saveIsSaveOriginalPhoto(true);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created, so the number of shutter sounds can be
        // counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = Phone.start();
        View gallery = activity.findViewById(R.id.btnGallery), share = activity.findViewById(R.id.btnShare);
        // Gallery and Share stay hidden until a photo exists.
        assertEquals(View.INVISIBLE, gallery.getVisibility());
        assertEquals(View.INVISIBLE, share.getVisibility());

        File photo = Phone.capture(activity);
        // The name is the day as yyyyMMdd, six time digits, then a number; the failure message
        // shows the actual name.
        assertTrue(photo.getName(), photo.getName().matches(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_\\d{6}_\\d+\\.jpg"));
        double[] text = text(photo);
        // The stamp must be clearly drawn and sit in the lower right: its mean x is past 0.6 of
        // the width and its mean y past 0.8 of the height.
        assertTrue(text[0] > 500 && text[1] > 0.6 && text[2] > 0.8);
        // The kept original is the bare frame, with no stamp.
        assertTrue(text(new File(folder, "Originals/" + photo.getName()))[0] < 50);
        assertEquals(1, players.size());
        // the shutter sound played to its end, and the player released itself
        assertEquals(R.raw.camera_shutter, players.get(0).getSourceResId());
        assertEquals(300, players.get(0).getCurrentPositionRaw());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());
        Bitmap thumbnail = ((BitmapDrawable) gallery.getBackground()).getBitmap();
        // The thumbnail's corner pixel must be fully transparent and its centre fully opaque.
        assertEquals(0, Color.alpha(thumbnail.getPixel(0, 0)));
        assertEquals(255, Color.alpha(thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2)));
        // The capture button is enabled again once the shot is saved.
        assertTrue(activity.findViewById(R.id.btnCapture).isEnabled());

        // With both settings off on the same activity, the next shot keeps no original and creates
        // no second player, so the count stays at 1.
        properties.saveIsSaveOriginalPhoto(false);
        properties.saveSoundState(SoundModes.OFF);
        photo = Phone.capture(activity);
        assertFalse(new File(folder, "Originals/" + photo.getName()).exists());
        assertEquals(1, players.size());

        // where no original can be written, the photo is still stamped
        properties.saveIsSaveOriginalPhoto(true);
        // Replaces the Originals directory with a plain file of that name, so no original can be
        // written. The files are deleted first because File.delete does not remove a non-empty
        // directory.
        File originals = new File(folder, "Originals");
        for (File original : originals.listFiles())
            original.delete();
        originals.delete();
        originals.createNewFile();
        assertTrue(text(Phone.capture(activity))[0] > 500);
    }

    @Test
    public void aPhoneWithTwoRearCamerasAndNoFrontOneStartsWithoutTheSwitch() throws Exception {
        // Phone.setUp prepares the phone without starting the screen. Camera id
        // CAMERA_FACING_FRONT (that is, 1) is then registered as a second rear camera.
        Phone.setUp();
        Camera.CameraInfo second = new Camera.CameraInfo();
        second.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, second);
        // Started with the launcher's intent, as the home screen would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // No camera faces front, so the flag is false and the switch is hidden.
        assertFalse(properties.chackFacingCameraExists());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void withUseGpsOnAPhotoCarriesThePhonesLocationAndWithItOffNone() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, the activity's location requests can be answered.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = Phone.start();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9375);
        here.setLongitude(-30.3086);
        here.setAltitude(12);
        here.setTime(System.currentTimeMillis());
        // The fix goes to the registered listeners; idling the main looper runs them before the
        // shot is taken.
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        float[] latLong = new float[2];
        assertTrue(new ExifInterface(Phone.capture(activity).getPath()).getLatLong(latLong));
        // The 1e-4 degree tolerance allows for the rounding of EXIF rational coordinates.
        assertEquals(59.9375, latLong[0], 1e-4);
        assertEquals(-30.3086, latLong[1], 1e-4);

        // The activity is not restarted, so the setting must be read at capture time for this shot
        // to carry no coordinates.
        properties.saveIsSaveGPS(false);
        assertFalse(new ExifInterface(Phone.capture(activity).getPath()).getLatLong(latLong));
    }

    @Test
    public void flashCyclesAutoOnOffOnTheCameraAndIsStored() throws Exception {
        MainActivity activity = Phone.start();
        Button flash = (Button) activity.findViewById(R.id.btnFlash);
        // Flash starts off, and the button shows the mode's enum name.
        assertEquals("off", parameters(activity).getFlashMode());
        assertEquals("OFF", flash.getText().toString());
        String[] onCamera = {"auto", "on", "off"};
        FlashModes[] stored = {FlashModes.AUTO, FlashModes.ON, FlashModes.OFF};
        // Each click moves auto, on, off in turn; the camera parameter, the stored enum and the
        // label must agree at every step.
        for (int i = 0; i < 3; i++) {
            flash.performClick();
            assertEquals(onCamera[i], parameters(activity).getFlashMode());
            assertEquals(stored[i], properties.getFlashMode());
            assertEquals(stored[i].name(), flash.getText().toString());
        }
        // the stored mode is applied at the next start
        properties.saveFlashState(FlashModes.ON);
        // A fresh start must apply the stored ON to the camera.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("on", parameters(activity).getFlashMode());
    }

    @Test
    public void theFrontCameraTakesThePhotosAtItsSizeAndAnUprightPhotoKeepsItsTurnAfterEachSwitch() throws Exception {
        MainActivity activity = Phone.start();
        // At a reading of 0 the back camera shoots at its stored 1280x960 and tags the photo
        // ROTATE_90.
        Phone.hold(0);
        File photo = Phone.capture(activity);
        assertEquals("1280x960", size(photo));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif(photo));
        // click idles the main looper, so the switch to the other camera is finished before the
        // checks.
        click(activity, R.id.btnSwitchCamera);
        // a hand is never quite still: the readings go on, a degree or two apart
        Phone.hold(2);
        assertEquals(CameraTypes.FRONT, camera(activity).getSelectedCamType());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnFlash).getVisibility());
        photo = Phone.capture(activity);
        assertEquals("640x480", size(photo));
        // The front camera, held the same way, is tagged ROTATE_270 and uses its own stored
        // 640x480.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, exif(photo));
        // The phone turns away and back before the second switch. The back camera must again tag
        // ROTATE_90, so that turn must not stay in the orientation used for the photo.
        Phone.hold(270);
        Phone.hold(0);
        click(activity, R.id.btnSwitchCamera);
        Phone.hold(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnFlash).getVisibility());
        photo = Phone.capture(activity);
        assertEquals("1280x960", size(photo));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif(photo));
    }

    @Test
    public void soundTogglesIsStoredAndTheButtonFollows() throws Exception {
        MainActivity activity = Phone.start();
        View sound = activity.findViewById(R.id.btnSound);
        // drawn gives the resource id the background was inflated from, so each sound state can be
        // matched to its icon.
        assertEquals(R.drawable.volume_off, drawn(sound.getBackground()));
        sound.performClick();
        assertEquals(SoundModes.ON, properties.getSoundMode());
        assertEquals(R.drawable.high_volume, drawn(sound.getBackground()));
        sound.performClick();
        assertEquals(SoundModes.OFF, properties.getSoundMode());
        assertEquals(R.drawable.volume_off, drawn(sound.getBackground()));

        // A stored ON must show the high-volume icon at the next start.
        properties.saveSoundState(SoundModes.ON);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.high_volume, drawn(activity.findViewById(R.id.btnSound).getBackground()));
    }

    @Test
    public void theGalleryButtonOpensTheLastShotInTheGalleryElseInAViewer() throws Exception {
        MainActivity activity = Phone.start();
        Phone.capture(activity);
        File last = Phone.capture(activity);
        // install adds viewers and keeps them. The first pass has only an ACTION_VIEW viewer, so
        // that action is used. The second pass adds a REVIEW viewer, and the button must then
        // choose REVIEW. Both passes must open the last shot, not the first.
        for (String action : new String[]{Intent.ACTION_VIEW, "com.android.camera.action.REVIEW"}) {
            install(action);
            click(activity, R.id.btnGallery);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(action, intent.getAction());
            assertEquals(Uri.fromFile(last), intent.getData());
        }
    }

    /** An app on the phone that shows pictures for the action. */
    private void install(String action) throws Exception {
        // The action string doubles as the class name, so each action gets its own activity.
        ComponentName viewer = new ComponentName("com.example.pictures", action);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter must accept the file scheme, because the started intent carries a file Uri.
        filter.addDataScheme("file");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void theShareButtonDoesNothingBeforeAShotThenSendsTheLastShot() throws Exception {
        MainActivity activity = Phone.start();
        // the controls turn to the first reading, the hidden Share with them
        Phone.hold(0);
        // A touch sent through the window, unlike performClick, is not delivered to an invisible
        // view, so before any shot nothing may start.
        tap(activity, R.id.btnShare);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Phone.capture(activity);
        File last = Phone.capture(activity);
        tap(activity, R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share opens a chooser that wraps an ACTION_SEND carrying the last photo as a JPEG
        // stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(last), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void turningThePhoneTurnsTheControlsAndTheTextInTheNextPhoto() throws Exception {
        properties.saveBabyData(Arrays.asList(new BabyData("Ann", birthday)));
        MainActivity activity = Phone.start();
        View tool = activity.findViewById(R.id.btnTool), babies = activity.findViewById(R.id.babiesScrollView);
        File before = Phone.capture(activity);
        // No reading yet, so the controls carry no rotation animation.
        assertNull(tool.getAnimation());

        // the phone is turned 90 degrees clockwise: reversed landscape
        Phone.hold(90);
        // Two seconds of main-looper time let the turn set up its animation; angle() then reads
        // where that animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-90, angle(tool.getAnimation()), 1);
        // The babies list is turned through its rotation property rather than an animation, so it
        // is checked exactly.
        assertEquals(-90, babies.getRotation(), 0);

        File after = Phone.capture(activity);
        assertEquals(ExifInterface.ORIENTATION_NORMAL, exif(before));
        // A photo taken before any reading is tagged NORMAL; after the turn to 90 it is tagged
        // ROTATE_180.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_180, exif(after));
        double[] was = text(before), is = text(after);
        assertTrue(was[1] > 0.6 && was[2] > 0.8);
        // After the turn the stamp moves to the upper left: mean x below 0.4 and mean y below 0.2.
        assertTrue(is[0] > 500 && is[1] < 0.4 && is[2] < 0.2);
    }

    @Test
    public void theToolButtonOpensTheSettingsAfterItsTurn() throws Exception {
        MainActivity activity = Phone.start();
        // The settings open only once the tool button's turn has run, hence a second of idle time
        // before looking for the intent.
        activity.findViewById(R.id.btnTool).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, Settings2Activity.class), intent.getComponent());
    }

    /**
     * performClick, then idle, so work the click posts to the main looper has run before the
     * caller checks.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up at the middle of the view, through the screen. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id), screen = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates, which is where the decor view expects touch
        // positions.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the down time; the up comes 100 ms later, so the pair reads as a short
        // tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CameraManager camera(Activity activity) {
        // Reads the activity's private cameraManager field, which holds the live Camera.
        return ReflectionHelpers.getField(activity, "cameraManager");
    }

    private static Camera.Parameters parameters(Activity activity) {
        return camera(activity).getCamera().getParameters();
    }

    /**
     * Scans each checkbox row for the label equal to name and returns that row's checkbox. A
     * missing name fails with the name as the message.
     */
    private static View box(LinearLayout boxes, String name) {
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (((TextView) boxes.getChildAt(i).findViewById(R.id.babyTextView)).getText().toString().equals(name))
                return boxes.getChildAt(i).findViewById(R.id.babyCheckBox);
        throw new AssertionError(name);
    }

    /**
     * Formats sizes as List.toString does, such as "[640x480, 320x240]"; no sizes give "[]".
     */
    private static String sizes(CameraPictureSize... sizes) {
        List<String> result = new ArrayList<>();
        for (CameraPictureSize size : sizes)
            result.add(size.width + "x" + size.height);
        return result.toString();
    }

    private static String size(File photo) {
        // inJustDecodeBounds reads only the width and height, without decoding the pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    private static int drawn(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int exif(File photo) throws Exception {
        // Gives -1 when the photo has no orientation tag.
        return new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
    }

    /** The angle a view animation leaves its view at. */
    private static double angle(Animation animation) {
        Transformation end = new Transformation();
        // With the start set to 0, asking at the duration plus 1000 ms gives the transformation
        // after the animation has ended.
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration() + 1000, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // A rotation by θ puts cos θ at MSCALE_X and sin θ at MSKEW_Y, so atan2 recovers θ. At -90
        // these are 0 and -1, and atan2(-1, 0) gives -90 degrees.
        return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    /** Where the photo differs clearly from the camera's frame: {pixels, mean x / width, mean y / height}. */
    private static double[] text(File photo) {
        Bitmap out = BitmapFactory.decodeFile(photo.getPath());
        int w = out.getWidth(), h = out.getHeight();
        int[] a = new int[w * h], b = new int[w * h];
        out.getPixels(a, 0, w, 0, 0, w, h);
        // The photo's own size picks the reference frame, so both arrays index the same pixels.
        Phone.frame(w, h).getPixels(b, 0, w, 0, 0, w, h);
        double n = 0, x = 0, y = 0;
        for (int i = 0; i < a.length; i++) {
            // A pixel counts as stamped when its red, green and blue differences sum past 96, out
            // of a possible 765.
            if (Math.abs(Color.red(a[i]) - Color.red(b[i])) + Math.abs(Color.green(a[i]) - Color.green(b[i]))
                    + Math.abs(Color.blue(a[i]) - Color.blue(b[i])) > 96) {
                n++;
                x += i % w;
                y += i / w;
            }
        }
        // The sums over n give the stamp's centre, which is then divided by width and height; a
        // pixel at column 300 of 400 adds 0.75 to the mean. With no pixel counted, n is 0 and both
        // ratios are NaN, so only the count can be used.
        return new double[]{n, x / n / w, y / n / h};
    }
}
