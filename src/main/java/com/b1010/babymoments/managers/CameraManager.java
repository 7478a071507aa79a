/*
 * Drives android.hardware.Camera for the capture screen: it opens the camera facing the selected
 * way, sizes and starts the preview, keeps preview and JPEG rotation in line with the device, and
 * saves captured pictures. startCamera opens the camera and registers this as the surface
 * callback. surfaceCreated then binds the preview, chooses a preview size, resizes the view,
 * applies orientation and starts the preview. takePicture runs autofocus, whose callback plays a
 * sound and captures, and onPictureTaken saves the JPEG and restarts the preview. Flash, picture
 * and rotation calls need an open camera, so they belong between startCamera and releaseCamera.
 */
package com.b1010.babymoments.managers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.b1010.babymoments.BackgroundImageProcessor;
import com.b1010.babymoments.ParamsProvider;
import com.b1010.babymoments.WordFormsProvider;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.data.CameraPictureSize;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.data.FlashModes;
import com.b1010.babymoments.helpers.UIControlsAnimator;
import com.b1010.babymoments.listners.IPictureTakeFinishedListner;
import com.b1010.babymoments.listners.IPlayAudioListner;
import com.b1010.babymoments.listners.ISurfaceCreatedListner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraManager implements OrientationManager.OrientationListener, SurfaceHolder.Callback, Camera.AutoFocusCallback, Camera.PictureCallback, ICameraManager, Camera.PreviewCallback {
    private final OrientationManager orientationManager;
    private Camera camera = null;
    /**
     * Set on the release paths and cleared when a camera is opened or a surface is created;
     * correctDisplayOrientation and rotateCamera return early while it is true.
     */
    private boolean isCameraReleased = false;
    private SurfaceHolder surfaceHolder;
    private CameraTypes selectedCamType = CameraTypes.BACK;
    /**
     * Device orientation in degrees, chosen in onOrientationChange with front and back cameras
     * differing for portrait, and passed to the saver with each picture.
     */
    private int mOrientation;
    /**
     * Angle the on-screen controls are rotated to. It starts at 0, the portrait value, and its
     * previous value goes to the animator on each change.
     */
    private int mOrientationUI;
    private Activity activity;
    private SurfaceView preview;
    private ISurfaceCreatedListner surfaceCreatedListner;
    private IPlayAudioListner playAudioListner;
    private IPictureTakeFinishedListner pictureTakeFinishedListner;
    private PropertiesManager propertiesManager;
    private ParamsProvider paramsProvider;
    private UIControlsAnimator uiControlsAnimator;

    public CameraManager(Activity activity, SurfaceView preview, ISurfaceCreatedListner surfaceCreatedListner, IPlayAudioListner playAudioListner, IPictureTakeFinishedListner pictureTakeFinishedListner, PropertiesManager propertiesManager, ParamsProvider paramsProvider, UIControlsAnimator uiControlsAnimator) {
        this.activity = activity;
        this.preview = preview;
        this.surfaceCreatedListner = surfaceCreatedListner;
        this.playAudioListner = playAudioListner;
        this.pictureTakeFinishedListner = pictureTakeFinishedListner;
        this.propertiesManager = propertiesManager;
        this.paramsProvider = paramsProvider;
        this.uiControlsAnimator = uiControlsAnimator;

        // This object receives surfaceCreated for the preview from construction on.
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);

        Log.d("method", "CameraManager");
        // Orientation events come back through onOrientationChange once startCamera enables the
        // manager.
        orientationManager = new OrientationManager(activity, SensorManager.SENSOR_DELAY_NORMAL, this);
    }

    @Override
    public boolean hasFacingCamera() {
        Log.d("method", "chackFacingCameraExists");
        return propertiesManager.chackFacingCameraExists();
    }

    /**
     * The open camera, for MediaRecorder.setCamera while recording video.
     */
    public Camera getCamera() {
        return camera;
    }

    @Override
    public boolean hasCameraFlashlight() {
        // Needs an open camera. Both the system flash feature and a non-null flash mode in the
        // current parameters are required.
        Camera.Parameters params = camera.getParameters();
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && params.getFlashMode() != null;
    }

    @Override
    public void setFlashLightMode(FlashModes mode) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(toInternalFlashMode(mode));
        camera.setParameters(parameters);
    }

    @Override
    public void takePicture() {
        // Capture happens in onAutoFocus, so the picture is taken once focusing finishes, whether
        // or not focus succeeded.
        camera.autoFocus(this);
    }

    @Override
    public void startCamera(CameraPictureSize cameraPictureSize) {
        orientationManager.enable();
        // findCamera gives the first camera with the selected facing, or -1 when there is none.
        camera = Camera.open(findCamera(getInternalCamType()));
        preview.setVisibility(View.VISIBLE);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);

        isCameraReleased = false;

        // Without a size, the camera keeps its current picture size.
        if (cameraPictureSize != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureSize(cameraPictureSize.width, cameraPictureSize.height);
            camera.setParameters(parameters);
        }
    }

    private int getInternalCamType() {
        if (selectedCamType == CameraTypes.BACK)
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        else
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void releaseCamera() {
        // The camera block runs only while one is held, so a second call finds camera null and
        // skips the release.
        orientationManager.disable();
        preview.setVisibility(View.GONE);
        if (camera != null) {
            // The preview callback is cleared first so this object stops receiving frames, then
            // the preview stops and the camera is released and dropped.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            isCameraReleased = true;
            camera = null;
        }
    }

    @Override
    public FlashModes getFlashLightMode() {
        return toExternalFlashMode(camera.getParameters().getFlashMode());
    }

    private FlashModes toExternalFlashMode(String flashMode) {
        // Unlisted modes, such as torch, map to OFF. A null mode, which hasCameraFlashlight treats
        // as no flash, makes this String switch throw NullPointerException.
        switch (flashMode) {
            case Camera.Parameters.FLASH_MODE_ON:
                return FlashModes.ON;
            case Camera.Parameters.FLASH_MODE_OFF:
                return FlashModes.OFF;
            case Camera.Parameters.FLASH_MODE_AUTO:
                return FlashModes.AUTO;
        }
        return FlashModes.OFF;
    }

    private int findCamera(int camId) {
        // Stays -1 when no camera has the requested facing; saveIsFrontCameraExists tests for that
        // value.
        int cameraId = -1;
        // Search for the first camera with the requested facing
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == camId) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private String toInternalFlashMode(FlashModes mode) {
        switch (mode) {
            case ON:
                return Camera.Parameters.FLASH_MODE_ON;
            case OFF:
                return Camera.Parameters.FLASH_MODE_OFF;
            case AUTO:
                return Camera.Parameters.FLASH_MODE_AUTO;
            default:
                return Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            // An IOException is printed and swallowed, so surfaceCreated carries on and starts the
            // preview anyway.
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Camera.Size getPreviewSize(int maxHeigth, int maxWidth) {
        // Ratios are long side over short side, so the argument order does not matter; a 1080x1920
        // view gives 1.78.
        float desiredRatio = (float) Math.max(maxHeigth, maxWidth) / Math.min(maxHeigth, maxWidth);
        Camera.Size resultSize = null;

        Camera.Parameters params = camera.getParameters();
        float bestRatio = 0;
        for (Camera.Size cameraSize : params.getSupportedPreviewSizes()) {
            float sizeRatio = (float) Math.max(cameraSize.width, cameraSize.height) / Math.min(cameraSize.width, cameraSize.height);
            if (bestRatio == 0)
                bestRatio = sizeRatio;
            // The first size is always taken. A later size replaces it only if its long side fits
            // within the view's long side and its ratio is strictly closer. For a 1080x1920 view
            // and sizes 1280x960 (1.33), 1920x1080 (1.78) and 640x480 (1.33), the second wins
            // because 1920 <= 1920 and its ratio difference is 0.
            if (Math.max(maxHeigth, maxWidth) >= Math.max(cameraSize.width, cameraSize.height) && Math.abs(desiredRatio - sizeRatio) < Math.abs(desiredRatio - bestRatio)
                    || resultSize == null) {
                bestRatio = sizeRatio;
                resultSize = cameraSize;
            }
        }
        // Only reached when the camera lists no preview sizes, in which case the current preview
        // size is kept.
        if (resultSize == null)
            resultSize = params.getPreviewSize();
        params.setPreviewSize(resultSize.width, resultSize.height);
        camera.setParameters(params);
        return resultSize;
    }

    @Override
    public void correctDisplayOrientation() {
        // Skips the work while the camera is marked released, because setDisplayOrientation and
        // rotateCamera both use camera.
        if (isCameraReleased)
            return;
        camera.setDisplayOrientation(getRotation());
        rotateCamera();
    }

    private void startPreview() {
        camera.startPreview();
    }

    private void rotateCamera() {
        if (isCameraReleased)
            return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Looks up the selected camera's sensor orientation; info.facing then matches the selected
        // type and picks the branch below.
        Camera.getCameraInfo(findCamera(getInternalCamType()), info);
        Camera.Parameters parameters = camera.getParameters();
        int result;
        int rotation = getRotation();

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // Back camera: a sensor mounted at 90 with a rotation of 90 from getRotation gives (90
            // - 90 + 360) % 360 = 0.
            result = (info.orientation - rotation + 360) % 360;
        } else {  // front-facing
            // Front camera: with a sensor at 270 and a rotation of 0, (270 + 0) % 360 = 270, then
            // (360 - 270) % 360 = 90.
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        }

        // Sets the rotation recorded for the captured JPEG; the preview's orientation is set
        // separately by correctDisplayOrientation.
        parameters.setRotation(result);
        camera.setParameters(parameters);
    }

    @Override
    public int getRotation() {
        int rotation = 0;
        // The returned value serves both as the preview display orientation and as the input to
        // rotateCamera.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayRotation = display.getRotation();
        Log.d("getRotation", String.valueOf(displayRotation));
        // Display rotation 0 maps to 90, 90 maps to 0, and both 180 and 270 map to 180.
        switch (displayRotation) {
            case Surface.ROTATION_0:
                rotation = 90;
                break;
            case Surface.ROTATION_90:
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 180;
                break;
        }
        return rotation;
    }

    /**
     * Opens each camera in turn to record its supported picture sizes and current resolution. No
     * camera is left open afterwards. The front camera is probed only when a camera faces the
     * front.
     */
    @Override
    public void saveCameraParams() {
        saveCameraParams(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (saveIsFrontCameraExists())
            saveCameraParams(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private void saveCameraParams(int camId) {
        // A held camera is released first, since the probe opens a camera into the same field.
        if (camera != null) {
            camera.release();
            isCameraReleased = true;
        }

        camera = Camera.open(findCamera(camId));
        isCameraReleased = false;

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size currentSize = parameters.getPictureSize();
        // Stored as WIDTHxHEIGHT, the same text CamSpinnerManager stores when the user picks a
        // size.
        String resolution = currentSize.width + "x" + currentSize.height;
        List<CameraPictureSize> cameraPictureSizes = new ArrayList<>();
        for (Camera.Size size : supportedPictureSizes) {
            cameraPictureSizes.add(new CameraPictureSize(size.width, size.height));
        }

        if (camId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            propertiesManager.saveBackCameraSupportedPictureSizes(cameraPictureSizes);
            propertiesManager.saveBackCameraResolution(resolution);
        } else {
            propertiesManager.saveFrontCameraSupportedPictureSizes(cameraPictureSizes);
            propertiesManager.saveFrontCameraResolution(resolution);
        }

        // The probe camera is released before returning, so startCamera later opens its own.
        camera.release();
        isCameraReleased = true;
    }

    private boolean saveIsFrontCameraExists() {
        // The result is stored as well as returned.
        boolean isFrontCameraExists = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
        propertiesManager.saveIsFrontCameraExists(isFrontCameraExists);
        return isFrontCameraExists;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("method", "surfaceCreated");
        setPreviewDisplay(holder);

        Camera.Size size = getPreviewSize(preview.getHeight(), preview.getWidth());
        // heyghtRatio is the chosen size's width over its height, and widthRatio is the view's
        // width over its height. The view keeps one side and scales the other by the camera ratio.
        // For a 1080x1920 view and a 1920x1080 size, 1.78 > 0.56, so the width stays 1080 and the
        // height becomes 1080 * 1.78 = 1920.
        float heyghtRatio = (float) size.width / size.height;
        float widthRatio = (float) preview.getWidth() / preview.getHeight();
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        if (heyghtRatio <= widthRatio) {
            params.height = preview.getHeight();
            params.width = (int) (params.height / heyghtRatio);
        } else {
            params.width = preview.getWidth();
            params.height = (int) (params.width * heyghtRatio);
        }
        preview.setLayoutParams(params);

        if (surfaceCreatedListner != null)
            surfaceCreatedListner.onSurfaceCreated();

        // Cleared before the orientation step so that correctDisplayOrientation does not return
        // early; the preview then starts with display and picture rotation already set.
        isCameraReleased = false;
        correctDisplayOrientation();

        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The sound plays whenever autofocus finishes. Only a JPEG callback is passed, and it
        // arrives in onPictureTaken. The camera parameter shadows the field.
        if (playAudioListner != null)
            playAudioListner.playAudio();
        camera.takePicture(null, null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        boolean useExternalStorage = propertiesManager.getUseExternalStorage();
        paramsProvider.generatePath(useExternalStorage);
        WordFormsProvider wordFormsProvider = new WordFormsProvider(activity);
        List<BabyData> selectedBabies = paramsProvider.getSelectedBabies();
        // Builds the output path, collects the selected babies as an array, and hands the JPEG
        // bytes to BackgroundImageProcessor with mOrientation, marking the image as from the back
        // camera.
        new BackgroundImageProcessor(propertiesManager, activity, wordFormsProvider, true)
                .saveQuick(mOrientation, CameraTypes.BACK, selectedBabies.toArray(new BabyData[selectedBabies.size()]),
                        paramsProvider.generatePath(useExternalStorage),
                        paramsProvider.getPathForOriginal(),
                        data, false, false);
        if (pictureTakeFinishedListner != null)
            pictureTakeFinishedListner.onPictureTakeFinished();
        // The preview stops after a picture is taken, so it is restarted for the next shot.
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    public void setSelectedCamType(CameraTypes selectedCamType) {
        // Any value other than BACK selects FRONT.
        if (selectedCamType == CameraTypes.BACK)
            this.selectedCamType = CameraTypes.BACK;
        else
            this.selectedCamType = CameraTypes.FRONT;
    }

    @Override
    public CameraTypes getSelectedCamType() {
        // Derived from getInternalCamType, so the result is always BACK or FRONT.
        if (getInternalCamType() == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return CameraTypes.FRONT;
        else
            return CameraTypes.BACK;
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // mOrientation is the angle sent with saved pictures. Portrait is 90 for the back camera
        // and 270 for the front, reversed portrait swaps them, and the landscape values are the
        // same for both cameras.
        switch (screenOrientation) {
            case PORTRAIT:
                if (selectedCamType == CameraTypes.FRONT)
                    mOrientation = 270;
                else
                    mOrientation = 90;
                break;
            case REVERSED_LANDSCAPE:
                mOrientation = 180;
                break;
            case LANDSCAPE:
                mOrientation = 0;
                break;
            case REVERSED_PORTRAIT:
                if (selectedCamType == CameraTypes.FRONT)
                    mOrientation = 90;
                else
                    mOrientation = 270;
                break;
        }
        int previousOrientationUI = mOrientationUI;
        // Control angles depend only on screen orientation, not camera type; the old and new
        // angles let the animator rotate from one to the other.
        switch (screenOrientation) {
            case PORTRAIT:
                mOrientationUI = 0;
                break;
            case REVERSED_LANDSCAPE:
                mOrientationUI = 90;
                break;
            case LANDSCAPE:
                mOrientationUI = 270;
                break;
            case REVERSED_PORTRAIT:
                mOrientationUI = 180;
                break;
        }
        uiControlsAnimator.rotateControls(previousOrientationUI, mOrientationUI);
    }
}
