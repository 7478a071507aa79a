package com.b1010.babymoments;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.helpers.SerializeHelper;
import com.b1010.babymoments.managers.PropertiesManager;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 9 (a recorded video comes back from BabyMomentsService with the overlay), job 20 and the service's rules. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static final String DONE = "done";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "BabyMoments");
    private final BabyData mia = new BabyData("Mia", new Date(System.currentTimeMillis() - 400L * 86400000));

    @Before
    public void newProcess() {
        // FFmpegAndroid keeps its instance, with the app context (and files dir) of the process, in a static field
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
    }

    @Test
    public void recordedVideoComesBackWithTheOverlay() throws Exception {
        PropertiesManager properties = new PropertiesManager(app);
        properties.saveBabyData(Collections.singletonList(mia));
        MainActivity activity = Phone.start();
        View gallery = activity.findViewById(R.id.btnGallery);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (boolean keep : new boolean[]{false, true}) {
            properties.saveIsSaveOriginalVideo(keep);
            activity.findViewById(R.id.btnVideo).performClick();
            activity.findViewById(R.id.btnVideo).performClick();
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(BabyMomentsService.class.getName(), intent.getComponent().getClassName());
            File source = new File(intent.getStringExtra("filename"));
            Bitmap recorded = frame(source);
            Drawable before = gallery.getBackground();
            BabyMomentsService service = start(intent);
            await(() -> gallery.getBackground() != before, true);

            // <date>_<time>_tmp.mp4 becomes DCIM/BabyMoments/<date>_<time>.mp4, with the names drawn over
            String name = source.getName();
            assertTrue(changed(recorded, frame(new File(folder, name.substring(0, name.length() - 8) + ".mp4"))) > 500);
            assertEquals(keep, source.exists());
            // the camera screen shows it
            assertNotNull(gallery.getBackground());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShare).getVisibility());
            // the progress notification ran up to the end and gave way to the "complete" one
            Notification progress = shadowOf(service).getLastForegroundNotification();
            assertEquals(app.getString(R.string.video_processing_in_progress), shadowOf(progress).getContentTitle());
            assertTrue(shadowOf(progress).getProgress() > 90);
            assertNotNull(titled(notifications, R.string.video_processing_complete));
            assertNull(titled(notifications, R.string.video_processing_in_progress));
        }
    }

    @Test
    public void serviceRunsForAnyIntentWithItsExtrasAndCleansUpAfterAFailure() throws Exception {
        Phone.setUp();
        // where the app keeps its recordings (it makes DCIM/BabyMoments on its first use)
        File clip = new File(ParamsProvider.getTmpFolder(false), "clip0001.mp4");
        clip.getParentFile().mkdirs();
        new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=15", "-t", "1",
                "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start().waitFor();
        Bitmap source = frame(clip);
        ServiceController<BabyMomentsService> service = Robolectric.buildService(BabyMomentsService.class, extras(clip)).create().startCommand(0, 1);
        await(() -> results().size() == 1, true);

        File output = new File(folder, "clip.mp4");
        assertEquals(output.getPath(), result());
        assertTrue(changed(source, frame(output)) > 500);

        // the same service, while another ffmpeg command runs: the source comes back, then a name
        // too short to shorten fails and sends back nothing; each time the lock and the watermark go
        FFmpeg ffmpeg = FFmpeg.getInstance(app);
        ffmpeg.execute(new String[]{"-re", "-f", "lavfi", "-i", "color=size=16x16:rate=5", "-t", "4", "-f", "null", "-"},
                new ExecuteBinaryResponseHandler());
        await(ffmpeg::isFFmpegCommandRunning, false);
        int id = 2;
        for (File video : new File[]{clip, new File(clip.getParentFile(), "a.mp4")}) {
            service.withIntent(extras(video)).startCommand(0, id);
            int count = id++;
            await(() -> results().size() == count, false);
            assertFalse(shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getLatestWakeLock().isHeld());
            assertEquals(0, app.getCacheDir().list((dir, name) -> name.endsWith(".png")).length);
        }
        assertEquals(Arrays.asList(output.getPath(), clip.getPath(), null), results());
    }

    @Test
    public void progressFollowsFfmpegsLinesAndAFailureKeepsTheSource() throws Exception {
        Phone.setUp();
        File text = new File(app.getCacheDir(), "note0001.mp4");
        Files.write(text.toPath(), "not a video".getBytes());
        BabyMomentsService service = start(extras(text));
        // ffmpeg's output reaches the service's handler on the main looper, as the library posts it
        FFmpeg ffmpeg = FFmpeg.getInstance(app);
        await(() -> ReflectionHelpers.getField(ffmpeg, "ffmpegExecuteAsyncTask") != null, false);
        FFmpegExecuteResponseHandler handler = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ffmpeg, "ffmpegExecuteAsyncTask"), "ffmpegExecuteResponseHandler");
        handler.onProgress("frame=   15 fps=0.0 q=2.0 size=      48kB time=00:00:01.50 bitrate= 262.1kbits/s speed=3x");
        assertEquals(1, progress(service));
        handler.onProgress("  Duration: 00:00:02.00, start: 0.000000, bitrate: 300 kb/s");
        handler.onProgress("frame=   15 fps=0.0 q=2.0 size=      48kB time=00:00:01.00 bitrate= 262.1kbits/s speed=2x");
        assertEquals(50, progress(service));
        handler.onProgress("frame=   45 fps=0.0 q=2.0 size=      96kB time=00:00:03.00 bitrate= 262.1kbits/s speed=2x");
        assertEquals(100, progress(service));

        // ffmpeg fails on it: the input path comes back and the source stays
        await(() -> result() != null, true);
        assertEquals(text.getPath(), result());
        assertTrue(text.exists());
    }

    /** The extras VideoHelper puts, with a PendingIntent that broadcasts DONE. */
    private Intent extras(File video) {
        return new Intent(app, BabyMomentsService.class).putExtra("filename", video.getPath())
                .putExtra("imageVideoRotation", 0)
                .putExtra("selectedBabies", SerializeHelper.toBytes(new BabyData[]{mia}))
                .putExtra("selectedCamType", 0)
                .putExtra("using_camera2", false)
                .putExtra("videoFrameWidth", 640)
                .putExtra("videoFrameHeight", 480)
                .putExtra("videoBitRate", 2000000)
                .putExtra("audioBitRate", 96000)
                .putExtra("pendingIntent", PendingIntent.getBroadcast(app, 0, new Intent(DONE), 0));
    }

    /** The first path the service sent back through that PendingIntent, or null. */
    private String result() {
        List<String> results = results();
        return results.isEmpty() ? null : results.get(0);
    }

    /** Every path the service sent back through that PendingIntent, null where it sent none. */
    private List<String> results() {
        List<String> results = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (DONE.equals(intent.getAction()))
                results.add(intent.getStringExtra(Constants.outputFileName));
        return results;
    }

    /** Starts BabyMomentsService as Android does; its onHandleIntent runs on its own thread. */
    private static BabyMomentsService start(Intent intent) {
        return Robolectric.buildService(BabyMomentsService.class, intent).create().startCommand(0, 1).get();
    }

    /** Waits a minute at most for done, running the main looper's work meanwhile when idle is set. */
    private static void await(BooleanSupplier done, boolean idle) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
            if (idle)
                shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static int progress(BabyMomentsService service) {
        return shadowOf(shadowOf(service).getLastForegroundNotification()).getProgress();
    }

    private Notification titled(NotificationManager manager, int title) {
        for (Notification notification : shadowOf(manager).getAllNotifications())
            if (app.getString(title).equals(String.valueOf(shadowOf(notification).getContentTitle())))
                return notification;
        return null;
    }

    private static Bitmap frame(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(video.getPath());
        return retriever.getFrameAtTime(0);
    }

    /** Pixels that plainly differ; encoding again alone moves colours only a little. */
    private static int changed(Bitmap a, Bitmap b) {
        int count = 0;
        for (int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q)) > 150)
                    count++;
            }
        return count;
    }
}
