/*
 * Carries one video's id, file name, frame size, and audio and video bit rates as a plain holder.
 * Each setter stores its argument as given, with no range or null checks.
 */
package com.b1010.babymoments.data;

/**
 * One row of the videoToProcess table.
 */
public class VideoFileInfo {
    private long id;
    private String fileName;
    private int width;
    private int height;
    private int videoBitRate;
    private int audioBitRate;

    public void setId(long id) {
        this.id = id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }
}
