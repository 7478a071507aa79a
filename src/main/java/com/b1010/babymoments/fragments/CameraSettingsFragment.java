/*
 * Builds the camera settings screen from two expandable lists, each backed by a
 * SettingsListAdapter over Pairs of a row layout and a manager object. The photo list holds a
 * picture-size spinner for the back camera, another for the front camera when the device has one,
 * and the save-original-photo checkbox option. The video list holds only the save-original-video
 * option. Both options persist their new value through the PropertiesManager created in
 * onViewCreated.
 */
package com.b1010.babymoments.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class CameraSettingsFragment extends SettingsFragmentBase {


    private ExpandableHeightListView videoSettingsList;
    private ExpandableHeightListView photoSettingsList;
    /**
     * A new instance each time the view is created, shared by the spinner managers and captured by
     * both ICommand callbacks.
     */
    private PropertiesManager propertiesManager;


    public CameraSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment_camera_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        //init cam data
        propertiesManager = new PropertiesManager(activity);

        // Found through the activity, so the id is searched in the activity's whole view
        // hierarchy.
        videoSettingsList = (ExpandableHeightListView) activity.findViewById(R.id.video_settings_list);
        videoSettingsList.setExpanded(true);

        photoSettingsList = (ExpandableHeightListView) activity.findViewById(R.id.photo_settings_list);
        photoSettingsList.setExpanded(true);

        List list = new ArrayList<>();
        // The back camera row is always first; its manager gets the supported sizes and the
        // currently stored size.
        list.add(new Pair(R.layout.settings_main_camera, new CamSpinnerManager(propertiesManager, activity, CameraTypes.BACK, R.id.spinnerBackCam, propertiesManager.getBackCameraSupportedPictureSizes(), propertiesManager.getBackCameraPictureSize())));
        // The front camera row is added only when a front-facing camera is reported, so the photo
        // list has two or three rows.
        if (propertiesManager.chackFacingCameraExists())
            list.add(new Pair(R.layout.settings_front_camera, new CamSpinnerManager(propertiesManager, activity, CameraTypes.FRONT, R.id.spinnerFrontCam, propertiesManager.getFrontCameraSupportedPictureSizes(), propertiesManager.getFrontCameraPictureSize())));
        // The value handed to execute is cast to Boolean, so anything else throws
        // ClassCastException before saving.
        list.add(new Pair(R.layout.settings_font_boolean_param, new BoolOptionsManager(R.id.fontBooleanCheckBox, propertiesManager.getIsSaveOriginalPhoto(), R.id.paramNameTextView, getResources().getString(R.string.save_original_photo), new ICommand() {
            @Override
            public void execute(Object value) {
                propertiesManager.saveIsSaveOriginalPhoto((Boolean) value);
            }
        })));

        SettingsListAdapter photoSettingListAdapter = new SettingsListAdapter(activity, list);
        photoSettingsList.setAdapter(photoSettingListAdapter);


        List videoList = new ArrayList<>();
        // Kept in its own list and adapter, so it appears in the video list rather than the photo
        // list.
        videoList.add(new Pair(R.layout.settings_font_boolean_param, new BoolOptionsManager(R.id.fontBooleanCheckBox, propertiesManager.getIsSaveOriginalVideo(), R.id.paramNameTextView, getResources().getString(R.string.save_original_video), new ICommand() {
            @Override
            public void execute(Object value) {
                propertiesManager.saveIsSaveOriginalVideo((Boolean) value);
            }
        })));

        SettingsListAdapter videoSettingsListAdapter = new SettingsListAdapter(activity, videoList);
        videoSettingsList.setAdapter(videoSettingsListAdapter);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
