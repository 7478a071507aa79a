/*
 * Builds the settings drawer as a plain ListView of rows with an icon and a title. It turns row
 * taps and the action bar's home button into opening, closing and selection. onCreateView decides
 * the rows from the build and the promo state. The activity must then call setUp, which gives the
 * fragment its DrawerLayout and container view for selectItem and onOptionsItemSelected. Each
 * selection closes the drawer and passes the row position to the holding activity through
 * NavigationDrawerCallbacks.
 */
package com.b1010.babymoments.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.b1010.babymoments.R;
import com.b1010.babymoments.data.SettingsMenuItem;
import com.b1010.babymoments.helpers.FreeHelper;
import com.b1010.babymoments.managers.PropertiesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings drawer. Its rows come in the order Settings2Activity.onNavigationDrawerItemSelected
 * reads them (item id = position + 1), which differs between the paid build, the free build and
 * the free build with an activated promo.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Receives the zero-based row position. The same position can mean a different screen,
         * depending on which rows were added.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Both this and mFragmentContainerView are set only in setUp and are null until then.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home button of the action bar opens and closes the drawer.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        boolean isFree = FreeHelper.isFree();
        // The && short-circuits, so the paid build never reads the promo flag, and
        // isPromoActivated is false there.
        boolean isPromoActivated = isFree && new PropertiesManager(activity).isPromoActivated();

        List<SettingsMenuItem> items = new ArrayList<>();
        items.add(new SettingsMenuItem(android.R.drawable.ic_menu_myplaces, getString(R.string.title_section_babies)));
        items.add(new SettingsMenuItem(android.R.drawable.ic_menu_edit, getString(R.string.title_section_font)));
        items.add(new SettingsMenuItem(android.R.drawable.ic_menu_preferences, getString(R.string.title_activity_settings2)));
        items.add(new SettingsMenuItem(android.R.drawable.ic_menu_add, getString(R.string.import_images_title)));
        items.add(new SettingsMenuItem(android.R.drawable.ic_menu_gallery, getString(R.string.title_section_gallery)));
        // The paid build has 8 rows, with Share at position 5. The free build without a promo has
        // 10 rows, with Enter promo at 5 and Privacy at 9. The free build with a promo also has 10
        // rows, with My promo at 5 and Buy at 8.
        if (isFree && !isPromoActivated)
            items.add(new SettingsMenuItem(android.R.drawable.ic_menu_agenda, getString(R.string.title_section_enter_promo)));
        if (isFree)
            items.add(new SettingsMenuItem(android.R.drawable.ic_menu_send, getString(R.string.title_section_my_promo)));
        items.add(new SettingsMenuItem(android.R.drawable.ic_menu_share, getString(R.string.title_section_share)));
        items.add(new SettingsMenuItem(android.R.drawable.btn_star_big_on, getString(R.string.title_section_rate)));
        // Buy appears in the paid build, and in the free build once a promo is activated.
        if (!isFree || isPromoActivated)
            items.add(new SettingsMenuItem(android.R.drawable.ic_menu_save, getString(R.string.title_section_buy)));
        if (isFree)
            items.add(new SettingsMenuItem(android.R.drawable.ic_menu_info_details, getString(R.string.title_section_privacy_policy)));

        ListView drawerListView = new ListView(activity);
        drawerListView.setBackgroundColor(Color.WHITE);
        // The stock adapter inflates or reuses a simple_list_item_1 TextView; getView then
        // replaces its text with the item's title.
        drawerListView.setAdapter(new ArrayAdapter<SettingsMenuItem>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                SettingsMenuItem item = getItem(position);
                textView.setText(item.title);
                // The icon is a drawable resource id drawn at the row's left; 0 on the other three
                // sides means no drawable there.
                textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
                return textView;
            }
        });
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    /**
     * Called by the activity once its layout is set, with the id of this fragment's view and the
     * DrawerLayout that holds it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container is looked up in the activity, so the activity's layout must already be
        // set.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Shows the home affordance, whose clicks onOptionsItemSelected turns into drawer toggles.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation the Babies screen shows; after a restart the restored screen stays.
        if (savedInstanceState == null) {
            // selectItem uses the drawer fields, so setUp must have run before this point.
            selectItem(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The drawer closes first. The activity then gets the position, and it must implement
     * NavigationDrawerCallbacks or the cast fails.
     */
    private void selectItem(int position) {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }
}
