/*
 * Declares the camera operations the app calls: starting a camera at a chosen picture size and
 * releasing it, taking a picture, switching camera type, reading and setting the flash mode,
 * saving parameters and handling rotation.
 */
package com.b1010.babymoments.managers;

import com.b1010.babymoments.data.CameraPictureSize;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.data.FlashModes;

public interface ICameraManager {
	public FlashModes getFlashLightMode();

	public boolean hasCameraFlashlight();

	public void takePicture();

	public void setFlashLightMode(FlashModes camModeStr);

	public boolean hasFacingCamera();

	public void saveCameraParams();

	public void setSelectedCamType(CameraTypes selectedCamType);

	public CameraTypes getSelectedCamType();

	public void releaseCamera();

	public void startCamera(CameraPictureSize selectedPictureSize);

	int getRotation();

	void correctDisplayOrientation();
}
