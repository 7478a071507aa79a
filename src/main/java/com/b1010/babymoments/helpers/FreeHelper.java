/*
 * Reports whether the app runs as the free edition; the answer is fixed at true.
 */
package com.b1010.babymoments.helpers;

import android.util.Log;

public class FreeHelper {
    public static boolean isFree() {
        Log.d("isFree", "com.b1010.babymoments.free");
        Log.d("isFree", String.valueOf(true));
        return true;
    }
}
