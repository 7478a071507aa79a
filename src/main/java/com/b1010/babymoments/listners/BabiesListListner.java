/*
 * Opens baby edit and delete dialogs for list rows and applies their results to both stored
 * properties and the on-screen list. A row's BabyData is read from the clicked view's tag and
 * handed to a BabyDataPickerFragment or DeleteBabyFragment. The fragment answers through a
 * BabyDataEventListner. Save results go through setBabyData, which either updates an existing baby
 * or appends a new one. Delete results remove the baby from PropertiesManager and from the
 * adapter. setBabyListAdapter must be called before any dialog callback fires, because both
 * callbacks use the adapter.
 */
package com.b1010.babymoments.listners;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.b1010.babymoments.adapters.BabyListAdapter;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.fragments.BabyDataPickerFragment;
import com.b1010.babymoments.fragments.DeleteBabyFragment;
import com.b1010.babymoments.managers.PropertiesManager;

import java.util.Date;
import java.util.List;

public class BabiesListListner implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Activity activity;
    private PropertiesManager propertiesManager;
    private BabyListAdapter babyListAdapter;

    public BabiesListListner(Activity activity, PropertiesManager propertiesManager) {
        this.activity = activity;
        this.propertiesManager = propertiesManager;
    }

    @Override
    public void onClick(View v) {
        BabyData babyData = getBabyDataFromView(v);

        BabyDataPickerFragment pickerFragment = new BabyDataPickerFragment();
        pickerFragment.setBabyData(babyData);
        // Only the save callback acts here; a delete press from this picker does nothing.
        pickerFragment.setBabyDataEventListner(new BabyDataEventListner() {

            @Override
            public void onBabySavePressed(BabyData changingBaby, String name, Date date) {
                setBabyData(changingBaby, name, date);
            }

            @Override
            public void onBabyDeletePressed(BabyData changingBaby) {

            }
        });
        pickerFragment.show(activity.getFragmentManager(), "datePicker");
    }

    @NonNull
    public BabyData getBabyDataFromView(View v) {
        // Rows must carry their BabyData as the view tag; a tag of another type throws
        // ClassCastException.
        return (BabyData) v.getTag();
    }

    public void deleteBaby(View v) {
        BabyData babyData = getBabyDataFromView(v);

        DeleteBabyFragment deleteBabyFragment = new DeleteBabyFragment();
        deleteBabyFragment.setBabyData(babyData);
        deleteBabyFragment.setBabyDataEventListner(new BabyDataEventListner() {
            @Override
            public void onBabySavePressed(BabyData changingBaby, String name, Date date) {

            }

            @Override
            public void onBabyDeletePressed(BabyData changingBaby) {
                propertiesManager.deleteBabyData(changingBaby);
                babyListAdapter.remove(changingBaby);
            }
        });
        deleteBabyFragment.show(activity.getFragmentManager(), "datePicker");
    }

    private void setBabyData(BabyData changingBaby, String name, Date date) {
        // A null changingBaby takes the add branch, so a picker opened without a baby creates a
        // new entry.
        if (changingBaby != null) {
            // The old name and birthday are read here, before the setters below change them, so
            // updateBaby receives both the old key and the new values.
            propertiesManager.updateBaby(changingBaby.getName(), changingBaby.getBirthday(), name, date);
            // The adapter's own item is looked up and edited in place, then notifyDataSetChanged
            // redraws the rows.
            BabyData baby = babyListAdapter.getItem(changingBaby);
            baby.setName(name);
            baby.setBirthday(date);
            babyListAdapter.notifyDataSetChanged();
        } else {
            // The full stored list is fetched, extended and written back as a whole, then the same
            // item is added to the adapter so the list and storage hold the same entry.
            List<BabyData> babyDatas = propertiesManager.getBabyDatas();
            BabyData item = new BabyData(name, date);
            babyDatas.add(item);
            propertiesManager.saveBabyData(babyDatas);
            babyListAdapter.addItem(item);
        }
    }

    public void setBabyListAdapter(BabyListAdapter babyListAdapter) {
        this.babyListAdapter = babyListAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row opens the same picker as onClick, prefilled with that row's baby.
        showTimePickerDialog(getBabyDataFromView(view));
    }
    
    public void showTimePickerDialog(BabyData babyData) {
        BabyDataPickerFragment pickerFragment = new BabyDataPickerFragment();
        pickerFragment.setBabyData(babyData);
        pickerFragment.setBabyDataEventListner(new BabyDataEventListner() {
            @Override
            public void onBabySavePressed(BabyData changingBaby, String name, Date date) {
                setBabyData(changingBaby, name, date);
            }

            @Override
            public void onBabyDeletePressed(BabyData changingBaby) {

            }
        });
        pickerFragment.show(activity.getFragmentManager(), "datePicker");
    }
}
