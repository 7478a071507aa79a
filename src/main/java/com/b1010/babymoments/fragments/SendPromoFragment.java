/*
 * Shows the user's promo code inside the promo_code string. Share and Close report through
 * QuestionEventListner, reusing its yes and no callbacks.
 */
package com.b1010.babymoments.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.b1010.babymoments.R;
import com.b1010.babymoments.listners.QuestionEventListner;

/**
 * Shows the user's promo code with Share and Close. setPromoCode and setEventListner must be
 * called before show.
 */
public class SendPromoFragment extends DialogFragment {

    private String promoCode;
    private QuestionEventListner eventListner;

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setEventListner(QuestionEventListner eventListner) {
        this.eventListner = eventListner;
    }

    /**
     * promo_code is used as a String.format pattern, and promoCode fills its placeholder.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog's buttons close it after their listener runs.
        return new AlertDialog.Builder(getActivity())
                .setMessage(String.format(getString(R.string.promo_code), promoCode))
                .setPositiveButton(R.string.btn_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Share is reported as onYesPressed.
                        eventListner.onYesPressed();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close is reported as onNoPressed.
                        eventListner.onNoPressed();
                    }
                })
                .create();
    }
}
