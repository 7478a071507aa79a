/*
 * Holds a picture's width and height; the empty constructor leaves both at zero.
 */
package com.b1010.babymoments.data;

public class CameraPictureSize {
    public int width;
    public int height;

    public CameraPictureSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    public CameraPictureSize(){}
}
