package com.b1010.babymoments;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the app runs on: a back and a front camera, a video recorder, sound, an accelerometer, the screen's
 * preview surface, the media framework and store, and the ffmpeg binary that FFmpegAndroid runs.
 * Its shadows are listed in robolectric.properties.
 */
public class Phone {

    /**
     * Gives the phone its cameras, sound and the ffmpeg binary (on a phone loadBinary copies it
     * from the library's assets to the app's files dir). Call it before the app's code runs.
     */
    public static void setUp() throws Exception {
        ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90, "1280x960,640x480,320x240", "1280x720,640x480,320x240");
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270, "640x480,320x240", "640x480,320x240");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The app's process has its own copy of its ApplicationInfo, apart from the package
        // manager's (FFmpegAndroid's Util.isDebug does flags &= FLAG_DEBUGGABLE on it).
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mApplicationInfo", new ApplicationInfo(app.getApplicationInfo()));
        // No binary of the library's fits this machine: Robolectric's build.prop says
        // ro.product.cpu.abi=unknown, so loadBinary throws FFmpegNotSupportedException (with its
        // abilist's armeabi-v7a it would load a native ARM library instead).
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "unknown");
        Files.createSymbolicLink(new File(app.getFilesDir(), "ffmpeg").toPath(), Paths.get("/usr/bin/ffmpeg"));
    }

    /** Camera id = facing; the front camera has no flash. */
    private static void addCamera(int id, int orientation, String pictureSizes, String previewSizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = id;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", pictureSizes);
        parameters.set("picture-size", pictureSizes.split(",")[0]);
        parameters.set("preview-size-values", previewSizes);
        if (id == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            parameters.remove("flash-mode");
            parameters.remove("flash-mode-values");
        }
        camera.release();
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    /** Starts the app from the launcher's intent, as Android does, up to the shown camera screen. */
    public static MainActivity start() throws Exception {
        setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The accelerometer reads the phone held turned clockwise by degrees from upright. */
    public static void hold(int degrees) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        double turn = Math.toRadians(degrees);
        float[] gravity = {(float) (-SensorManager.GRAVITY_EARTH * Math.sin(turn)), (float) (SensorManager.GRAVITY_EARTH * Math.cos(turn)), 0};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), gravity).build());
    }

    /** Presses the capture button as a user does; returns the new photo in DCIM/BabyMoments. */
    public static File capture(Activity activity) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "BabyMoments");
        List<String> before = folder.exists() ? Arrays.asList(folder.list()) : new ArrayList<String>();
        activity.findViewById(R.id.btnCapture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (File file : folder.listFiles())
            if (file.isFile() && !before.contains(file.getName()))
                return file;
        return null;
    }

    /** How many of this process's open files are the given file (read from Linux's /proc). */
    public static int openHandles(File file) throws IOException {
        int count = 0;
        for (File handle : new File("/proc/self/fd").listFiles())
            if (handle.getCanonicalFile().equals(file.getCanonicalFile()))
                count++;
        return count;
    }

    /** What the camera sees: a blue to yellow gradient. */
    public static Bitmap frame(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, width, height, Color.BLUE, Color.YELLOW, Shader.TileMode.CLAMP));
        new Canvas(frame).drawPaint(paint);
        return frame;
    }

    /**
     * Focuses when asked and answers takePicture with a JPEG of its picture size, on the main
     * looper, with the GPS values of its parameters in the JPEG's EXIF.
     */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            super.autoFocus(callback);
            new Handler(Looper.getMainLooper()).post(() -> invokeAutoFocusCallback(true, camera));
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            Camera.Size size = camera.getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
            byte[] data = gps(out.toByteArray(), camera.getParameters());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (shutter != null)
                    shutter.onShutter();
                jpeg.onPictureTaken(data, camera);
            });
        }

        private static byte[] gps(byte[] data, Camera.Parameters parameters) {
            if (parameters.get("gps-latitude") == null)
                return data;
            try {
                File file = File.createTempFile("shot", ".jpg");
                Files.write(file.toPath(), data);
                ExifInterface exif = new ExifInterface(file.getPath());
                double latitude = Double.parseDouble(parameters.get("gps-latitude"));
                double longitude = Double.parseDouble(parameters.get("gps-longitude"));
                double altitude = Double.parseDouble(parameters.get("gps-altitude"));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(latitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(longitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(altitude) * 100) + "/100");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude < 0 ? "1" : "0");
                SimpleDateFormat utc = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                String[] time = utc.format(new Date(Long.parseLong(parameters.get("gps-timestamp")) * 1000)).split(" ");
                exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, time[0]);
                exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, time[1]);
                exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, parameters.get("gps-processing-method"));
                exif.saveAttributes();
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /** Degrees as EXIF's degrees, minutes and seconds, e.g. 59/1,56/1,15000/1000. */
        private static String rational(double degrees) {
            long seconds = Math.round(Math.abs(degrees) * 3600000);
            return seconds / 3600000 + "/1," + seconds / 60000 % 60 + "/1," + seconds % 60000 + "/1000";
        }
    }

    /** On stop leaves a one-second video of the set size, turned by the orientation hint, at the output file. */
    @Implements(MediaRecorder.class)
    public static class PhoneRecorder extends ShadowMediaRecorder {
        private int degrees;

        @Implementation
        protected void setOrientationHint(int degrees) {
            this.degrees = degrees;
        }

        @Implementation
        protected void stop() {
            super.stop();
            String raw = getOutputPath() + ".raw.mp4";
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + getVideoWidth() + "x" + getVideoHeight() + ":rate=15",
                    "-f", "lavfi", "-i", "sine", "-t", "1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                    raw).onExit().join();
            // this ffmpeg writes the rotation only when it copies the streams
            ffmpeg("-i", raw, "-c", "copy", "-metadata:s:v", "rotate=" + degrees, getOutputPath()).onExit().join();
            new File(raw).delete();
        }
    }

    /** Reads a video file's frames, as the phone's media framework does. */
    @Implements(MediaMetadataRetriever.class)
    public static class PhoneRetriever extends ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            return BitmapFactory.decodeStream(ffmpeg("-ss", timeUs / 1e6 + "", "-i", path, "-frames:v", "1",
                    "-f", "image2pipe", "-vcodec", "png", "-").getInputStream());
        }
    }

    /**
     * createPendingResult gives a PendingIntent whose send brings the result to the activity's
     * onActivityResult on the main looper (Robolectric's activity manager gives none).
     */
    @Implements(Activity.class)
    public static class PhoneActivity extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            Intent result = new Intent(data).setAction(activity + "/result" + requestCode);
            // one receiver for each distinct pending result, as Android keeps one PendingIntent
            if (PendingIntent.getBroadcast(activity, requestCode, result, PendingIntent.FLAG_NO_CREATE) == null)
                activity.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        callOnActivityResult(requestCode, getResultCode(), intent.setAction(data.getAction()));
                    }
                }, new IntentFilter(result.getAction()));
            return PendingIntent.getBroadcast(activity, requestCode, result, flags);
        }
    }

    /** The media store deletes nothing, without complaint, where no row matches. */
    @Implements(ContentResolver.class)
    public static class PhoneResolver extends ShadowContentResolver {
        @Implementation
        protected int delete(Uri uri, String where, String[] selectionArgs) {
            try {
                return super.delete(uri, where, selectionArgs);
            } catch (SecurityException e) {
                // Robolectric's FakeMediaProvider throws "Could not find entries" there
                return 0;
            }
        }
    }

    /** Runs the machine's ffmpeg; its errors show on the console. */
    private static Process ffmpeg(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        try {
            return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The screen gives the preview its surface while the view is shown in a laid-out window, and
     * takes it away when the view is hidden, as SurfaceView.updateSurface does.
     */
    @Implements(SurfaceView.class)
    public static class PhoneSurface extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private boolean created;

        @Implementation
        protected void onAttachedToWindow() {
            view.getViewTreeObserver().addOnPreDrawListener(() -> {
                updateSurface();
                return true;
            });
        }

        @Implementation
        protected void updateSurface() {
            boolean shown = view.isShown() && view.getWidth() > 0;
            if (shown == created)
                return;
            created = shown;
            for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                if (shown)
                    callback.surfaceCreated(getFakeSurfaceHolder());
                else
                    callback.surfaceDestroyed(getFakeSurfaceHolder());
            }
        }
    }
}
