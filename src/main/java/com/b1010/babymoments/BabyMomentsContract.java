/*
 * Names a database table, videoToProcess, and its columns for a source file name, frame width and
 * height, and video and audio bit rates; implementing BaseColumns adds the standard _ID and _COUNT
 * names.
 */
package com.b1010.babymoments;

import android.provider.BaseColumns;

public final class BabyMomentsContract {
    public BabyMomentsContract() {}

    /* Inner class that defines the table contents */
    public static abstract class VideoToProcessTable implements BaseColumns {
        public static final String TABLE_NAME = "videoToProcess";
        public static final String COLUMN_NAME_FILE_NAME = "filename";
        public static final String COLUMN_NAME_VIDEO_FRAME_WIDTH = "videoFrameWidth";
        public static final String COLUMN_NAME_VIDEO_FRAME_HEIGHT = "videoFrameHeight";
        public static final String COLUMN_NAME_VIDEO_BIT_RATE = "videoBitRate";
        public static final String COLUMN_NAME_AUDIO_BIT_RATE = "audioBitRate";
 
    }
}
