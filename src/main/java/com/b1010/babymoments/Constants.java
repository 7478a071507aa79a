/*
 * Holds shared constants: a set of string keys, each with a value equal to its own field name,
 * plus one integer request code of 10. All are public static final, so callers read them without
 * an instance.
 */
package com.b1010.babymoments;

public class Constants {
    public final static String outputFileName = "outputFileName";
    public final static String filename = "filename";
    public final static String videoFrameHeight = "videoFrameHeight";
    public final static String videoFrameWidth = "videoFrameWidth";
    public final static String audioBitRate = "audioBitRate";
    public final static String videoBitRate = "videoBitRate";
    public final static String pendingIntent = "pendingIntent";
    public final static String using_camera2 = "using_camera2";
    public final static String selectedBabies = "selectedBabies";
    public final static String selectedCamType = "selectedCamType";
    public final static String imageVideoRotation = "imageVideoRotation";
    public final static int babyMomentsServiceRequestCode = 10;
}
