package com.b1010.babymoments;

/**
 * A constant false lets every `if (LOG)` block compile away.
 */
public class MyDebug 
{
    /** Enables debug logging. */
    public final static boolean LOG = false;
}
