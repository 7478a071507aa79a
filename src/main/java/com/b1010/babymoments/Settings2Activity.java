/*
 * Settings screen driven by a navigation drawer: each drawer position becomes a 1-based menu id,
 * ids 1 to 3 swap a settings fragment into the container, and higher ids start import, gallery,
 * promo, share, rate, buy or privacy actions. Which action a higher id triggers depends on whether
 * the build is free and whether a promo is activated. Each resume reports a screen view to the
 * analytics tracker, and the free build also shows ads and may show a promo. Photo import
 * round-trips through a picker activity whose result is a pipe-separated list of paths handed to
 * Helper.openImportPhotos.
 */
package com.b1010.babymoments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.b1010.babymoments.fragments.NavigationDrawerFragment;
import com.b1010.babymoments.fragments.SettingsFragmentFactory;
import com.b1010.babymoments.helpers.AdsHelper;
import com.b1010.babymoments.helpers.FreeHelper;
import com.b1010.babymoments.helpers.Helper;
import com.b1010.babymoments.helpers.PromoHelper;
import com.b1010.babymoments.managers.PropertiesManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Settings2Activity extends Activity implements
NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    private PropertiesManager propertiesManager;

    /**
     * Only created in the free build; every use below sits inside a FreeHelper.isFree() check.
     */
    private PromoHelper promoHelper;

    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the application object to be an AnalyticsApplication, or this cast throws.
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        propertiesManager = new PropertiesManager(this);
        if (FreeHelper.isFree()) {
            this.promoHelper = new PromoHelper(this.propertiesManager, this);
        }

        // Status bar coloring calls exist only from Lollipop on; older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clears the FLAG_TRANSLUCENT_STATUS flags
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent status must be cleared so the colored bar background is drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // updates the status bar color
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

        // Default title until a section number sets one.
        mTitle = getResources().getString(R.string.app_name);

        setContentView(R.layout.activity_settings2);

        // setContentView must run first, because the drawer fragment is looked up in that layout.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is set before sending so the hit is attributed to this screen.
        mTracker.setScreenName("Image~Settings");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (FreeHelper.isFree()) {
            AdsHelper.showInterstitialIfNeed(this);
            AdsHelper.showAdsToSettingsActivity(this);

            // Promo is offered only when at least one baby is stored; the callback does nothing
            // after it closes.
            if (this.promoHelper.needShowPromo() && this.propertiesManager.getBabyDatas().size() > 0) {
                this.promoHelper.showPromo(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        final int menuitemId = position + 1;
        // Only ids 1 to 3 change the title; other ids leave the previous title shown.
        onSectionAttached(menuitemId);
        restoreActionBar();

        if (FreeHelper.isFree()) {
            // In the free build the actions shift with promo state: when activated, 6 shows promo
            // info, 7 shares, 8 rates and 9 buys; when not, 6 asks for a promo code, 7 shows promo
            // info, 8 shares and 9 rates; 10 opens the privacy policy.
            if (menuitemId < 4) {
                getFragmentByMenuId(menuitemId);
            }
            else
                switch (menuitemId) {
                case 4:
                    selectPhotosForImport();
                    break;
                case 5:
                    Helper.openGallery(this);
                    break;
                case 6:
                    if (this.propertiesManager.isPromoActivated()) {
                        this.promoHelper.initAndShowPromoInfo();
                    }
                    else
                        this.promoHelper.showInputPromo();
                    break;
                case 7:
                    if (this.propertiesManager.isPromoActivated()) {
                        Helper.shareApp(this);    
                    }
                    else
                        this.promoHelper.initAndShowPromoInfo();
                    break;
                case 8:
                    if (this.propertiesManager.isPromoActivated()) {
                        rateApp();    
                    }
                    else
                        Helper.shareApp(this);
                    break;
                case 9:
                    if (this.propertiesManager.isPromoActivated()) {
                        buyApp();    
                    }
                    else
                        rateApp();
                    break;
                case 10:
                    showPrivacyPolicy();
                    break;
                }
        } else {
            // Paid build: 6 shares, 7 rates and 8 buys; ids above 8 do nothing.
            if (menuitemId < 4) {
                getFragmentByMenuId(menuitemId);
            }
            else
                switch (menuitemId) {
                case 4:
                    selectPhotosForImport();
                    break;
                case 5:
                    Helper.openGallery(this);
                    break;
                case 6:
                    Helper.shareApp(this);
                    break;
                case 7:
                    rateApp();
                    break;
                case 8:
                    buyApp();
                    break;
                }
        }
    }

    private void showPrivacyPolicy() {
        // The link comes from a string resource and opens in whatever app handles ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_polocy_link)));
        startActivity(browserIntent);
    }

    private void buyApp() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.buy_app_link)));
        startActivity(browserIntent);
    }

    private void rateApp() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_app_link)));
        startActivity(browserIntent);
    }

    private void getFragmentByMenuId(final int menuitemId) {
        // replace keeps a single settings fragment in the container; commit is applied
        // asynchronously.
        getFragmentManager()
            .beginTransaction()
            .replace(R.id.container, SettingsFragmentFactory.getFragment(menuitemId))
            .commit();    
    }

    private void selectPhotosForImport() {
        // Import needs at least one baby to attach photos to; otherwise a toast explains and
        // nothing starts.
        if (this.propertiesManager.getBabyDatas().size() == 0) {
            Toast.makeText(this, this.getString(R.string.babies_not_exists), Toast.LENGTH_LONG).show();
            return;
        }
        Intent photo = new Intent(this, CustomPhotoGalleryFoldersActivity.class);
        startActivityForResult(photo, SELECT_PICTURE);
    }

    /**
     * Request code that ties the picker's result back to this import.
     */
    private final static int SELECT_PICTURE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, but super still receives every result.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                try {
                    ArrayList<String> selectedPhotosList = new ArrayList<String>();
                    // The picker returns paths joined by '|', which is escaped because split takes
                    // a regex; any exception here, such as a missing extra, ends the import with
                    // nothing shown.
                    String[] selectedPhotosArr = data.getStringExtra("data").split("\\|");
                    for (int i = 0;i<selectedPhotosArr.length;i++){
                        selectedPhotosList.add(selectedPhotosArr[i]);
                    }

                    Helper.openImportPhotos(this, selectedPhotosList);
                } catch (Exception e) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSectionAttached(int number) {
        // Numbers match the 1-based menu ids from the drawer.
        switch (number) {
        case 1:
            mTitle = getString(R.string.title_section_babies);
            break;
        case 2:
            mTitle = getString(R.string.title_section_font);
            break;
        case 3:
            mTitle = getString(R.string.title_activity_settings2);
            break;
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        // Resets the action bar to standard mode and shows the stored title.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments bundle, so it is still available when the
            // fragment is recreated.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Inflates the same babies layout whatever the section number.
            View rootView = inflater.inflate(R.layout.babies_fragment_settings, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // Reports its section number so the host updates its title; the host must be a
            // Settings2Activity or the cast throws.
            super.onAttach(activity);
            ((Settings2Activity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

}
