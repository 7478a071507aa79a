package com.b1010.babymoments.managers;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's degrees into one of four screen orientations and tells the listener only when
 * that orientation changes.
 */
public class OrientationManager extends OrientationEventListener {

    public enum ScreenOrientation {
        PORTRAIT, REVERSED_PORTRAIT, LANDSCAPE, REVERSED_LANDSCAPE
    }

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation screenOrientation);
    }

    private ScreenOrientation screenOrientation;
    private OrientationListener listener;

    public OrientationManager(Context context, int sensorRate, OrientationListener listener) {
        super(context, sensorRate);
        this.listener = listener;
    }

    /** Forgets the last orientation, so the first reading after enable is passed on. */
    @Override
    public void disable() {
        super.disable();
        screenOrientation = null;
    }

    /**
     * 315-45 is portrait, 45-135 reversed landscape, 135-225 reversed portrait and 225-315
     * landscape. A flat device (ORIENTATION_UNKNOWN) keeps the last value.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN)
            return;
        ScreenOrientation newOrientation;
        if (orientation >= 315 || orientation < 45)
            newOrientation = ScreenOrientation.PORTRAIT;
        else if (orientation < 135)
            newOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
        else if (orientation < 225)
            newOrientation = ScreenOrientation.REVERSED_PORTRAIT;
        else
            newOrientation = ScreenOrientation.LANDSCAPE;
        if (newOrientation != screenOrientation) {
            screenOrientation = newOrientation;
            listener.onOrientationChange(screenOrientation);
        }
    }
}
