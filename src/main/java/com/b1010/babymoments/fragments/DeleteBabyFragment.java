/*
 * Confirmation dialog for deleting a baby: the caller sets the BabyData and a BabyDataEventListner
 * before showing it, Delete reports that BabyData to the listener's onBabyDeletePressed, and
 * either button closes the dialog.
 */
package com.b1010.babymoments.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.b1010.babymoments.R;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.listners.BabyDataEventListner;

public class DeleteBabyFragment extends DialogFragment implements View.OnClickListener {

    private Button buttonDelete;
    private Button buttonCancel;
    private BabyData babyData;
    private BabyDataEventListner babyDataEventListner;

    public DeleteBabyFragment() {
        // Empty constructor required for DialogFragment
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public void setBabyDataEventListner(BabyDataEventListner babyDataEventListner) {
        this.babyDataEventListner = babyDataEventListner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies DialogTheme; setStyle only takes effect when called
        // before the dialog is created, as here in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.delete_baby, null);

        buttonDelete = (Button) rootView.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(this);

        buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view == buttonDelete) {
            // babyDataEventListner must be set by now or this throws NullPointerException;
            // babyData is passed as set, even if null.
            babyDataEventListner.onBabyDeletePressed(babyData);

        }
        // Runs for Cancel as well, which does nothing else.
        this.dismiss();
    }
}
