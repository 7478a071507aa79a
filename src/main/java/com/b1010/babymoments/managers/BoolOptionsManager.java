/*
 * Binds one boolean setting to a checkbox row: init shows the label text and the current value,
 * and each later toggle records the new value and passes it to the ICommand.
 */
package com.b1010.babymoments.managers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.b1010.babymoments.adapters.SettingsListAdapter;
import com.b1010.babymoments.helpers.ICommand;

public class BoolOptionsManager implements IControlManager, CheckBox.OnCheckedChangeListener {
    private ICommand command;
    private int checkBoxId;
    private int textViewId;
    private String paramName;
    private boolean value;

    public BoolOptionsManager(int checkBoxId, boolean value, int textViewId, String paramName, ICommand command) {
        this.checkBoxId = checkBoxId;
        this.value = value;
        this.textViewId = textViewId;
        this.paramName = paramName;
        this.command = command;
    }

    @Override
    public void init(SettingsListAdapter adapter, View root) {
        TextView textView = (TextView) root.findViewById(textViewId);
        textView.setText(paramName);
        CheckBox checkBox = (CheckBox) root.findViewById(checkBoxId);
        checkBox.setChecked(value);
        // The listener is attached after setChecked, so showing the initial value does not run the
        // command.
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // value is kept so that a later init call shows the latest state rather than the
        // constructor's.
        value = isChecked;
        command.execute(isChecked);
    }
}
