package com.b1010.babymoments.fragments;

import android.app.Fragment;

/**
 * Makes the fragment for drawer items 1-3, matching the titles Settings2Activity.onSectionAttached
 * sets.
 */
public class SettingsFragmentFactory {
    public static Fragment getFragment(int menuitemId) {
        switch (menuitemId) {
            case 1:
                return new BabiesFragment();
            case 2:
                return new FontSettingsFragment();
            default:
                return new AppSettingsFragment();
        }
    }
}
