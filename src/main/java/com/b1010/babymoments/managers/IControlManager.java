package com.b1010.babymoments.managers;

import android.view.View;

import com.b1010.babymoments.adapters.SettingsListAdapter;

/**
 * Shared setup step for settings controls. Each manager looks up its own widget by id in the given
 * view.
 */
public interface IControlManager {
		/**
		 * Initializes the control from the given view.
		 * @param settingsListAdapter adapter to notify when the setting changes
		 * @param v view holding the control
		 */
		public void init(SettingsListAdapter settingsListAdapter, View v);
	}
