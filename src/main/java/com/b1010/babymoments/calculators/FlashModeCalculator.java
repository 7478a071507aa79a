/*
 * Cycles the flash mode from AUTO to ON to OFF and back to AUTO. Any mode other than AUTO or ON
 * yields AUTO, and the argument must not be null.
 */
package com.b1010.babymoments.calculators;

import com.b1010.babymoments.data.FlashModes;

public class FlashModeCalculator {
    public static FlashModes getNewFlashLightMode(FlashModes actualFlashMode){
        FlashModes flashMode;

        if(actualFlashMode.equals(FlashModes.AUTO)){
            flashMode = FlashModes.ON;
        } else if(actualFlashMode.equals(FlashModes.ON)){
            flashMode = FlashModes.OFF;
        } else {
            flashMode = FlashModes.AUTO;
        }

        return flashMode;
    }
}
