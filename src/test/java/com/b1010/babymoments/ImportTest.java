/*
 * Runs the gallery import end to end under Robolectric. JPEGs are inserted through the media store
 * into DCIM folders. The settings drawer's Import item starts the folder grid, and a chosen folder
 * starts the image grid. Robolectric does not launch started activities, so each one is built from
 * its intent and its result is handed back with receiveResult. The settings screen then shows the
 * "import_images" dialog. There, Process writes a stamped copy into the output folder on a
 * background task, and Skip moves on without writing. Checks read the written names, which carry
 * the date taken, and count changed pixels in the lower half.
 */
package com.b1010.babymoments;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.managers.PropertiesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15, importing photos from the gallery, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where imported photos are written; written() lists this folder.
     */
    private final File out = new File(ParamsProvider.getFolder(false));

    @Test
    public void importsTwoChosenImagesWithAPickedDate() throws Exception {
        // Without stored babies the import is refused, as importNeedsABabyAndAChosenImage shows.
        addBabies();
        String a = jpeg("Camera", "a.jpg", null);
        // An image in Download adds a second folder, so the folder grid must show two cells.
        jpeg("Download", "c.jpg", null);
        String b = jpeg("Camera", "b.jpg", null);
        Settings2Activity settings = Robolectric.buildActivity(Settings2Activity.class).setup().get();
        tapImportInDrawer(settings);
        Intent toFolders = shadowOf(settings).getNextStartedActivityForResult().intent;
        CustomPhotoGalleryFoldersActivity folders = Robolectric.buildActivity(CustomPhotoGalleryFoldersActivity.class, toFolders).setup().get();
        ViewGroup grid = (ViewGroup) folders.findViewById(R.id.grdImages);
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++)
            if ("Camera".equals(thumb(grid, i).getTag()))
                thumb(grid, i).performClick();
        Intent toImages = shadowOf(folders).getNextStartedActivityForResult().intent;
        CustomPhotoGalleryActivity gallery = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, toImages).setup().get();
        grid = (ViewGroup) gallery.findViewById(R.id.grdImages);
        // Only the two Camera images are listed, not the Download one.
        assertEquals(2, grid.getChildCount());
        thumb(grid, 0).performClick();
        thumb(grid, 1).performClick();
        chooseImages(gallery);
        // Results go back innermost first: the image grid's result reaches the folder screen,
        // whose own result reaches settings.
        shadowOf(folders).receiveResult(toImages, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        shadowOf(settings).receiveResult(toFolders, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        shadowOf(getMainLooper()).idle();

        View dialog = settings.getFragmentManager().findFragmentByTag("import_images").getView();
        ViewGroup babies = (ViewGroup) dialog.findViewById(R.id.babyCheckLinearLayout);
        assertEquals(2, babies.getChildCount());
        // Both babies are checked, so both names are stamped.
        babies.getChildAt(0).findViewById(R.id.babyCheckBox).performClick();
        babies.getChildAt(1).findViewById(R.id.babyCheckBox).performClick();
        ((ViewGroup) dialog.findViewById(R.id.radioDateFromFile).getParent()).getChildAt(1).performClick();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2020, 5, 15);
        // With this box checked, one Process applies the choices to every image: the single
        // process() call below writes both files.
        dialog.findViewById(R.id.checkBoxForAll).performClick();
        process(dialog);

        assertEquals(settings.getString(R.string.importComplete), ShadowToast.getTextOfLatestToast());
        // The same picked date twice: the second file gets "_1" instead of overwriting the first.
        assertEquals(Arrays.asList("20200615_000000_0.jpg", "20200615_000000_0_1.jpg"), written());
        // More than 200 changed pixels in the lower half show the names were drawn. The file
        // written first comes from b, the second from a.
        assertTrue(changedPixels(b, new File(out, "20200615_000000_0.jpg")) > 200);
        assertTrue(changedPixels(a, new File(out, "20200615_000000_0_1.jpg")) > 200);
    }

    @Test
    public void importNeedsABabyAndAChosenImage() throws Exception {
        Settings2Activity settings = Robolectric.buildActivity(Settings2Activity.class).setup().get();
        tapImportInDrawer(settings);
        // With no babies, a toast explains and no gallery is started.
        assertEquals(settings.getString(R.string.babies_not_exists), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        jpeg("Camera", "a.jpg", null);
        // The image grid is opened directly on the Camera folder.
        Intent intent = new Intent(app, CustomPhotoGalleryActivity.class).putExtra("folder", "Camera");
        CustomPhotoGalleryActivity gallery = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, intent).setup().get();
        // Import with nothing selected shows a toast and leaves the grid open.
        chooseImages(gallery);
        assertEquals(settings.getString(R.string.need_select_images), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void dateComesFromExifElseFromTheFileTime() throws Exception {
        // EXIF DateTime uses the form yyyy:MM:dd HH:mm:ss, which becomes the name's digits.
        String withExif = jpeg("Camera", "exif.jpg", "2019:03:04 12:20:30");
        String plain = jpeg("Camera", "plain.jpg", null);
        // With no EXIF date, the file's modified time is used; GregorianCalendar months count from
        // 0, so month 6 appears as 07 in the name.
        new File(plain).setLastModified(new GregorianCalendar(2018, 6, 8, 9, 30, 15).getTimeInMillis());
        DialogFragment fragment = openImport(withExif, plain);
        View dialog = fragment.getView();
        // Without the all-images box, each Process handles one image and the title moves to the
        // next position, shown as "Import 2/2".
        process(dialog);
        assertEquals(Arrays.asList("20190304_122030_0.jpg"), written());
        assertEquals("Import 2/2", ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        process(dialog);
        assertEquals(Arrays.asList("20180708_093015_0.jpg", "20190304_122030_0.jpg"), written());
        // Processing the last image closes the dialog.
        assertFalse(fragment.isAdded());
    }

    @Test
    public void skipWritesNothingAndCloseEnds() throws Exception {
        DialogFragment fragment = openImport(jpeg("Camera", "a.jpg", null), jpeg("Camera", "b.jpg", null));
        View dialog = fragment.getView();
        // Skip moves to the next image without writing it.
        dialog.findViewById(R.id.buttonSkip).performClick();
        assertEquals("Import 2/2", ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        dialog.findViewById(R.id.buttonClose).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(fragment.isAdded());
        assertEquals(Collections.emptyList(), written());
    }

    @Test
    public void aFileThatIsNoImageShowsNothingAndWritesNothing() throws Exception {
        String photo = jpeg("Camera", "a.jpg", null);
        File broken = new File(new File(photo).getParentFile(), "broken.jpg");
        // Bytes that are no JPEG cannot be decoded, so the dialog shows no picture for it and
        // Process writes nothing.
        Files.write(broken.toPath(), "not a photo".getBytes());
        View dialog = openImport(broken.getPath(), photo).getView();
        ImageView image = (ImageView) dialog.findViewById(R.id.imageView);
        assertNull(image.getDrawable());
        process(dialog);
        assertEquals(Collections.emptyList(), written());
        // the next one shows, and its file is closed again
        assertNotNull(image.getDrawable());
        // Phone.openHandles must report no stream left open on the next photo's file once it is
        // shown.
        assertEquals(0, Phone.openHandles(new File(photo)));
        process(dialog);
        assertEquals(1, written().size());
    }

    /** Two babies, stored as the babies screen stores them. */
    private void addBabies() {
        new PropertiesManager(app).saveBabyData(Arrays.asList(
                new BabyData("Anna", new GregorianCalendar(2019, 0, 10).getTime()),
                new BabyData("Boris", new GregorianCalendar(2017, 2, 2).getTime())));
    }

    /**
     * A JPEG saved into DCIM/folder through the phone's media store (Robolectric's
     * FakeMediaProvider), as a camera app saves it, with an EXIF DateTime when one is given.
     */
    private String jpeg(String folder, String name, String exifDate) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH places the image under DCIM/folder, so the import sees it in that folder.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + folder);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream stream = app.getContentResolver().openOutputStream(uri)) {
            Phone.frame(320, 240).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // The DATA column gives a file path, which is what ExifInterface and the import's file
        // code take.
        Cursor cursor = app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        if (exifDate != null) {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifDate);
            // saveAttributes rewrites the file with the new DateTime tag.
            exif.saveAttributes();
        }
        return path;
    }

    /** Taps the gallery's Import action. */
    private static void chooseImages(CustomPhotoGalleryActivity gallery) {
        // Runs the options item as a tap on the menu would, reaching the activity's
        // onOptionsItemSelected.
        gallery.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_camera, 0);
    }

    /** Taps "Import photos", the drawer's fourth item. */
    private static void tapImportInDrawer(Settings2Activity settings) {
        ((ListView) settings.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, 3, 3);
    }

    /** The import dialog, opened as the gallery's "|"-joined result reaches the settings. */
    private DialogFragment openImport(String... paths) {
        addBabies();
        Settings2Activity settings = Robolectric.buildActivity(Settings2Activity.class).setup().get();
        // Request code 1 and a "data" extra with a trailing "|" are the form in which the gallery
        // result reaches the settings screen.
        settings.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", String.join("|", paths) + "|"));
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) settings.getFragmentManager().findFragmentByTag("import_images");
    }

    /** The thumbnail of a gallery cell (the code replaces its id with the position). */
    private static View thumb(ViewGroup grid, int position) {
        // The cell's first child is its thumbnail, which takes the clicks.
        return ((ViewGroup) grid.getChildAt(position)).getChildAt(0);
    }

    /** Presses Process and waits until its background task has given the buttons back. */
    private static void process(View dialog) throws InterruptedException {
        View button = dialog.findViewById(R.id.buttonProcess);
        button.performClick();
        // The button is not clickable while the task runs. The loop polls every 10 ms for up to
        // 3000 rounds, about 30 s, and idles the main looper so the task's completion is
        // delivered. A timeout ends the loop without failing; the next checks then fail.
        for (int i = 0; i < 3000 && !button.isClickable(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The photos in DCIM/BabyMoments, by name. */
    private List<String> written() {
        List<String> names = new ArrayList<>();
        // listFiles gives null when the folder does not exist yet, which yields an empty list.
        // Subfolders are skipped, and sorting makes the comparison independent of directory order.
        File[] files = out.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            if (files[i].isFile())
                names.add(files[i].getName());
        Collections.sort(names);
        return names;
    }

    /** Pixels of the lower half (where the names go) that differ clearly from the source's. */
    private static int changedPixels(String source, File result) {
        Bitmap before = BitmapFactory.decodeFile(source), after = BitmapFactory.decodeFile(result.getPath());
        int count = 0;
        for (int y = before.getHeight() / 2; y < before.getHeight(); y++)
            for (int x = 0; x < before.getWidth(); x++) {
                int p = before.getPixel(x, y), q = after.getPixel(x, y);
                // Shifts of 0, 8 and 16 compare blue, green and red and leave alpha out. One
                // channel off by more than 64 counts the pixel, and break stops it being counted
                // twice. The result must be at least as large as the source, or getPixel throws.
                for (int shift = 0; shift < 24; shift += 8)
                    if (Math.abs((p >> shift & 255) - (q >> shift & 255)) > 64) {
                        count++;
                        break;
                    }
            }
        return count;
    }
}
