/*
 * Shows a dialog for entering a promo code. OK passes the typed text to
 * PromoHelper.validatePromoCode with two callbacks: on success, the code is saved and the dialog
 * closes; on failure, a long toast appears and the dialog stays open for another try. Cancel
 * closes the dialog without checking anything.
 */
package com.b1010.babymoments.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.b1010.babymoments.R;
import com.b1010.babymoments.helpers.PromoHelper;

public class InputPromoFragment extends DialogFragment implements View.OnClickListener {

    private Button buttonOk;
    private Button buttonCancel;
    private EditText promoCodeEditText;
    private PromoHelper promoHelper;

    /**
     * Must be set before the user presses OK, because onClick calls the helper directly.
     */
    public void setPromoHelper(PromoHelper promoHelper) {
        this.promoHelper = promoHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.input_promo, null);
        buttonOk = (Button) v.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);
        buttonCancel = (Button) v.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);

        promoCodeEditText = (EditText) v.findViewById(R.id.promoCodeTextEdit);
        return v;

    }

    @Override
    public void onClick(final View v) {
        if (v == buttonOk) {
            // The code is read once into a final local, so the success callback saves exactly the
            // text that was validated.
            final String promoCode = String.valueOf(promoCodeEditText.getText());
            promoHelper.validatePromoCode(
                    promoCode,
                    new Runnable() {
                        @Override
                        public void run() {
                            promoHelper.savePromoCode(promoCode);
                            InputPromoFragment.this.dismiss();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // The activity is looked up when the failure callback runs, not when
                            // OK is pressed.
                            Activity activity = InputPromoFragment.this.getActivity();
                            Toast.makeText(
                                    activity,
                                    activity.getString(R.string.promo_code_not_valid),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

        } else if (v == buttonCancel)
        {
            this.dismiss();
        }


    }
}
