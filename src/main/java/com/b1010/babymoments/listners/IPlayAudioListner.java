/*
 * Callback that plays a sound just before a picture is captured.
 */
package com.b1010.babymoments.listners;

public interface IPlayAudioListner {
    void playAudio();
}
