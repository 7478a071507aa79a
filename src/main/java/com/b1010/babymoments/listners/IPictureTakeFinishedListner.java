/*
 * Callback run after a captured picture has been handed off for saving.
 */
package com.b1010.babymoments.listners;

public interface IPictureTakeFinishedListner {
    void onPictureTakeFinished();
}
