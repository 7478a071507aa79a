/*
 * Dialog for entering a baby's name and birthday. Before it is shown, the caller supplies the
 * BabyData to edit, or null for an empty name and the current date, plus a BabyDataEventListner.
 * Save passes the original BabyData, the typed name and the picked date to that listener, and both
 * buttons close the dialog. getDatePicker also swaps the selection dividers of the date spinners
 * for a solid colour through reflection.
 */
package com.b1010.babymoments.fragments;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.b1010.babymoments.R;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.helpers.Helper;
import com.b1010.babymoments.listners.BabyDataEventListner;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DataPickerFragment extends DialogFragment implements View.OnClickListener {

    private Button buttonSave;
    private Button buttonCancel;
    private DatePicker datePicker;
    private BabyData babyData;
    private EditText nameEdit;
    private BabyDataEventListner babyDataEventListner;

    public DataPickerFragment() {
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
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No title bar is drawn under STYLE_NO_TITLE, so textViewTitle in the layout carries the
        // heading.
        getDialog().setTitle(R.string.set_baby_data);

        View rootView = inflater.inflate(R.layout.baby_data, null);
        TextView textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.set_baby_data);
        buttonSave = (Button) rootView.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);

        buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
        nameEdit = (EditText) rootView.findViewById(R.id.nameEdit);
        nameEdit.setText(babyData != null ? babyData.getName() : "");

        // Use the baby's birthday, or the current date for a new baby
        Calendar cal = Calendar.getInstance();
        // With null babyData the calendar keeps its current time; otherwise the birthday must be
        // non-null, since setTime dereferences it.
        cal.setTime(babyData != null ? babyData.getBirthday() : cal.getTime());
        // Assigns datePicker, so it has to come before updateDate; no maximum date is set, so
        // future dates stay selectable.
        getDatePicker(rootView);
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return rootView;
    }

    private void getDatePicker(View rootView) {
        //init spinner
        datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);
        try {
            // Relies on the picker's inner layout being two nested LinearLayouts holding only
            // NumberPickers; a mismatch throws inside the outer try and is ignored, leaving the
            // stock dividers.
            LinearLayout ll = (LinearLayout) ((LinearLayout) datePicker.getChildAt(0)).getChildAt(0);
            for (int j = 0; j < ll.getChildCount(); j++) {
                NumberPicker mNumberPicker = (NumberPicker) ll.getChildAt(j);
                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field pf : pickerFields) {
                    // Only the field named mSelectionDivider is replaced; break ends the scan once
                    // it is found, whether or not the set succeeded.
                    if (pf.getName().equals("mSelectionDivider")) {
                        pf.setAccessible(true);
                        try {
                            // getColor throws Resources.NotFoundException if the colour is
                            // missing; it is caught and printed, and the picker keeps its divider.
                            pf.set(mNumberPicker, new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        if (view == buttonSave) {
            // getMonth is zero-based, so a fourth-month pick reaches Helper.getDate as 3; babyData
            // is passed as given, null for a new baby.
            babyDataEventListner.onBabySavePressed(babyData, nameEdit.getText().toString(), Helper.getDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));

        }
        this.dismiss();
    }
}
