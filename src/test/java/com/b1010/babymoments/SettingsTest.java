/*
 * Robolectric tests that drive Settings2Activity the way a user does, through its drawer rows,
 * dialogs, lists and spinners, and check what ends up in PropertiesManager, in started intents, in
 * toasts and in the "Tracker" log. Each test seeds stored values through properties where needed,
 * builds the activity with open(), then acts through tap() or click(). Both of those idle the main
 * looper, so fragment transactions and posted callbacks have finished before the assertions read
 * the store. row() builds a single option row through SettingsListAdapter, which lets the option
 * managers be checked apart from the screen.
 */
package com.b1010.babymoments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.b1010.babymoments.adapters.SettingsListAdapter;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.data.CameraPictureSize;
import com.b1010.babymoments.data.CameraTypes;
import com.b1010.babymoments.fragments.BabyDataPickerFragment;
import com.b1010.babymoments.fragments.DeleteBabyFragment;
import com.b1010.babymoments.fragments.InputPromoFragment;
import com.b1010.babymoments.helpers.ICommand;
import com.b1010.babymoments.helpers.PromoHelper;
import com.b1010.babymoments.listners.CamSpinnerManager;
import com.b1010.babymoments.managers.BoolOptionsManager;
import com.b1010.babymoments.managers.IControlManager;
import com.b1010.babymoments.managers.PropertiesManager;
import com.b1010.babymoments.managers.SeekOptionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (jobs 12, 14, 16-19) and the option rows it is built from. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built on the same application context the activity runs in, so values saved here before
     * open() are the ones the activity shows, and reads after an action see what the activity
     * stored.
     */
    private PropertiesManager properties;
    /**
     * Kept so a test can pause and resume this same activity instance.
     */
    private ActivityController<Settings2Activity> controller;
    private Settings2Activity activity;

    @Before
    public void setUp() {
        properties = new PropertiesManager(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() takes the activity through create, start and resume. A second call replaces
     * controller and activity with fresh ones, which then read any values stored since the first
     * call.
     */
    private void open() {
        controller = Robolectric.buildActivity(Settings2Activity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Runs every task queued on the main looper, so dialogs, dismissals and listener callbacks are
     * done before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer's row at position as a user does; gives the row's title. */
    private String tap(int position) {
        // The drawer is the navigation_drawer fragment's own view, cast to ListView. The row is
        // built fresh from the adapter, and the click passes position as both position and id.
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        View row = drawer.getAdapter().getView(position, null, drawer);
        drawer.performItemClick(row, position, position);
        idle();
        // The row itself is a TextView, so returning its text lets callers confirm the position,
        // since positions shift when the promo flag changes.
        return ((TextView) row).getText().toString();
    }

    /** The dialog shown now (all the settings dialogs use this tag). */
    private DialogFragment dialog() {
        // Every settings dialog is shown under the tag "datePicker", so this returns whichever one
        // is up, or null once it has been dismissed.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker");
    }

    private void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so it is called once after
     * each action.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Add, edit and delete of one baby, checked against both the store and the babiesList adapter.
     */
    @Test
    public void babiesAreAddedEditedAndDeletedThroughTheDialogs() {
        open();
        // With no babies stored, the add dialog is already showing once the activity opens.
        DialogFragment add = dialog();
        assertTrue(add instanceof BabyDataPickerFragment);
        ((EditText) add.getView().findViewById(R.id.nameEdit)).setText("Anna");
        Calendar now = Calendar.getInstance();
        ((DatePicker) add.getView().findViewById(R.id.datePicker)).updateDate(now.get(Calendar.YEAR) + 1, 0, 1);
        click(add, R.id.buttonSave);
        List<BabyData> babies = properties.getBabyDatas();
        assertEquals(1, babies.size());
        assertEquals("Anna", babies.get(0).getName());
        assertFalse(babies.get(0).getBirthday().after(new Date()));
        assertNull(dialog());

        ListView list = (ListView) activity.findViewById(R.id.babiesList);
        // performItemClick on a list row opens the edit dialog, filled with that baby's current
        // name.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Anna", text(row, R.id.babyName));
        list.performItemClick(row, 0, 0);
        idle();
        DialogFragment edit = dialog();
        EditText name = (EditText) edit.getView().findViewById(R.id.nameEdit);
        assertEquals("Anna", name.getText().toString());
        name.setText("Anna Maria");
        ((DatePicker) edit.getView().findViewById(R.id.datePicker)).updateDate(2023, 4, 17);
        click(edit, R.id.buttonSave);
        babies = properties.getBabyDatas();
        assertEquals(1, babies.size());
        assertEquals("Anna Maria", babies.get(0).getName());
        // Months are zero-based, so this is 17 May 2023 at local midnight; the stored Date must
        // equal it exactly.
        assertEquals(new GregorianCalendar(2023, 4, 17).getTime(), babies.get(0).getBirthday());
        // The row is rebuilt from the adapter so it shows the data saved by the edit.
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Anna Maria", text(row, R.id.babyName));

        // Cancel in DeleteBabyFragment keeps the baby; a second press followed by Delete empties
        // both the store and the list.
        row.findViewById(R.id.buttonDeleteBaby).performClick();
        idle();
        assertTrue(dialog() instanceof DeleteBabyFragment);
        click(dialog(), R.id.buttonCancel);
        assertEquals(1, properties.getBabyDatas().size());
        row.findViewById(R.id.buttonDeleteBaby).performClick();
        idle();
        click(dialog(), R.id.buttonDelete);
        assertTrue(properties.getBabyDatas().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aBabyAddedTwiceIsDeletedTwiceAndBirthdaysOutliveADateFormatChange() {
        open();
        for (int i = 0; i < 2; i++) {
            if (i > 0) {
                // For the second add, the dialog is opened through the options menu item
                // action_add_baby.
                activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_add_baby, 0);
                idle();
            }
            ((EditText) dialog().getView().findViewById(R.id.nameEdit)).setText("Anna");
            ((DatePicker) dialog().getView().findViewById(R.id.datePicker)).updateDate(2023, 4, 17);
            click(dialog(), R.id.buttonSave);
        }
        ListView list = (ListView) activity.findViewById(R.id.babiesList);
        // Two identical entries (same name and birthday): the list holds two rows while the store
        // holds one.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, properties.getBabyDatas().size());
        for (int i = 0; i < 2; i++) {
            // Each pass deletes row 0, and both passes are needed before the count reaches zero.
            list.getAdapter().getView(0, null, list).findViewById(R.id.buttonDeleteBaby).performClick();
            idle();
            click(dialog(), R.id.buttonDelete);
        }
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(properties.getBabyDatas().isEmpty());

        Date birthday = new GregorianCalendar(2023, 0, 31).getTime();
        properties.saveBabyData(Arrays.asList(new BabyData("Mia", birthday)));
        // Switching the locale to German and reading the birthday back gives the same Date, so the
        // stored form does not depend on the locale's date format.
        RuntimeEnvironment.setQualifiers("de");
        assertEquals(birthday, properties.getBabyDatas().get(0).getBirthday());
    }

    @Test
    public void appSettingsStoreTheTogglesAndPictureSizes() {
        // As MainActivity's first start records them (CameraManager.saveCameraParams).
        properties.saveBackCameraSupportedPictureSizes(Arrays.asList(new CameraPictureSize(640, 480), new CameraPictureSize(1280, 960), new CameraPictureSize(320, 240)));
        // The stored resolution strings decide which spinner item starts out selected.
        properties.saveBackCameraResolution("640x480");
        properties.saveIsFrontCameraExists(true);
        properties.saveFrontCameraSupportedPictureSizes(Arrays.asList(new CameraPictureSize(320, 240), new CameraPictureSize(640, 480)));
        properties.saveFrontCameraResolution("320x240");
        open();
        // Drawer position 2 opens the app settings.
        assertEquals("Settings", tap(2));

        ListView toggles = (ListView) activity.findViewById(R.id.commonSettingsList);
        // getChildAt works because the list was laid out during setup(). The first three rows are
        // GPS, original photo and original video, and each click flips one box.
        for (int i = 0; i < 3; i++)
            toggles.getChildAt(i).findViewById(R.id.fontBooleanCheckBox).performClick();
        assertFalse(properties.getIsSaveGPS());
        assertTrue(properties.getIsSaveOriginalPhoto());
        assertTrue(properties.getIsSaveOriginalVideo());

        Spinner back = (Spinner) activity.findViewById(R.id.spinnerBackCam);
        Spinner front = (Spinner) activity.findViewById(R.id.spinnerFrontCam);
        assertEquals("640x480", back.getSelectedItem());
        assertEquals("320x240", front.getSelectedItem());
        // Position 0 holds 1280x960 even though 640x480 was saved first: the spinner lists the
        // largest size first.
        back.setSelection(0);
        idle();
        assertEquals("1280x960", size(properties.getBackCameraPictureSize()));
        front.setSelection(0);
        idle();
        assertEquals("640x480", size(properties.getFrontCameraPictureSize()));
        // Changing the front spinner leaves the stored back size alone.
        assertEquals("1280x960", size(properties.getBackCameraPictureSize()));
    }

    /**
     * Gives the same "WxH" form the spinners show.
     */
    private static String size(CameraPictureSize size) {
        return size.width + "x" + size.height;
    }

    @Test
    public void galleryItemOpensTheImages() {
        open();
        // Drawer position 4 starts the REVIEW action on the external images content URI.
        assertEquals("Gallery", tap(4));
        Intent intent = started();
        assertEquals("com.android.camera.action.REVIEW", intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getData());
    }

    @Test
    public void promoItemsAndAnEmptyCodeAreRefused() {
        open();
        // Positions 5 and 6 only show the need_internet_connection toast; no InputPromoFragment is
        // opened.
        assertEquals("Enter promo code", tap(5));
        assertEquals(activity.getString(R.string.need_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog() instanceof InputPromoFragment);
        ShadowToast.reset();
        assertEquals("My promo code", tap(6));
        assertEquals(activity.getString(R.string.need_internet_connection), ShadowToast.getTextOfLatestToast());

        // No promo id is ever stored, so the app can't reach the input dialog: shown as
        // PromoHelper.showInputPromoInternal shows it.
        InputPromoFragment input = new InputPromoFragment();
        // The helper is wired in by hand, and the dialog is shown under the shared tag.
        input.setPromoHelper(new PromoHelper(properties, activity));
        input.show(activity.getFragmentManager(), "datePicker");
        idle();
        // An empty code shows promo_code_not_valid, and the dialog stays added.
        click(input, R.id.buttonOk);
        assertEquals(activity.getString(R.string.promo_code_not_valid), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isAdded());
        ShadowToast.reset();
        ((EditText) input.getView().findViewById(R.id.promoCodeTextEdit)).setText("1234");
        click(input, R.id.buttonOk);
        assertFalse(properties.isPromoActivated());
        assertEquals(0, ShadowToast.shownToastCount());
        click(input, R.id.buttonCancel);
        assertFalse(input.isAdded());
    }

    @Test
    public void shareRateBuyAndPrivacyItemsStartTheirLinks() {
        open();
        assertEquals("Share app", tap(7));
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.free_app_url), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Rate", tap(8));
        assertView(R.string.rate_app_link);
        assertEquals("Privacy policy", tap(9));
        assertView(R.string.privacy_polocy_link);

        // With the promo flag set, a fresh activity moves "My promo code" to 5, Share to 6 and
        // Rate to 7, adds Buy at 8 and keeps Privacy policy at 9.
        properties.SetPromoActivated(true);
        open();
        assertEquals("My promo code", tap(5));
        assertEquals("Share app", tap(6));
        assertEquals(Intent.ACTION_SEND, started().getAction());
        assertEquals("Rate", tap(7));
        assertView(R.string.rate_app_link);
        assertEquals("Buy", tap(8));
        assertView(R.string.buy_app_link);
        assertEquals("Privacy policy", tap(9));
        assertView(R.string.privacy_polocy_link);
    }

    /**
     * The next started intent must be ACTION_VIEW, with the given string resource parsed as its
     * data URI.
     */
    private void assertView(int link) {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(link)), intent.getData());
    }

    @Test
    public void aScreenViewIsSentOnEachResume() {
        open();
        // The first resume logs one "Tracker" entry naming "Image~Settings"; a pause and resume
        // adds exactly one more.
        assertEquals(1, ShadowLog.getLogsForTag("Tracker").size());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Image~Settings"));
        controller.pause().resume();
        assertEquals(2, ShadowLog.getLogsForTag("Tracker").size());
    }

    /** A row built as SettingsListAdapter builds it for the settings lists. */
    private View row(int layout, IControlManager manager) {
        List<Pair<Integer, IControlManager>> rows = new ArrayList<>();
        rows.add(new Pair<>(layout, manager));
        return new SettingsListAdapter(activity, rows).getView(0, null, new FrameLayout(activity));
    }

    @Test
    public void optionRowsWriteOnlyUserChangesAndTheSeekBarKeepsAtLeastOne() {
        open();
        final List<Object> written = new ArrayList<>();
        // Records, in order, every value a manager hands to its command.
        ICommand command = new ICommand() {
            @Override
            public void execute(Object item) {
                written.add(item);
            }
        };
        // Binding sets the box to the initial true and shows the name without calling the command;
        // only the click writes false.
        View bool = row(R.layout.settings_font_boolean_param, new BoolOptionsManager(R.id.fontBooleanCheckBox, true, R.id.paramNameTextView, "Bold", command));
        CheckBox box = (CheckBox) bool.findViewById(R.id.fontBooleanCheckBox);
        assertTrue(box.isChecked());
        assertEquals("Bold", text(bool, R.id.paramNameTextView));
        assertTrue(written.isEmpty());
        box.performClick();
        assertEquals(Arrays.<Object>asList(false), written);

        written.clear();
        // The bar gets max 255 and progress 200, and binding writes nothing.
        View seek = row(R.layout.settings_font_seek_bar, new SeekOptionManager(properties, 200, 255, "Transparency", command));
        SeekBar bar = (SeekBar) seek.findViewById(R.id.valueSeekBar);
        assertEquals(255, bar.getMax());
        assertEquals(200, bar.getProgress());
        assertTrue(written.isEmpty());
        // Progress 0 is written as 1, while 30 is written as is, giving [1, 30].
        bar.setProgress(0);
        bar.setProgress(30);
        assertEquals(Arrays.<Object>asList(1, 30), written);
    }

    @Test
    public void camSpinnerFallsBackToTheLargestSizeWhenTheStoredOneIsUnsupported() {
        // Only 320x240 and 640x480 are supported, yet the manager is given 800x600.
        properties.saveFrontCameraSupportedPictureSizes(Arrays.asList(new CameraPictureSize(320, 240), new CameraPictureSize(640, 480)));
        open();
        View row = row(R.layout.settings_front_camera, new CamSpinnerManager(properties, activity, CameraTypes.FRONT, R.id.spinnerFrontCam, properties.getFrontCameraSupportedPictureSizes(), new CameraPictureSize(800, 600)));
        Spinner spinner = (Spinner) row.findViewById(R.id.spinnerFrontCam);
        assertEquals(2, spinner.getCount());
        // The two sizes are listed largest first, and with 800x600 absent the selection falls back
        // to position 0, which is 640x480.
        assertEquals("640x480", spinner.getItemAtPosition(0));
        assertEquals(0, spinner.getSelectedItemPosition());
    }
}
