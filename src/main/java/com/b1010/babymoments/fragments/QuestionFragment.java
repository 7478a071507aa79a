/*
 * Builds an AlertDialog with the stored message, a "do not show again" checkbox, and Yes and No
 * buttons. Each of these reports to the one QuestionEventListner.
 */
package com.b1010.babymoments.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.b1010.babymoments.R;
import com.b1010.babymoments.listners.QuestionEventListner;

/**
 * A yes/no question with a "don't show again" checkbox. setText and setEventListner must be
 * called before show.
 */
public class QuestionFragment extends DialogFragment {

    private String text;
    /**
     * Receives every checkbox change and both button presses. Each handler calls it directly, so
     * it must be set before the dialog is used.
     */
    private QuestionEventListner eventListner;

    public void setText(String text) {
        this.text = text;
    }

    public void setEventListner(QuestionEventListner eventListner) {
        this.eventListner = eventListner;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new, unchecked checkbox is made each time the dialog is built.
        CheckBox doNotShowCheckBox = new CheckBox(getActivity());
        doNotShowCheckBox.setText(R.string.do_not_show_again);
        doNotShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Called on every toggle, both checking and unchecking, with the new state.
                eventListner.onDoNotShowChanged(isChecked);
            }
        });
        // The dialog's buttons close it after their listener runs.
        return new AlertDialog.Builder(getActivity())
                .setMessage(text)
                .setView(doNotShowCheckBox)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes and No report separately; the checkbox state is not passed with
                        // them.
                        eventListner.onYesPressed();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventListner.onNoPressed();
                    }
                })
                .create();
    }
}
