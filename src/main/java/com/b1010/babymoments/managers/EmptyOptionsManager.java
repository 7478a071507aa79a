/*
 * Control manager for settings rows with nothing to bind; init leaves the view as it is.
 */
package com.b1010.babymoments.managers;

import android.view.View;

import com.b1010.babymoments.adapters.SettingsListAdapter;

public class EmptyOptionsManager implements IControlManager {
    @Override
    public void init(SettingsListAdapter adapter, View root) {
        // do nothing
    }
}
