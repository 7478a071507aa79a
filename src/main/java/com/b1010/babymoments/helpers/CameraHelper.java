/*
 * Opens each available camera once to record its current picture size and its supported picture
 * sizes in PropertiesManager. The back camera is probed on every call. The front camera is probed
 * only when findCamera locates one, and whether it exists is stored as well.
 */
package com.b1010.babymoments.helpers;

import android.hardware.Camera;

import com.b1010.babymoments.data.CameraPictureSize;
import com.b1010.babymoments.managers.PropertiesManager;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper {
    /**
     * Сохраняет размер и поддерживаемые разрешения камер.
     *
     */
    public static void saveCameraParams(PropertiesManager propertiesManager)
    {
        saveCameraParams(Camera.CameraInfo.CAMERA_FACING_BACK, propertiesManager);
        // The front camera is probed only when one exists; that result is also what gets stored.
        if (saveIsFrontCameraExists(propertiesManager)) {
            saveCameraParams(Camera.CameraInfo.CAMERA_FACING_FRONT, propertiesManager);
        }
    }
    /**
     * cameraId here is a facing constant, not a camera index; findCamera turns it into the first
     * matching index. Any facing other than back is stored under the front-camera keys.
     */
    private static void saveCameraParams(int cameraId, PropertiesManager propertiesManager)
    {
        Camera camera = Camera.open(findCamera(cameraId));
        Camera.Parameters cameraParams = camera.getParameters();
        List<Camera.Size> supportedPictureSizes = cameraParams.getSupportedPictureSizes();

        Camera.Size pictureSize = cameraParams.getPictureSize();
        // Stored as width, x, height; for example, 1920 and 1080 become 1920x1080.
        String savedResolution = pictureSize.width + "x" + pictureSize.height;

        List<CameraPictureSize> pictureSizes = new ArrayList<>();
        for (Camera.Size supportedPictureSize : supportedPictureSizes) {
            pictureSizes.add(new CameraPictureSize(supportedPictureSize.width, supportedPictureSize.height));
        }

        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            propertiesManager.saveBackCameraSupportedPictureSizes(pictureSizes);
            propertiesManager.saveBackCameraResolution(savedResolution);
        } else {
            propertiesManager.saveFrontCameraSupportedPictureSizes(pictureSizes);
            propertiesManager.saveFrontCameraResolution(savedResolution);
        }
        // Released once the values are stored, so the camera is free for other users.
        camera.release();
    }

    private static boolean saveIsFrontCameraExists(PropertiesManager propertiesManager) {
        boolean isExists = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
        propertiesManager.saveIsFrontCameraExists(isExists);
        return isExists;
    }

    /**
     * Returns the index of the first camera whose facing equals cameraPos, or -1 when there is
     * none.
     */
    private static int findCamera(int cameraPos) {

        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {

            Camera.CameraInfo info = new Camera.CameraInfo();

            Camera.getCameraInfo(i, info);

            if (info.facing == cameraPos) {

                return i;
            }
        }

        return -1;
    }

}
