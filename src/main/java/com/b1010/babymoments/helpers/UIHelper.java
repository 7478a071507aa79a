/*
 * Static helpers that update views after a capture and handle the sound and settings buttons.
 * After a shot, the captured file is registered with the media store, shown as a circular
 * thumbnail rotated by its EXIF orientation, and both preview buttons are revealed. The sound
 * toggle saves the new mode through PropertiesManager before updating the button's drawable.
 * rotateShotButton keeps spinning the shot button for as long as it stays disabled.
 */
package com.b1010.babymoments.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.b1010.babymoments.R;
import com.b1010.babymoments.data.SoundModes;
import com.b1010.babymoments.managers.PropertiesManager;

import java.io.File;

public class UIHelper {
    /**
     * Decodes the file at the button's layout width. setBackground exists only from API 16 (Jelly
     * Bean), so older devices use setBackgroundDrawable.
     */
    public static void afterShotCallback(View photoPreviewButton, Activity activity, View videoPreviewButton, String fileName){
        Helper.refreshMedia(fileName, activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            photoPreviewButton.setBackground(BitmapHelper.decodeFileToScaledDrowableCircle(activity, new File(fileName), photoPreviewButton.getLayoutParams().width));
        else
            photoPreviewButton.setBackgroundDrawable(BitmapHelper.decodeFileToScaledDrowableCircle(activity, new File(fileName), photoPreviewButton.getLayoutParams().width));

        // The thumbnail view is rotated to match the image's stored EXIF orientation instead of
        // rotating the bitmap pixels.
        photoPreviewButton.setRotation(ExifInterfaceHelper.getOrientation(fileName));

        AnimationHelper.show(activity, photoPreviewButton);
        AnimationHelper.show(activity, videoPreviewButton);
        photoPreviewButton.setVisibility(View.VISIBLE);
        videoPreviewButton.setVisibility(View.VISIBLE);
        // Asks for a garbage collection once the decoded thumbnail has replaced the previous one.
        System.gc();
    }

    /**
     * Takes an already decoded bitmap instead of reading the file. It does nothing at all for a
     * null fileName, and it calls setBackground with no version check, so it needs API 16 or
     * later.
     */
    public static void afterShotCallback(View photoPreviewButton, Activity activity, View videoPreviewButton, String fileName, Bitmap bitmap){
        if (fileName == null) return;
        Helper.refreshMedia(fileName, activity);


        photoPreviewButton.setBackground(BitmapHelper.decodeFileToScaledDrowableCircle(activity, bitmap));
        photoPreviewButton.setRotation(ExifInterfaceHelper.getOrientation(fileName));

        AnimationHelper.show(activity, photoPreviewButton);
        AnimationHelper.show(activity, videoPreviewButton);
        photoPreviewButton.setVisibility(View.VISIBLE);
        videoPreviewButton.setVisibility(View.VISIBLE);
        System.gc();
    }

    /**
     * The runnable calls this method again while the button is disabled, so the spin repeats.
     * After the button is enabled, the rotation already in progress is the last one.
     */
    public static void rotateShotButton(final Activity activity, final Button btnShot) {
        AnimationHelper.rotateCounterclockwise(activity, btnShot, new Runnable() {
            @Override
            public void run() {
                if (!btnShot.isEnabled()) {
                    rotateShotButton(activity, btnShot);
                }
            }
        });

    }

    /**
     * OFF becomes ON and any other mode becomes OFF. Example: ON saves and returns OFF. If saving
     * throws, OFF is returned even though the stored value may not have changed.
     */
    public static SoundModes soundModeChange(SoundModes mode, PropertiesManager propertiesManager) {
        try {
            SoundModes newMode = mode == SoundModes.OFF ? SoundModes.ON : SoundModes.OFF;
            propertiesManager.saveSoundState(newMode);
            return newMode;
        } catch (Exception e) {
            e.printStackTrace();
            return SoundModes.OFF;
        }
    }

    /**
     * mode must not be null, because equals is called on it.
     */
    public static void setSoundButtonImage(SoundModes mode, View btnSound) {
        Log.d("soundMode button", String.valueOf(mode.equals(SoundModes.OFF)));
        if (mode.equals(SoundModes.OFF)) {
            Log.d("soundMode button", "volume_off");
            btnSound.setBackgroundResource(R.drawable.volume_off);
        } else {
            Log.d("soundMode button", "high_volume");

            btnSound.setBackgroundResource(R.drawable.high_volume);
        }
    }

    /**
     * The new mode is saved first, then the spin starts and the drawable is set, so the icon
     * always shows the returned mode.
     */
    public static SoundModes changeSoundMode(SoundModes soundMode, PropertiesManager propertiesManager, Activity activity, View btnSound) {
        SoundModes newSoundMode = soundModeChange(soundMode, propertiesManager);
        AnimationHelper.rotate(activity, btnSound);
        setSoundButtonImage(newSoundMode, btnSound);
        return newSoundMode;
    }

    /**
     * The settings screen is opened from the runnable handed to AnimationHelper.rotate, not
     * directly.
     */
    public static void openSettings(final Activity activity, View settingsButton) {
        AnimationHelper.rotate(activity, settingsButton, new Runnable() {
            @Override
            public void run() {
                Helper.openSettingsActivity(activity);
            }
        });
    }
}
