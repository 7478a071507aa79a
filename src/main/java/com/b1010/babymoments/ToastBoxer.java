/*
 * Mutable holder that lets several callers share and replace one Toast reference.
 */
package com.b1010.babymoments;

import android.widget.Toast;

/**
 * Toast对象盒子
 */


public class ToastBoxer {
    public Toast toast = null;
}
