/*
 * Drives one seek-bar row of the settings list: init puts the stored maximum, current value and
 * label on the row's views and registers itself as listener. Each progress change then updates the
 * held value and passes it to the command, which carries the change on.
 */
package com.b1010.babymoments.managers;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.b1010.babymoments.R;
import com.b1010.babymoments.adapters.SettingsListAdapter;
import com.b1010.babymoments.helpers.ICommand;

public class SeekOptionManager implements IControlManager, SeekBar.OnSeekBarChangeListener {
    private int maxValue;
    private String paramName;
    private int value;
    private ICommand command;
    private final PropertiesManager propertiesManager;

    public SeekOptionManager(PropertiesManager propertiesManager, int value, int maxValue, String paramName, ICommand command){
        this.propertiesManager = propertiesManager;
        this.value = value;
        this.maxValue = maxValue;
        this.paramName = paramName;
        this.command = command;
    }

    @Override
    public void init(SettingsListAdapter adapter, View view) {
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.valueSeekBar);
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
        // The listener is attached after setProgress, so setting the starting value in init does
        // not run the command.
        seekBar.setOnSeekBarChangeListener(this);
        TextView textView = (TextView) view.findViewById(R.id.paramNameTextView);
        textView.setText(paramName);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // values below 1 are clamped to 1
        if(progress < 1) {
            progress = 1;
        }
        // fromUser is not checked, so any progress change, by touch or by code, runs the command
        // with the new value.
        value = progress;
        command.execute(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
