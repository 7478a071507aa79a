/*
 * Turns a recorded video into a watermarked copy on the IntentService worker thread.
 * runTranscoding reads the recording parameters from the intent. runTranscodingUsingLoader draws a
 * watermark sized to the upright frame and saves it as a PNG. processVideo runs ffmpeg to overlay
 * it and re-encode, polling a flag until the finish callback sets it. A foreground notification
 * shows ffmpeg's progress, a partial wake lock keeps the CPU running, and the resulting path goes
 * back through the caller's PendingIntent.
 */
package com.b1010.babymoments;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.helpers.Helper;
import com.b1010.babymoments.helpers.NotificationHelper;
import com.b1010.babymoments.helpers.SerializeHelper;
import com.b1010.babymoments.managers.PropertiesManager;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class BabyMomentsService extends IntentService {
    NotificationManager mNotifyManager;
    /**
     * Built by prepareProgressNotification, which must run before anything sets progress on it.
     */
    NotificationCompat.Builder mBuilder;
    String workFolder = null;
    /**
     * One id for every startForeground call and the final cancel, so each update replaces the same
     * notification.
     */
    private static int NOTIFICATION_ID = 1;

    private String outputFileName;

    public BabyMomentsService() {
        super("babymoments.service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must run first: it creates mBuilder, which the next lines use.
        prepareProgressNotification(this);
        // Displays the progress bar for the first time.
        mBuilder.setProgress(100, 1, false);
        // Put this Service in a foreground state, so it won't
        // readily be killed by the system
        startForeground(NOTIFICATION_ID, mBuilder.build());

        // Runs synchronously; processVideo waits for ffmpeg, so this returns only once the encode
        // has ended or failed.
        runTranscoding(intent);
    }

    private String runTranscodingUsingLoader
            (String inFileName, int inputVideoRotation, BabyData[] selectedBabies,
             PropertiesManager propertiesManager, CameraTypes selectedCamType,
             boolean using_camera2, int videoFrameWidth, int videoFrameHeight,
             int videoBitRate, int audioBitRate)
    {
        // Keep the CPU awake while transcoding
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial lock keeps the CPU running even if the screen turns off during the encode.
        PowerManager.WakeLock wakeLock = pm.newWakeLock
                (PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        // The finish callback and DeleteSourceVideo both release this lock, and each checks isHeld
        // first. The finally below releases it, and deletes the watermark file, on every other way out.
        wakeLock.acquire();
        String bitmapFileName = null;
        try {
            File sourceFile = new File(inFileName);
            // Only the first two dot-separated pieces are used, e.g. VID_1234_raw.mp4 gives
            // [VID_1234_raw, mp4]; a name without a dot throws here, caught in runTranscoding.
            String[] parts = sourceFile.getName().split("\\.");

            Bitmap bitmap = prepareWatermarkBitmap(inputVideoRotation, selectedBabies, propertiesManager, selectedCamType, using_camera2,
                    videoFrameWidth, videoFrameHeight
            );

            // Write bitmap to file and generate file name
            bitmapFileName = saveWatermarkToFile(bitmap);
            String baseName = parts[0];
            String basePath = ParamsProvider.getFolder(propertiesManager.getUseExternalStorage());
            String ext = parts[1];
            // Drops the last four characters of the base name: VID_1234_raw becomes
            // basePath/VID_1234.mp4; a shorter base name throws.
            String fileNameToSaveResult =
                    basePath + "/" + baseName.substring(0, baseName.length() - 4) + "." + ext;

            // processVideo blocks until ffmpeg is done, so the finally below runs only after the
            // encode.
            return processVideo(inFileName,
                    videoBitRate,
                    audioBitRate,
                    wakeLock,
                    bitmapFileName,
                    fileNameToSaveResult);
        } finally {
            if (bitmapFileName != null) {
                new File(bitmapFileName).delete();
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private String processVideo(String inFileName,
                                int videoBitRate,
                                int audioBitRate,
                                PowerManager.WakeLock wakeLock,
                                final String bitmapFileName,
                                final String fileNameToSaveResult) {
        // -y overwrites any existing output; the movie filter loads the PNG and overlay=0:0 pins
        // it to the top-left corner. Video bit rate goes in kbit/s, e.g. 2000000 becomes 2000k;
        // audio bit rate is passed unchanged.
        final String[] watermarkCommand = {"-y", "-i", inFileName, "-strict", "experimental", "-vf",
                "movie=" + bitmapFileName + " [watermark]; [in][watermark] overlay=0:0 [out]",
                "-b", String.valueOf((videoBitRate / 1000)) + "k", "-vcodec", "mpeg4",
                "-ab", String.valueOf(audioBitRate), "-ac", "2", "-ar", "22050", fileNameToSaveResult};

        // One-element arrays let the anonymous handler change these flags, since captured locals
        // must be effectively final. The finished flag is atomic, as the handler sets it on the
        // main thread while this worker thread polls it.
        final AtomicBoolean isFfmpegFinished = new AtomicBoolean();
        final boolean[] isProcessSuccess = {false};

        // getInstance hands back a shared FFmpeg object; if a command is already running, execute
        // throws, caught below.
        FFmpeg ffmpeg = FFmpeg.getInstance(BabyMomentsService.this);
        try {
            ffmpeg.execute(watermarkCommand, new ExecuteBinaryResponseHandler() {

                // Set once the first message with a Duration field has filled totalSecs; until
                // then messages are read only for the duration.
                public boolean isDurationInit = false;

                @Override
                public void onStart() {
                    Log.i("ffmpeg onStart", "");
                }

                @Override
                public void onProgress(String message) {
                    Log.i("ffmpeg onProgress", message);
                    parseProgress(message);
                }

                public double totalSecs;
                // Lookbehinds capture the h:m:s text after "Duration: " up to a comma and after
                // "time=" up to a space, e.g. 00:01:30.50.
                Pattern durPattern = Pattern.compile("(?<=Duration: )[^,]*");
                Pattern timePattern = Pattern.compile("(?<=time=)[^ ]*");

                private void parseProgress(String message) {
                    // A horizon of 0 lets findWithinHorizon search the whole message; each
                    // successful find moves the scanner past its match.
                    Scanner sc = new Scanner(message);
                    // A message that yields the duration is not scanned for time values in the
                    // same call.
                    if(!isDurationInit){
                        String duration = sc.findWithinHorizon(durPattern, 0);
                        if(duration!=null) {
                            String[] units = duration.split(":");
                            // For 00:01:30.50: 0*3600 + 1*60 + 30.50 = 90.5 seconds.
                            totalSecs = Integer.parseInt(units[0]) * 3600 + Integer.parseInt(units[1]) * 60 + Double.parseDouble(units[2]);
                            isDurationInit = true;
                        }
                    }else{
                        String time = sc.findWithinHorizon(timePattern, 0);
                        // Loops because one message can carry several time fields; each pass
                        // updates the bar with the next one.
                        while(time!=null){
                            String[] units = time.split(":");
                            double progressSecs = Integer.parseInt(units[0]) * 3600 + Integer.parseInt(units[1]) * 60 + Double.parseDouble(units[2]);
                            // E.g. time 00:00:45.25 against 90.5 s gives 45.25 / 90.5 * 100 = 50;
                            // overshoot is clamped to 100.
                            int percent = (int) ((progressSecs / totalSecs) * 100);
                            if(percent>100){
                                percent = 100;
                            }
                            // Re-posting through startForeground with the same id pushes the
                            // updated bar to the visible notification.
                            mBuilder.setProgress(100, percent, false);
                            try {
                                // Failures while updating the notification are ignored
                                startForeground(NOTIFICATION_ID, mBuilder.build());
                            } catch (Exception e) {
                            }
                            time = sc.findWithinHorizon(timePattern, 0);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    Log.i("ffmpeg onFailure", message);
                    isProcessSuccess[0] = false;
                }

                @Override
                public void onSuccess(String message) {
                    Log.i("ffmpeg onSuccess", message);
                    isProcessSuccess[0] = true;
                }

                @Override
                public void onFinish() {
                    Log.i("ffmpeg onFinish", "");
                    // OnTranscodingFinish reads the success flag, so it relies on the library
                    // calling onSuccess or onFailure before onFinish.
                    OnTranscodingFinish();
                }

                private void OnTranscodingFinish() {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    // The progress notification is removed before NotificationHelper posts its
                    // own.
                    notificationManager.cancel(NOTIFICATION_ID);
                    NotificationHelper.showNotofication(BabyMomentsService.this);
                    // The watermark PNG is no longer needed; the finally in
                    // runTranscodingUsingLoader tries to delete it again, which then just returns
                    // false.
                    new File(bitmapFileName).delete();
                    // On success the output is refreshed and the source deleted unless the
                    // save-original setting is on; on failure only the source is refreshed.
                    if (isProcessSuccess[0]) {
                        RefreshMedia(fileNameToSaveResult);
                        PropertiesManager propManager = new PropertiesManager(BabyMomentsService.this);
                        if (!(propManager.getIsSaveOriginalVideo())) {
                            DeleteSourceVideo(inFileName, wakeLock);
                        }
                    } else {
                        RefreshMedia(inFileName);
                    }
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // Set last so the polling loop in processVideo resumes only after all cleanup
                    // above is done.
                    isFfmpegFinished.set(true);
                }

                private void RefreshMedia(String fileName) {
                    Helper.refreshMedia(fileName, BabyMomentsService.this);
                    // The retriever opens the file and is released at once; nothing is read from
                    // it.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(fileName);
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Waits in 500 ms steps for the finish callback; an interrupt is only logged and the
            // wait goes on.
            while (!isFfmpegFinished.get()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (FFmpegCommandAlreadyRunningException e) {
            // No callback will run, so the finally in runTranscodingUsingLoader does the cleanup
            // and the source path is returned.
            isProcessSuccess[0] = false;
        }

        return isProcessSuccess[0] ? fileNameToSaveResult : inFileName;
    }

    /**
     * Deletes MediaStore rows whose DATA equals the file's path: first the canonical path, or the
     * absolute one if resolving fails, then the absolute path when nothing matched and it differs.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    @NonNull
    private String saveWatermarkToFile(Bitmap bitmap) {
        // Write bitmap to file and generate file name
        String bitmapFileName = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(bitmapFileName);
            // PNG is lossless, so the quality of 100 is ignored by the compressor.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // Recycling frees the pixels before the long encode; the bitmap is unusable
            // afterwards.
            bitmap.recycle();
            System.gc();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapFileName;
    }

    private Bitmap prepareWatermarkBitmap(int inputVideoRotation, BabyData[] selectedBabies, PropertiesManager propertiesManager,CameraTypes selectedCamType, boolean using_camera2, int videoFrameWidth, int videoFrameHeight) {
        int videoWidth;
        int videoHeight;
        // Old camera at 90 or 270, or camera2 at 0 or 180, swaps width and height: old camera at
        // 90 with 1920x1080 yields 1080x1920 and rotation 0.
        if ((inputVideoRotation == 90 || inputVideoRotation == 270) && !using_camera2
                || (inputVideoRotation == 0 || inputVideoRotation == 180) && using_camera2) {
            if (!using_camera2) {
                inputVideoRotation = 0;
            }
            videoWidth = videoFrameHeight;
            videoHeight = videoFrameWidth;
        } else {
            videoWidth = videoFrameWidth;

            videoHeight = videoFrameHeight;
        }

        // Camera2 then maps 90 to 270 and 180 to 0; the old camera's 180 becomes 0 below, so it
        // always ends at 0 for inputs 0, 90, 180 or 270.
        if (using_camera2) {
            if (inputVideoRotation == 90) {
                inputVideoRotation = 270;
            }

            if (inputVideoRotation == 180) {
                inputVideoRotation = 0;
            }
        }

        if (!using_camera2 && inputVideoRotation == 180) {
            inputVideoRotation = 0;
        }

        BackgroundImageProcessor processor = new BackgroundImageProcessor
                (propertiesManager, this, new WordFormsProvider(this), false);

        return processor.generateImageForWatermark
                (videoWidth, videoHeight, inputVideoRotation, selectedBabies, selectedCamType, using_camera2);
    }

    /**
     * If the first delete fails, it waits one second and tries once more, even when the sleep is
     * interrupted. The MediaStore row is removed either way, and the wake lock is released early.
     */
    private void DeleteSourceVideo(String inFileName, PowerManager.WakeLock wakeLock) {
        File sourceVideo = new File(inFileName);

        if (!sourceVideo.delete()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                sourceVideo.delete();
            }
        }

        deleteFileFromMediaStore(getContentResolver(), sourceVideo);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void runTranscoding(Intent intent) {
        workFolder = getApplicationContext().getFilesDir() + "/";
        // The result is sent back through this PendingIntent extra after the try block.
        PendingIntent pdi = intent.getParcelableExtra("pendingIntent");

        // Any failure in reading extras or transcoding is only logged. outputFileName then stays
        // null, so no earlier intent's file is sent back.
        outputFileName = null;
        try {
            String filename = intent.getStringExtra("filename");
            int imageVideoRotation = intent.getIntExtra("imageVideoRotation", 0);
            // The babies arrive as a serialized byte array; a wrong type makes the cast throw,
            // which the catch below logs.
            BabyData[] selectedBabies = (BabyData[])
                    SerializeHelper.fromBytes
                            (intent.getByteArrayExtra("selectedBabies"));
            // Missing numeric extras default to 0 and the camera type is converted from its int
            // code.
            CameraTypes cameraType = CameraTypes.toEnumValue(intent.getIntExtra("selectedCamType", 0));
            boolean using_camera2 = intent.getBooleanExtra("using_camera2", false);
            int videoFrameWidth = intent.getIntExtra("videoFrameWidth", 0);
            int videoFrameHeight = intent.getIntExtra("videoFrameHeight", 0);
            int videoBitRate = intent.getIntExtra("videoBitRate", 0);
            int audioBitRate = intent.getIntExtra("audioBitRate", 0);

            PropertiesManager localPropertiesManager = new PropertiesManager(this);
            outputFileName = runTranscodingUsingLoader(filename, imageVideoRotation, selectedBabies,
                    localPropertiesManager, cameraType, using_camera2, videoFrameWidth, videoFrameHeight
                    , videoBitRate, audioBitRate);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Output path on success, source path if ffmpeg failed, null if an exception ended the try
        // block.
        Intent resultIntent = new Intent().putExtra("outputFileName", outputFileName);
        try {
            pdi.send(this, 0, resultIntent);
        } catch(PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }


    private void prepareProgressNotification(Context context) {
        String title = context.getString(R.string.video_processing_in_progress);

        int color = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getColor(R.color.win_bg_color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            color = context.getResources().getColor(R.color.win_bg_color);
        }
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id names the channel made in prepareChannel and the one the builder posts to.
        String channelId = "com.b1010.babymoments";
        // Android 8 requires a channel for all Notifications
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            prepareChannel(context, channelId);
        }
        mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setContentTitle(title).setSmallIcon(R.drawable.notify_icon);
        mBuilder.setAutoCancel(false);
        mBuilder.setColor(color);
    }
    @TargetApi(Build.VERSION_CODES.O)
    private static void prepareChannel(Context context, String id) {
        final String name = context.getString(R.string.video_processing_in_progress);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null && nm.getNotificationChannel(id)==null) {
            NotificationChannel nChannel = new NotificationChannel(id, id, importance);
            nChannel.setDescription(name);
            nm.createNotificationChannel(nChannel);
        }
    }
}
