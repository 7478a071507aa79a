/*
 * Builds an app settings screen from two expandable lists inside a scroll view, each fed by a
 * SettingsListAdapter over Pairs of a row layout and a manager object. The first list holds three
 * boolean options whose ICommand callbacks write back through one PropertiesManager shared by
 * every row. The second holds a picture-size spinner for the back camera, plus one for the front
 * camera when the device reports it. The action_camera menu item finishes the hosting activity.
 */
package com.b1010.babymoments.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.b1010.babymoments.R;
import com.b1010.babymoments.adapters.SettingsListAdapter;
import com.b1010.babymoments.controls.ExpandableHeightListView;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.helpers.ICommand;
import com.b1010.babymoments.listners.CamSpinnerManager;
import com.b1010.babymoments.managers.BoolOptionsManager;
import com.b1010.babymoments.managers.PropertiesManager;

import java.util.ArrayList;
import java.util.List;

public class AppSettingsFragment extends SettingsFragmentBase {

    private ExpandableHeightListView settingsList;
    /**
     * Created in onViewCreated and captured by the ICommand callbacks, so all rows read and write
     * through the same instance.
     */
    private PropertiesManager propertiesManager;
    private ExpandableHeightListView photoSettingsList;
    private ScrollView scrollView;

    public AppSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // Looked up across the activity's whole view hierarchy rather than only this fragment's
        // view, as are both lists below.
        scrollView = (ScrollView) activity.findViewById(R.id.scrollView);

        //init cam data
        propertiesManager = new PropertiesManager(activity);

        settingsList = (ExpandableHeightListView) activity.findViewById(R.id.commonSettingsList);
        settingsList.setExpanded(true);
        // Raw List where each entry is a Pair of the row layout and the object passed to
        // SettingsListAdapter; the three rows share one layout and differ only in initial value,
        // label and callback.
        List settings = new ArrayList<>();
        // BoolOptionsManager gets the checkbox and label view ids, the stored value to show, the
        // label text and a command; execute casts its argument to Boolean, so any other type
        // throws ClassCastException before saving.
        settings.add(new Pair(R.layout.settings_font_boolean_param, new BoolOptionsManager(R.id.fontBooleanCheckBox, propertiesManager.getIsSaveGPS(), R.id.paramNameTextView, getResources().getString(R.string.useGPS), new ICommand() {
            @Override
            public void execute(Object value) {
                propertiesManager.saveIsSaveGPS((Boolean) value);
            }
        })));
        settings.add(new Pair(R.layout.settings_font_boolean_param, new BoolOptionsManager(R.id.fontBooleanCheckBox, propertiesManager.getIsSaveOriginalPhoto(), R.id.paramNameTextView, getResources().getString(R.string.save_original_photo), new ICommand() {
            @Override
            public void execute(Object value) {
                propertiesManager.saveIsSaveOriginalPhoto((Boolean) value);
            }
        })));
        settings.add(new Pair(R.layout.settings_font_boolean_param, new BoolOptionsManager(R.id.fontBooleanCheckBox, propertiesManager.getIsSaveOriginalVideo(), R.id.paramNameTextView, getResources().getString(R.string.save_original_video), new ICommand() {
            @Override
            public void execute(Object value) {
                propertiesManager.saveIsSaveOriginalVideo((Boolean) value);
            }
        })));

        SettingsListAdapter settingsListAdapter = new SettingsListAdapter(activity, settings);
        settingsList.setAdapter(settingsListAdapter);

        photoSettingsList = (ExpandableHeightListView) activity.findViewById(R.id.photo_settings_list);
        photoSettingsList.setExpanded(true);

        List list = new ArrayList<>();
        // Each CamSpinnerManager gets that camera's supported picture sizes and its currently
        // stored size; the back camera row is always added.
        list.add(new Pair(R.layout.settings_main_camera, new CamSpinnerManager(propertiesManager, activity, CameraTypes.BACK, R.id.spinnerBackCam, propertiesManager.getBackCameraSupportedPictureSizes(), propertiesManager.getBackCameraPictureSize())));
        // The second row is added only when a front camera exists, so this list holds one or two
        // entries.
        if (propertiesManager.chackFacingCameraExists())
            list.add(new Pair(R.layout.settings_front_camera, new CamSpinnerManager(propertiesManager, activity, CameraTypes.FRONT, R.id.spinnerFrontCam, propertiesManager.getFrontCameraSupportedPictureSizes(), propertiesManager.getFrontCameraPictureSize())));

        SettingsListAdapter photoSettingsListAdapter = new SettingsListAdapter(activity, list);
        photoSettingsList.setAdapter(photoSettingsListAdapter);

        // scroll back to the top once the lists have been laid out
        new Handler().postDelayed(new Runnable() {
            // Handler() binds to the creating thread's looper, so this runs on the main thread
            // about 1500 ms after onViewCreated.
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 1500);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu(true) makes the system call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.font_settings_fragment_menu, menu);
        MenuItem mi = menu.findItem(R.id.action_camera);
        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false after finishing leaves the click unconsumed, so the activity's
                // normal item handling still runs.
                getActivity().finish();

                return false;
            }
        });
    }
}
