package com.b1010.babymoments.fragments;

import android.app.Fragment;

/**
 * Common base of the settings screens shown in Settings2Activity's container.
 */
public class SettingsFragmentBase extends Fragment {
}
