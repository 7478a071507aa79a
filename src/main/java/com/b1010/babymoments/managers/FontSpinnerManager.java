/*
 * Fills a spinner with the file names found in the app's "fonts" assets folder, preselects the
 * stored font and saves each new pick through PropertiesManager, keyed by isFontFoto. init builds
 * the list and hands it, with the sample text, to FontListAdapter. It then registers itself as the
 * selection listener, and each pick is read from the selected row view's tag.
 */
package com.b1010.babymoments.managers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.b1010.babymoments.adapters.FontListAdapter;
import com.b1010.babymoments.adapters.SettingsListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontSpinnerManager implements AdapterView.OnItemSelectedListener, IControlManager {
	
	private Spinner spinner;
	private int id;
	private FontListAdapter adapter;
	private Activity activity;
	private String selectedFont;
	private final PropertiesManager propertiesManager;
	private String text;
	private boolean isFontFoto;
	private SettingsListAdapter settingsListAdapter;

	public FontSpinnerManager(Activity activity, int id, PropertiesManager propertiesManager, String selectedFont, String text, boolean isFontFoto) {
		super();
		this.activity = activity;
		this.id = id;
		this.propertiesManager = propertiesManager;
		this.selectedFont = selectedFont;
		this.text = text;
		this.isFontFoto = isFontFoto;
	}

	@Override
	public void init(SettingsListAdapter settingsListAdapter, View v ) {
		this.settingsListAdapter = settingsListAdapter;
		spinner = (Spinner) v.findViewById(id);
		
		//init fonts list
		List<String> enumeration = new ArrayList<String>();
		// Stays 0, the first entry, when no name matches; e.g. names "a.ttf" and "b.ttf" with
		// selectedFont "b.ttf" give position 1.
		int selectedItemPosition = 0;
		try {
			String[] list = activity.getResources().getAssets().list("fonts");
			if (list.length > 0) {
				// Every name is added, so i is also that name's position in the spinner list.
				for(int i =0, j = list.length; i<j; i++){
					enumeration.add(list[i]);
					//set item position
					if(list[i].equals(selectedFont)){
						selectedItemPosition = i;
					}
				}
			 }
		} catch (IOException e) {			}
		
		Log.d("selectedItemPosition", String.valueOf(selectedItemPosition));	
		adapter = new FontListAdapter(activity, text, enumeration);
		spinner.setAdapter(adapter);
		
		spinner.setSelection(selectedItemPosition);
		
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {

		String tag = (String) view.getTag();
		// A row with no tag is ignored, so the saved font and selectedFont stay unchanged.
		if(tag!=null){
			propertiesManager.saveSelectedFont(tag, isFontFoto);
			selectedFont = tag;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {		
	}
}
