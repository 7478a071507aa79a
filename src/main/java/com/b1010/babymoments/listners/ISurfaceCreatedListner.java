/*
 * Callback run once the camera preview surface has been created and sized.
 */
package com.b1010.babymoments.listners;

public interface ISurfaceCreatedListner {
    void onSurfaceCreated();
}
