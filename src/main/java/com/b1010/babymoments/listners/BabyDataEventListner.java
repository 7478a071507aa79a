/*
 * Callback pair that baby dialogs use to report either a save, with the new name and date, or a
 * delete.
 */
package com.b1010.babymoments.listners;

import com.b1010.babymoments.data.BabyData;

import java.util.Date;

public interface BabyDataEventListner {
    void onBabySavePressed(BabyData changingBaby, String name, Date date);
    void onBabyDeletePressed(BabyData changingBaby);
}
