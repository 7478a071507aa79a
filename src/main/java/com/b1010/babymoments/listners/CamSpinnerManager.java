/*
 * Fills a resolution spinner with one camera's supported picture sizes and stores the user's
 * choice. init lists each size as WIDTHxHEIGHT, preselects the entry equal to the current size,
 * and registers this object as the selection listener. onItemSelected then writes the chosen text
 * to the back or front resolution property, depending on the camera type given at construction.
 */
package com.b1010.babymoments.listners;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.b1010.babymoments.adapters.SettingsListAdapter;
import com.b1010.babymoments.data.CameraPictureSize;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.managers.IControlManager;
import com.b1010.babymoments.managers.PropertiesManager;

import java.util.ArrayList;
import java.util.List;

public class CamSpinnerManager implements AdapterView.OnItemSelectedListener, IControlManager {
    /**
     * View id of the Spinner that init looks up inside the row's root view.
     */
    private final int id;
    private final CameraPictureSize[] cameraPictureSizes;
    private PropertiesManager propertiesManager;
    private Activity activity;
    private CameraTypes cameraTypes;
    private CameraPictureSize selectedPictureSize;


    public CamSpinnerManager(PropertiesManager propertiesManager, Activity activity, CameraTypes type, int id, CameraPictureSize[] cameraPictureSizes, CameraPictureSize currentPictureSize) {
        this.propertiesManager = propertiesManager;
        this.activity = activity;
        this.cameraTypes = type;
        this.id = id;
        this.cameraPictureSizes = cameraPictureSizes;
        this.selectedPictureSize = currentPictureSize;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The stored value is the item text, the same WIDTHxHEIGHT form CameraManager saves for
        // the current resolution. Any type other than BACK is saved as the front camera's value.
        // The id parameter here shadows the spinner id field.
        if (cameraTypes == CameraTypes.BACK)
            propertiesManager.saveBackCameraResolution(parent.getItemAtPosition(position).toString());
        else
            propertiesManager.saveFrontCameraResolution(parent.getItemAtPosition(position).toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void init(SettingsListAdapter adapter, View root) {
        Spinner spinner = (Spinner) root.findViewById(id);
        List<String> list = new ArrayList<>();

        int counter = 0;
        int selectedItem = 0;
        for (CameraPictureSize cameraPictureSize : cameraPictureSizes) {
            list.add(cameraPictureSize.width + "x" + cameraPictureSize.height);
            // Matches on width and height, so with sizes 4000x3000 and 1920x1080 and a current
            // size of 1920x1080, the index is 1. If nothing matches, index 0 stays selected.
            // selectedPictureSize must be non-null whenever the array has entries.
            if (cameraPictureSize.width == selectedPictureSize.width && cameraPictureSize.height == selectedPictureSize.height)
                selectedItem = counter;
            counter++;
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, list);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(selectedItem);
        spinner.setOnItemSelectedListener(this);
    }
}
