/*
 * Binds one settings-list colour button to a stored font colour. init finds the button, paints its
 * background with the starting colour and registers itself for clicks. A click opens a colour
 * picker, and the chosen colour is saved through PropertiesManager before the list adapter is told
 * to redraw. Every save and read passes isFontFoto, so each instance works on one of two font
 * setting sets. init must run before onClick, because it sets the adapter that the picker callback
 * uses.
 */
package com.b1010.babymoments.managers;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.b1010.babymoments.ColorPickerDialog;
import com.b1010.babymoments.adapters.SettingsListAdapter;

public class FontColorOptionsManager implements IControlManager, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private Activity activity;
	private int colorButtonId;
	private Button colorButton;
	private int fontColor;
	private final PropertiesManager propertiesManager;
	private boolean isFontFoto;

	private SettingsListAdapter settingsListAdapter;
	
	public FontColorOptionsManager(Activity activity, int colorButtonId, PropertiesManager propertiesManager, int fontColor, boolean isFontFoto) {
		super();
		this.activity = activity;
		this.colorButtonId = colorButtonId;
		this.propertiesManager = propertiesManager;
		this.fontColor = fontColor;
		this.isFontFoto = isFontFoto;
	}
	
	@Override
	public void init(SettingsListAdapter settingsListAdapter, View v) {
		this.settingsListAdapter = settingsListAdapter;
		colorButton = (Button) v.findViewById(colorButtonId);
		initColorButton();
		
	}

	private void initColorButton() {
		// The cast needs the button's background to be a GradientDrawable; any other drawable
		// throws a ClassCastException here.
		GradientDrawable bgShape = (GradientDrawable)colorButton.getBackground();
		bgShape.setColor(fontColor);
		colorButton.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Stores the checked state as the bold flag for the same font set that isFontFoto selects.
		propertiesManager.saveFontIsBold(isChecked, isFontFoto);
	}

	@Override
	public void onClick(View v) {
		//if thats a color button
		// The picker opens on the saved colour, not the fontColor field.
		int savedColor = propertiesManager.getFontColor(isFontFoto);
		
		// The screen size in pixels is read here and handed to the picker dialog.
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		new ColorPickerDialog(activity, new ColorPickerDialog.OnColorChangedListener() {
			public void colorChanged(int color) {
				propertiesManager.saveFontColor(color, isFontFoto);
				fontColor = color;
				settingsListAdapter.notifyDataSetChanged();
			}
		}, savedColor, size).show();
	}
}
