/*
 * Callbacks for a yes or no answer and for changes to a do-not-show checkbox.
 */
package com.b1010.babymoments.listners;

public interface QuestionEventListner {
    void onYesPressed();

    void onNoPressed();

    void onDoNotShowChanged(boolean isChecked);
}
