/*
 * Holds one namespaced action string that callers use to tag photo-taking intents.
 */
package com.b1010.babymoments;

/**
 *  一个Intent.action，用于照相。
 */


public class TakePhoto {
    public static final String TAKE_PHOTO = "com.b1010.babymoments.TAKE_PHOTO";
}
