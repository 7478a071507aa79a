/*
 * Runs the camera screen. onCreate builds the managers and finds the controls, onResume draws the
 * babies, opens the camera and starts location updates, and onPause releases both again. A photo
 * goes from onCaptureClick through CameraManager, which reaches back through the playAudio and
 * onPictureTakeFinished callbacks. A video is started and stopped by onVideoClick, passed to
 * VideoHelper for transcoding, and comes back through onActivityResult. lastFile is shared state:
 * both result paths set it, and onShareClick sends it.
 */
package com.b1010.babymoments;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.b1010.babymoments.calculators.FlashModeCalculator;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.data.FlashModes;
import com.b1010.babymoments.helpers.AdsHelper;
import com.b1010.babymoments.helpers.BabyUIHelper;
import com.b1010.babymoments.helpers.FreeHelper;
import com.b1010.babymoments.helpers.Helper;
import com.b1010.babymoments.helpers.UIControlsAnimator;
import com.b1010.babymoments.helpers.UIHelper;
import com.b1010.babymoments.helpers.VideoHelper;
import com.b1010.babymoments.listners.IPictureTakeFinishedListner;
import com.b1010.babymoments.listners.IPlayAudioListner;
import com.b1010.babymoments.managers.CameraManager;
import com.b1010.babymoments.managers.PreviewManager;
import com.b1010.babymoments.managers.PropertiesManager;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The camera screen: joins the preview, the camera, the controls and the baby chooser. The buttons
 * call the on...Click methods through android:onClick in camera_activity_old.
 */
public class MainActivity extends Activity implements IPlayAudioListner, IPictureTakeFinishedListner, LocationListener {
    /**
     * Source of the stored settings read across the screen: flash and sound modes, the GPS flag,
     * the picture sizes for each camera and the storage choice.
     */
    private PropertiesManager propertiesManager;
    /**
     * Shared with CameraManager, BabyUIHelper and VideoHelper; onPictureTakeFinished reads the
     * saved photo's path from it.
     */
    private ParamsProvider paramsProvider;
    private CameraManager cameraManager;
    private BabyUIHelper babyUIHelper;
    private Button btnFlash;
    private Button btnCapture;
    private Button btnShare;
    private Button btnGallery;
    private Button btnSound;
    private Button btnVideo;
    /**
     * Non-null exactly while recording; onVideoClick uses it to choose between starting and
     * stopping.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Kept from the start of recording so that the stop branch passes the same profile on to
     * transcoding.
     */
    private CamcorderProfile profile;
    /**
     * Path of the file being recorded, set when recording starts and handed on when it stops.
     */
    private String videoFile;
    /**
     * Path of the newest photo or processed video; it is null until the first one, and Share does
     * nothing while it is null.
     */
    private String lastFile;
    private LocationManager locationManager;
    /**
     * Latest fix from any enabled provider. onPause stops the updates but does not clear this
     * value, so a later capture can use an older fix.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreviewManager previewManager = new PreviewManager(this);
        propertiesManager = new PropertiesManager(this);
        paramsProvider = new ParamsProvider();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        btnFlash = (Button) findViewById(R.id.btnFlash);
        btnCapture = (Button) findViewById(R.id.btnCapture);
        btnShare = (Button) findViewById(R.id.btnShare);
        btnGallery = (Button) findViewById(R.id.btnGallery);
        btnSound = (Button) findViewById(R.id.btnSound);
        btnVideo = (Button) findViewById(R.id.btnVideo);
        Button btnSwitchCamera = (Button) findViewById(R.id.btnSwitchCamera);
        UIControlsAnimator uiControlsAnimator = new UIControlsAnimator(btnFlash, btnCapture, btnSwitchCamera,
                (Button) findViewById(R.id.btnTool), btnShare, btnGallery, (ScrollView) findViewById(R.id.babiesScrollView),
                btnSound, (Button) findViewById(R.id.btnPresent), this);
        // The activity is passed in as the listener objects; playAudio and onPictureTakeFinished
        // are the callbacks it implements for them.
        cameraManager = new CameraManager(this, previewManager.getSurfaceView(), null, this, this, propertiesManager, paramsProvider, uiControlsAnimator);
        babyUIHelper = new BabyUIHelper(propertiesManager, (FrameLayout) findViewById(R.id.layout_babies), this,
                (LinearLayout) findViewById(R.id.babyCheckLinearLayout), paramsProvider, R.layout.baby_check_standert);

        // Runs only on the first launch, when the camera's parameters are saved; the flag set
        // afterwards keeps it from running again.
        if (!propertiesManager.isPropertiesInitiated()) {
            cameraManager.saveCameraParams();
            propertiesManager.setIsPropertiesInitiated();
        }
        // INVISIBLE rather than GONE keeps the button's space, so the other controls do not shift.
        btnSwitchCamera.setVisibility(cameraManager.hasFacingCamera() ? View.VISIBLE : View.INVISIBLE);
        // The flash button's label is the name of the stored FlashModes constant.
        btnFlash.setText(propertiesManager.getFlashMode().name());

        if (FreeHelper.isFree())
            AdsHelper.initAds(this);
        // BabyMomentsService runs the ffmpeg binary that this copies into the app's files.
        try {
            FFmpeg.getInstance(this).loadBinary(new LoadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The babies are redrawn on each resume, so settings changed elsewhere show on return.
        babyUIHelper.drawBabies();
        startCamera();
        UIHelper.setSoundButtonImage(propertiesManager.getSoundMode(), btnSound);
        // With GPS saving on, each enabled provider reports with zero minimum time and distance;
        // onPause removes all of these updates.
        if (propertiesManager.getIsSaveGPS())
            for (String provider : locationManager.getProviders(true))
                locationManager.requestLocationUpdates(provider, 0, 0, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause; startCamera reopens it in onResume.
        cameraManager.releaseCamera();
        locationManager.removeUpdates(this);
    }

    /**
     * Opens the selected camera at its stored picture size and applies the stored flash mode; the
     * flash button shows only for a camera with a flash.
     */
    private void startCamera() {
        // Passes the stored picture size for the selected side, back or front.
        cameraManager.startCamera(cameraManager.getSelectedCamType() == CameraTypes.BACK
                ? propertiesManager.getBackCameraPictureSize() : propertiesManager.getFrontCameraPictureSize());
        boolean hasFlash = cameraManager.hasCameraFlashlight();
        // The stored flash mode is applied only when the camera has a flash.
        if (hasFlash)
            cameraManager.setFlashLightMode(propertiesManager.getFlashMode());
        btnFlash.setVisibility(hasFlash ? View.VISIBLE : View.INVISIBLE);
    }

    public void onCaptureClick(View view) {
        // Enabled again in onPictureTakeFinished, which also stops the spinning.
        btnCapture.setEnabled(false);
        UIHelper.rotateShotButton(this, btnCapture);
        // The camera writes these into the JPEG's EXIF, and saveQuick carries them to the photo.
        Camera.Parameters parameters = cameraManager.getCamera().getParameters();
        // With GPS saving off or no fix yet, the GPS data is removed so an earlier position is not
        // written into this photo.
        if (propertiesManager.getIsSaveGPS() && location != null) {
            parameters.setGpsLatitude(location.getLatitude());
            parameters.setGpsLongitude(location.getLongitude());
            parameters.setGpsAltitude(location.getAltitude());
            // Location time is in milliseconds and the camera takes seconds, so for example 5000
            // ms becomes 5.
            parameters.setGpsTimestamp(location.getTime() / 1000);
            parameters.setGpsProcessingMethod(location.getProvider());
        } else
            parameters.removeGpsData();
        // The parameters go back onto the camera before takePicture so that they apply to this
        // shot.
        cameraManager.getCamera().setParameters(parameters);
        cameraManager.takePicture();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the newest fix is kept; onCaptureClick reads it.
        this.location = location;
    }

    /**
     * These three LocationListener callbacks do nothing here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void playAudio() {
        // The sound played follows the stored sound mode.
        Helper.playSound(this, propertiesManager.getSoundMode());
    }

    @Override
    public void onPictureTakeFinished() {
        // Re-enables the capture button that onCaptureClick disabled, and takes the new photo's
        // path from paramsProvider for Gallery and Share.
        btnCapture.setEnabled(true);
        lastFile = paramsProvider.getPath();
        UIHelper.afterShotCallback(btnGallery, this, btnShare, lastFile);
    }

    public void onFlashClick(View view) {
        // The calculator gives the mode that follows the stored one. That mode is set on the
        // camera, saved, and then shown on the button.
        FlashModes flashMode = FlashModeCalculator.getNewFlashLightMode(propertiesManager.getFlashMode());
        cameraManager.setFlashLightMode(flashMode);
        propertiesManager.saveFlashState(flashMode);
        btnFlash.setText(flashMode.name());
    }

    public void onSwitchCameraClick(View view) {
        // The open camera is released before startCamera opens the other one.
        cameraManager.releaseCamera();
        // Toggles between BACK and FRONT; startCamera then uses that side's picture size and
        // checks its flash.
        cameraManager.setSelectedCamType(cameraManager.getSelectedCamType() == CameraTypes.BACK ? CameraTypes.FRONT : CameraTypes.BACK);
        startCamera();
    }

    public void onToolClick(View view) {
        UIHelper.openSettings(this, view);
    }

    public void onSoundClick(View view) {
        UIHelper.changeSoundMode(propertiesManager.getSoundMode(), propertiesManager, this, view);
    }

    public void onGalleryClick(View view) {
        Helper.openInGallery(this, new StorageUtils(this));
    }

    public void onShareClick(View view) {
        if (lastFile != null)
            Helper.sendImage(lastFile, this);
    }

    /**
     * Starts recording on the open camera, or stops and hands the file to BabyMomentsService. The
     * file goes to the Originals folder as e.g. 20170301_142530_tmp.mp4; the service drops the
     * last four characters of the name, so the result is DCIM/BabyMoments/20170301_142530.mp4.
     */
    public void onVideoClick(View view) {
        Camera camera = cameraManager.getCamera();
        if (mediaRecorder == null) {
            // The QUALITY_HIGH profile of the camera facing the selected way supplies the
            // container, codecs and frame size the recorder uses.
            profile = CamcorderProfile.get(getCameraId(), CamcorderProfile.QUALITY_HIGH);
            File folder = ParamsProvider.getTmpFolder(propertiesManager.getUseExternalStorage());
            // mkdirs does nothing when the folder already exists.
            folder.mkdirs();
            videoFile = new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_tmp.mp4").getPath();
            // The camera is unlocked so MediaRecorder can take it over; both the failure path and
            // the stop path lock it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // The sources must be set before setProfile, which sets the output format and
            // encoders; MediaRecorder rejects the other order.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(profile);
            // The current rotation is stored in the file as a hint; the recorded frames themselves
            // are not rotated.
            mediaRecorder.setOrientationHint(cameraManager.getRotation());
            mediaRecorder.setOutputFile(videoFile);
            try {
                // If prepare fails, the recorder is released, the camera is locked again and
                // mediaRecorder stays null, so the next click starts over.
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                camera.lock();
                return;
            }
            mediaRecorder.start();
            UIControlsAnimator.changeVideoIconToStop(btnVideo);
        } else {
            // The order is stop, release, then lock, which gives the camera back to this activity
            // for preview and pictures.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
            UIControlsAnimator.changeVideoIconToStart(btnVideo);
            // The temporary file, the profile and the rotation go to transcoding; the processed
            // result arrives later in onActivityResult.
            new VideoHelper().runTranscoding(btnGallery, this, btnShare, videoFile, profile, cameraManager.getRotation(),
                    paramsProvider, propertiesManager, cameraManager.getSelectedCamType(), false);
        }
    }

    /**
     * The id of the first camera facing the selected way, for its CamcorderProfile.
     */
    private int getCameraId() {
        // Maps the selected side to the matching CameraInfo facing constant.
        int facing = cameraManager.getSelectedCamType() == CameraTypes.BACK
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Cameras are checked in index order, so the first camera facing that way wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return i;
        }
        // When no camera faces the selected way, id 0 is used.
        return 0;
    }

    /**
     * BabyMomentsService answers with result code 0 and the processed video's path, or a null
     * path when it failed before ffmpeg ran.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, and results without a path, are ignored, which leaves lastFile
        // unchanged.
        if (requestCode != Constants.babyMomentsServiceRequestCode || data.getStringExtra(Constants.outputFileName) == null)
            return;
        lastFile = data.getStringExtra(Constants.outputFileName);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The frame nearest to time zero of the new video becomes the thumbnail passed to
        // afterShotCallback.
        retriever.setDataSource(lastFile);
        UIHelper.afterShotCallback(btnGallery, this, btnShare, lastFile, retriever.getFrameAtTime(0));
    }
}
