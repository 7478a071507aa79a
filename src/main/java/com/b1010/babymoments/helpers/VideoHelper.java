/*
 * Adds a watermark to recorded videos and passes the work to a background service. runTranscoding
 * packs the recording parameters and a pending result for the activity into an Intent for
 * BabyMomentsService, starting it as a foreground service on Android O and later.
 * runTranscodingUsingLoader draws a watermark bitmap and writes it as a PNG to the cache. It then
 * runs an ffmpeg overlay and blocks, polling under a partial wake lock, until the command ends.
 * Queued recording parameters are kept in the videoToProcess table through DBHelper.
 */
package com.b1010.babymoments.helpers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.b1010.babymoments.BabyMomentsService;
import com.b1010.babymoments.BackgroundImageProcessor;
import com.b1010.babymoments.Constants;
import com.b1010.babymoments.MainActivity;
import com.b1010.babymoments.ParamsProvider;
import com.b1010.babymoments.WordFormsProvider;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.data.VideoFileInfo;
import com.b1010.babymoments.managers.PropertiesManager;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoHelper {
    String workFolder=null;
    String demoVideoFolder=null;
    String vkLogPath=null;
    Notification.Builder mBuilder;
    NotificationManager mNotifyManager;
    private String videoDescriptionFileName = "videoDescription.txt";


    /**
     * Blocks the calling thread until ffmpeg finishes, so it must not run on the main thread. It
     * returns the watermarked file's path, or sourcePath if another ffmpeg command is already
     * running.
     */
    private String runTranscodingUsingLoader(final String sourcePath,
                                             int rotation,
                                             final BabyData[] selectedBabies,
                                             final PropertiesManager propertiesManager,
                                             final CameraTypes cameraType,
                                             boolean usingCamera2,
                                             final int width,
                                             final int height,
                                             final int videoBitRate,
                                             final int audioBitRate,
                                             final Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        // A partial wake lock keeps the CPU running while the encode and the polling loop continue
        // with the screen off.
        wakeLock.acquire();

        String fileName = new File(sourcePath).getName();
        // The name must contain a dot: index 1 is used as the extension, and only the first two
        // dot-separated parts are used.
        String fileNameParts[] = fileName.split("\\.");


        int imageWidth;
        int imageHeight;

        // Chooses the watermark size. Camera2 at 90 or 270 swaps the frame size (for example,
        // 1920x1080 gives 1080 wide and 1920 high). The older API at 90 or 270 keeps the size and
        // resets rotation to 0. At 0 or 180, Camera2 keeps the size while the older API swaps it.
        // Any other rotation swaps it.
        if (rotation == 90 || rotation == 270) {
            if (usingCamera2) {
                imageHeight = width;
                imageWidth = height;
            } else {
                rotation = 0;
                imageHeight = height;
                imageWidth = width;
            }
        } else if (rotation == 0 || rotation == 180)
        {
            if (usingCamera2) {
                imageHeight = height;
                imageWidth = width;
            } else {
                imageHeight = width;
                imageWidth = height;
            }
        } else {
            imageHeight = width;
            imageWidth = height;
        }

        // The angle passed to the watermark generator: Camera2 maps 90 to 270 and 180 to 0, and
        // the older API maps 180 to 0. Older-API 90 and 270 have already become 0 above.
        int modRotationForCamera2 = rotation;
        if (usingCamera2) {
            if (modRotationForCamera2 == 90)
                modRotationForCamera2 = 270;
            if (modRotationForCamera2 == 180)
                modRotationForCamera2 = 0;
        }

        if(!usingCamera2 && rotation == 180){
            modRotationForCamera2 = 0;
        }

        BackgroundImageProcessor imageProcessor = new BackgroundImageProcessor(propertiesManager, context, new WordFormsProvider(context),false);
        // The height goes first in this call, matching the parameter order of
        // generateImageForWatermark.
        Bitmap resultImage = imageProcessor.generateImageForWatermark(imageHeight, imageWidth, modRotationForCamera2, selectedBabies, cameraType, usingCamera2);
        // A timestamped name in the cache directory avoids collisions; onFinish deletes the file.
        final String watermarkImagePath = context.getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
        try {
            FileOutputStream out = new FileOutputStream(watermarkImagePath);
            resultImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Recycling happens right after compress, so the bitmap is not used after this point.
            resultImage.recycle();
            System.gc();

            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Drops the last four characters of the base name and keeps the extension in the storage
        // folder. Example: "clip_tmp.mp4" becomes "clip.mp4". The base name needs at least four
        // characters.
        String resultFileName = ParamsProvider.getFolder(propertiesManager.getUseExternalStorage()) + "/" + fileNameParts[0].substring(0, fileNameParts[0].length() - 4) + "." + fileNameParts[1];
        // The movie source loads the PNG as a stream labelled watermark, which overlay draws at
        // the top-left corner (0:0) of the input.
        final String[] command = {"-i", sourcePath, "-vf", "movie="+watermarkImagePath +" [watermark]; [in][watermark] overlay=0:0 [out]", resultFileName};
        final String outputResultFileName = resultFileName;


        FFmpeg ffmpeg = FFmpeg.getInstance(context);

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.i("ffmpeg onStart", "");
                }

                @Override
                public void onProgress(String message) {
                    Log.i("ffmpeg onProgress", message);
                }

                @Override
                public void onFailure(String message) {
                    Log.i("ffmpeg onFailure", message);
                }

                @Override
                public void onSuccess(String message) {
                    Log.i("ffmpeg onSuccess", message);
                }

                // The media refresh and the watermark deletion sit in onFinish, so they are not
                // tied to onSuccess.
                @Override
                public void onFinish() {
                    Helper.refreshMedia(outputResultFileName, context);
                    new File(watermarkImagePath).delete();
                }
            });

            // Polling every 500 ms turns the asynchronous execute into a synchronous call, so the
            // returned path names a finished file.
            while (ffmpeg.isFFmpegCommandRunning()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Nothing was produced, so the source path is returned.
            resultFileName = sourcePath;
        }
        wakeLock.release();

        return resultFileName;

    }

    /**
     * Only the profile's frame width, height and bit rates are taken from it and forwarded to
     * processVideo.
     */
    public void runTranscoding(View photoPreviewButton, MainActivity activity, View videoPreviewButton, String fileName, CamcorderProfile profile, int rotation, ParamsProvider paramsProvider, PropertiesManager propertiesManager, CameraTypes selectedCamType, boolean usingCamera2){
        Intent intent = new Intent(activity, BabyMomentsService.class);
        this.processVideo(activity, fileName, rotation, paramsProvider, selectedCamType, usingCamera2, intent, profile.videoFrameWidth, profile.videoFrameHeight, profile.videoBitRate, profile.audioBitRate);
    }

    /**
     * The service reads these extras by their string keys, so renaming a key here needs the same
     * change in the service.
     */
    private void processVideo(MainActivity activity, String videoFileName, int rotation, ParamsProvider paramsProvider, CameraTypes selectedCamType, boolean usingCamera2, Intent service, int videoFrameWidth, int videoFrameHeight, int videoBitRate, int audioBitRate)
    {
        // The pending result lets the service report back; it arrives in the activity's
        // onActivityResult with babyMomentsServiceRequestCode.
        Intent feedbackIntent = new Intent();
        // The service can report back through this pending result. It arrives in the activity's
        // onActivityResult with this request code.
        PendingIntent pendingResult =
                activity.createPendingResult(Constants.babyMomentsServiceRequestCode, feedbackIntent, 0);

        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(activity, null);
        File[] externalFilesDirsIn = ContextCompat.getExternalFilesDirs(activity, Environment.DIRECTORY_DCIM);

        List<BabyData> selectedBabiesList = paramsProvider.getSelectedBabies();
        // The babies become a byte array through SerializeHelper and the camera type becomes its
        // getValue() int, so both fit in Intent extras.
        BabyData[] selectedBabies = selectedBabiesList.toArray(new BabyData[selectedBabiesList.size()]);
        service.putExtra("filename", videoFileName)
                .putExtra("imageVideoRotation", rotation)
                .putExtra("selectedBabies", SerializeHelper.toBytes(selectedBabies))
                .putExtra("selectedCamType", selectedCamType.getValue())
                .putExtra("using_camera2", usingCamera2)
                .putExtra("videoFrameWidth", videoFrameWidth)
                .putExtra("videoFrameHeight", videoFrameHeight)
                .putExtra("videoBitRate", videoBitRate)
                .putExtra("audioBitRate", audioBitRate)
                .putExtra("pendingIntent", pendingResult);

        // From Android O a background start must use startForegroundService, and the service must
        // then call startForeground soon after.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            activity.startForegroundService(service);
        } else{
            activity.startService(service);
        }
    }

    public void ProcessOldVideos(Activity activity){
        File dir = activity.getFilesDir();
        // The filter matches "mp4" anywhere in the name, not only as the extension.
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains("mp4");
            }
        });

        ArrayList<VideoFileInfo> videoToProcessList = VideoHelper.getVideoFileInfoFromDB(activity);
        for (File file : files) {
        }
    }

    /**
     * Reads every videoToProcess row into VideoFileInfo objects. When the table is empty, it
     * closes the cursor and database and returns an empty list.
     */
    private static ArrayList<VideoFileInfo> getVideoFileInfoFromDB(Activity activity){
        DBHelper dbHelper = new DBHelper(activity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("videoToProcess",
                new String[] {"_id", "filename", "videoFrameWidth", "videoFrameHeight", "videoBitRate", "audioBitRate"},
                null,   // 'where' clause
                null,   // values for 'where' clause
                null,   // columns to group by
                null,   // filter by row groups
                null    // sort order
        );

        ArrayList<VideoFileInfo> videoFiles = new ArrayList<>();
        int itemCount = c.getCount();
        if (itemCount == 0) {
            c.close();
            db.close();
            return videoFiles;
        }

        c.moveToFirst();
        // The loop stops on isLast after adding a row, so each row is read once, including the
        // final one.
        while (true){
            VideoFileInfo videoFileInfo = new VideoFileInfo();
            // getColumnIndexOrThrow throws if a requested column is missing from the table.
            videoFileInfo.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
            videoFileInfo.setFileName(c.getString(c.getColumnIndexOrThrow("filename")));
            videoFileInfo.setWidth(c.getInt(c.getColumnIndexOrThrow("videoFrameWidth")));
            videoFileInfo.setHeight(c.getInt(c.getColumnIndexOrThrow("videoFrameHeight")));
            videoFileInfo.setVideoBitRate(c.getInt(c.getColumnIndexOrThrow("videoBitRate")));
            videoFileInfo.setAudioBitRate(c.getInt(c.getColumnIndexOrThrow("audioBitRate")));

            videoFiles.add(videoFileInfo);

            if(c.isLast()) break;
            else c.moveToNext();
        }
        c.close();
        db.close();

        return videoFiles;
    }

    /**
     * Queues one row of recording parameters. Only the file name is stored, not its directory, so
     * readers must resolve it against a folder.
     */
    private void SaveVideoParams(Activity activity, String videoFileName, int videoFrameWidth, int videoFrameHeight, int videoBitRate, int audioBitRate) {
        DBHelper dbHelper = new DBHelper(activity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("filename", new File(videoFileName).getName());
        contentValues.put("videoFrameWidth", videoFrameWidth);
        contentValues.put("videoFrameHeight", videoFrameHeight);
        contentValues.put("videoBitRate", videoBitRate);
        contentValues.put("audioBitRate", audioBitRate);

        db.insert("videoToProcess", null, contentValues);
    }
}
