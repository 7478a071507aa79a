/*
 * Callback contract for restarting a fragment with a given CameraTypes value.
 */
package com.b1010.babymoments;

import com.b1010.babymoments.data.CameraTypes;

public interface IFragmentRestarter {
    public void restartFragment(CameraTypes cameraTypes);
}
