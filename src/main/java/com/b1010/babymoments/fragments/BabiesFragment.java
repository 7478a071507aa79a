/*
 * Shows the stored babies in an expandable list and lets the user add one from the menu.
 * onViewCreated creates the PropertiesManager, then initBabyList loads the BabyData list and
 * builds a BabiesListListner that serves both as the adapter's callback and as the item click
 * listener. When no baby is stored it opens the add dialog at once. The add_baby menu item and
 * that empty-list case both go through addNewBaby.
 */
package com.b1010.babymoments.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.b1010.babymoments.R;
import com.b1010.babymoments.adapters.BabyListAdapter;
import com.b1010.babymoments.controls.ExpandableHeightListView;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.listners.BabiesListListner;
import com.b1010.babymoments.managers.PropertiesManager;

import java.util.List;

public class BabiesFragment extends Fragment {

    private ExpandableHeightListView babiesList;
    private PropertiesManager propertiesManager;
    private BabiesListListner babiesListListner;

    public BabiesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.babies_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        propertiesManager = new PropertiesManager(getActivity());

        initBabyList();

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    //region private methods
    private List<BabyData> initBabyList() {
        List<BabyData> babiesDatas = propertiesManager.getBabyDatas();
        babiesListListner = new BabiesListListner(getActivity(), propertiesManager);
        // The listener must already exist here, since addNewBaby goes through it; with an empty
        // list the dialog opens before the list view is wired up.
        if (babiesDatas.size() == 0) {
            addNewBaby();
        }
        babiesList = (ExpandableHeightListView) getActivity().findViewById(R.id.babiesList);
        babiesList.setExpanded(true);
        BabyListAdapter babyListAdapter = new BabyListAdapter(getActivity(), babiesDatas, babiesListListner);
        babiesList.setAdapter(babyListAdapter);
        babiesList.setOnItemClickListener(babiesListListner);
        return babiesDatas;
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables onCreateOptionsMenu below, which wires both menu items.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.babirs_fragment, menu);
        MenuItem mi = menu.findItem(R.id.action_camera);
        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();

                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after finish().
                return false;
            }
        });

        MenuItem miAddBaby = menu.findItem(R.id.action_add_baby);
        miAddBaby.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                addNewBaby();
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void addNewBaby() {
        // Passes null rather than an existing BabyData; babiesListListner is only assigned in
        // initBabyList, so this works only after onViewCreated has run.
        babiesListListner.showTimePickerDialog(null);
    }
}
