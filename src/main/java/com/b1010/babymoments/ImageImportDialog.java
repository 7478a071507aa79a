/*
 * A dialog that walks through a list of image paths one at a time, showing each image scaled to
 * the screen width with an "n/total" title, and lets the user skip it or stamp it with the
 * selected babies and a date through BackgroundImageProcessor. The shared index field is the
 * cursor: skipImage and processOneImage advance it, and showImage and processOneImage dismiss the
 * dialog once it passes the end of the list. Process handles the current image only, or, with the
 * for-all checkbox, every remaining image in one AsyncTask that drives a progress bar. The date
 * comes from the file (EXIF DateTime tried against several patterns, else last-modified time) when
 * the file-date radio is checked, otherwise from the date picker.
 */
package com.b1010.babymoments;

import android.app.Activity;
import android.app.DialogFragment;
import android.database.Cursor;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.helpers.AdsHelper;
import com.b1010.babymoments.helpers.AnimationHelper;
import com.b1010.babymoments.helpers.BabyUIHelper;
import com.b1010.babymoments.helpers.BitmapHelper;
import com.b1010.babymoments.helpers.FreeHelper;
import com.b1010.babymoments.helpers.Helper;
import com.b1010.babymoments.managers.PropertiesManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ImageImportDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Position in imagesPathList of the image being shown; it starts at 0 and only ever increases.
     */
    private int index = 0;
    /**
     * Must be supplied through setImagesPathList before the view is created, because showImage
     * treats a null list as nothing to show and dismisses at once.
     */
    private ArrayList<String> imagesPathList;
    private TextView textViewTitle;
    private ScrollView menueScrollView;
    private ProgressBar progressBar;
    private CheckBox checkBoxForAll;
    private FrameLayout babiesLayout;
    private RelativeLayout menueLayout;
    private Button buttonMenue;
    private Button buttonClose;
    private Button buttonSkip;
    private Button buttonProcess;
    private RadioButton radio_date_from_file;
    private ImageView imageView;
    private LinearLayout babyCheckLinearLayout;
    private DatePicker datePicker;
    private Activity activity;
    private BabyUIHelper babyUIHelper;
    private ParamsProvider paramsProvider;
    private PropertiesManager propertiesManager;
    private BackgroundImageProcessor imageProcessor;

    public ImageImportDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme1);
        activity = getActivity();
        propertiesManager = new PropertiesManager(getActivity());
        if(FreeHelper.isFree()){
            initAdsCalbacks();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's size is set by hand below rather than by
        // the dialog window.
        View v = inflater.inflate(R.layout.activity_image_import, null, false);
        RelativeLayout parentLayout = (RelativeLayout) v.findViewById(R.id.parent);
        //set size for dialog
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
        // The dialog takes 95% of the display in each direction; a 1080x1920 display gives
        // 1026x1824.
        params.width = (int) (size.x * 0.95);
        params.height = (int) (size.y*0.95);
        parentLayout.setLayoutParams(params);


        textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        menueScrollView = (ScrollView) v.findViewById(R.id.menuScrollView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        checkBoxForAll = (CheckBox) v.findViewById(R.id.checkBoxForAll);

        babiesLayout = (FrameLayout) v.findViewById(R.id.layout_babies);
        menueLayout = (RelativeLayout) v.findViewById(R.id.menueLayout);

        buttonMenue = (Button) v.findViewById(R.id.buttonMenu);
        buttonMenue.setOnClickListener(this);

        buttonClose = (Button) v.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(this);

        buttonSkip = (Button) v.findViewById(R.id.buttonSkip);
        buttonSkip.setOnClickListener(this);

        buttonProcess = (Button) v.findViewById(R.id.buttonProcess);
        buttonProcess.setOnClickListener(this);

        radio_date_from_file = (RadioButton) v.findViewById(R.id.radioDateFromFile);

        imageView = (ImageView) v.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);

        babyCheckLinearLayout = (LinearLayout) v.findViewById(R.id.babyCheckLinearLayout);

        datePicker = (DatePicker) v.findViewById(R.id.datePicker);


        // This one ParamsProvider is handed to BabyUIHelper and later queried by processOneImage
        // for the selected babies, so both must use the same instance.
        paramsProvider = new ParamsProvider();
        babyUIHelper = new BabyUIHelper(propertiesManager, babiesLayout, activity, babyCheckLinearLayout, paramsProvider, R.layout.baby_check_standert);
        imageProcessor = new BackgroundImageProcessor(propertiesManager, activity, new WordFormsProvider(activity), true);

        babyUIHelper.drawBabies();
        showImage();
        // The settings menu is opened 500 ms after the view is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expand(menueScrollView);
            }
        }, 500);
        return v;
    }

    /**
     * Marks the menu open and turns the menu button from 0 to 180 degrees over 500 ms; onClick
     * reads the flag to choose between expand and collapse.
     */
    public void expand(View v) {
        AnimationHelper.expand(v);
        isMenueOpened = true;
        AnimationHelper.rotateWithAngleCorrection(buttonMenue, 0, 180, 500);
    }

    /**
     * Mirror of expand: clears the flag and turns the button back from 180 to 0 degrees.
     */
    public void collapse(View v) {
        AnimationHelper.collapse(v);
        isMenueOpened = false;
        AnimationHelper.rotateWithAngleCorrection(buttonMenue, 180, 0, 500);
    }

    /**
     * Being static, this flag is shared by every instance of the dialog and keeps its value
     * between them.
     */
    private static boolean isMenueOpened = false;

    private void showImage() {
        // The check is false once every image has been skipped or processed, so this call is also
        // how the dialog closes itself after the last image.
        if (imagesPathList != null && index < imagesPathList.size()) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            String path = imagesPathList.get(index);
            // Caps the picker at the current moment, so no future date can be chosen.
            datePicker.setMaxDate(System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            Date lastModDate = getDateFromFile(path);
            java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(activity);
            // The radio label shows the date getDateFromFile finds, in the device's short date
            // format, so the user sees what "date from file" would stamp.
            radio_date_from_file.setText(getString(R.string.use_date_creation) + " (" + df.format(lastModDate) + ")");
            imageView.setImageDrawable(BitmapHelper.decodeFileToScaledDrowable(activity, path, width));
            setImageNumber();
        } else {
            dismiss();
        }
    }

    private void setImageNumber() {
        // For index 2 in a list of 5 the title ends in "3/5", because index is zero-based.
        textViewTitle.setText(activity.getString(R.string.import_fragment_tittle) +  " " + (index + 1) + "/" + imagesPathList.size());
    }

    private void showAdsIfNeed(){
        // An interstitial is shown only in the free build and no more often than isTimeToShow
        // allows.
        if(FreeHelper.isFree() && isAdsClosed && isTimeToShow() ){
            lastAdsShowTime = System.currentTimeMillis();
            AdsHelper.showInterstitial(activity);
        }

    }
    private long lastAdsShowTime = 0;
    /**
     * Minimum gap between interstitials, in milliseconds (30 seconds).
     */
    private final long adsRepeatTime = 30000;
    private boolean isAdsClosed = true;

    private boolean isTimeToShow() {
        // True on the first call, when no ad has been shown yet; after an ad at time t, the next
        // is allowed from t + 30000 ms onward.
        if(lastAdsShowTime == 0 || (System.currentTimeMillis() - lastAdsShowTime >= adsRepeatTime) ) return true;
        return false;
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column; a null URI gives
     * null, and a null cursor falls back to the URI's own path.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row of the query is read.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }


    public void processImages() {
        // The three buttons stay faded and unclickable until onPostExecute re-enables them, which
        // keeps a second run from starting while one is in progress.
        setButtonDisabled(buttonClose);
        setButtonDisabled(buttonProcess);
        setButtonDisabled(buttonSkip);
        if (checkBoxForAll.isChecked()) {
            // The bar's maximum is the number of images left; starting at index 3 of 10 gives a
            // maximum of 7.
            progressBar.setMax(imagesPathList.size() - index);
            progressBar.incrementProgressBy(1);
            final int firstIndex = index;
            new AsyncTask<ArrayList<String>, Integer, Integer>() {
                protected Integer doInBackground(ArrayList<String>... params) {
                    // Each pass processes one image and advances index, so the loop ends after the
                    // last image; processOneImage also dismisses the dialog at that point if it is
                    // visible.
                    while (index < imagesPathList.size()) {
                        showAdsIfNeed();
                        processOneImage();
                        showAdsIfNeed();
                        publishProgress();
                    }
                    return 0;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // Progress counts the images done in this run, measured from the index where
                    // the run started.
                    progressBar.setProgress(index - firstIndex);
                    setImageNumber();
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    setButtonEnsabled(buttonClose);
                    setButtonEnsabled(buttonProcess);
                    setButtonEnsabled(buttonSkip);
                    Toast.makeText(activity, activity.getString(R.string.importComplete), Toast.LENGTH_LONG).show();
                }
            }.execute(imagesPathList);
        } else {
            // Single-image run: after the current image is processed, showImage moves on to the
            // next one or dismisses past the end.
            new AsyncTask<ArrayList<String>, Integer, Integer>() {
                protected Integer doInBackground(ArrayList<String>... params) {
                    processOneImage();
                    return 0;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    progressBar.setProgress(index);
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    setButtonEnsabled(buttonClose);
                    setButtonEnsabled(buttonProcess);
                    setButtonEnsabled(buttonSkip);
                    showImage();
                }
            }.execute(imagesPathList);
        }
    }

    private void setButtonDisabled(Button button) {
        // Fades the button from full to 40% opacity over 300 ms and makes it ignore taps;
        // setButtonEnsabled reverses both.
        AnimationHelper.changeAlpha(button, 1, 0.4f, 300);
        button.setClickable(false);
    }

    private void setButtonEnsabled(Button button) {
        AnimationHelper.changeAlpha(button, 0.4f, 1, 300);
        button.setClickable(true);
    }

    /**
     * Stamps the current image with the selected babies and the chosen date, passes the
     * processor's result to Helper.refreshMedia, then advances index.
     */
    private void processOneImage() {
        String path = imagesPathList.get(index);
        List<BabyData> selectedBabies = paramsProvider.getSelectedBabies();
        BabyData[] babies = selectedBabies.toArray(new BabyData[selectedBabies.size()]);
        Helper.refreshMedia(imageProcessor.processFromFile(path, babies, getDate(path)), activity);
        index++;
        if (index >= imagesPathList.size()){
            if(isVisible()) {
                // Unlike dismiss, dismissAllowingStateLoss does not throw if the fragment's state
                // has already been saved.
                dismissAllowingStateLoss();
            }
        }
    }

    private Date getDate(String path) {
        // Picker month is zero-based and is passed to Helper.getDate unchanged.
        if (radio_date_from_file.isChecked()) {
            return getDateFromFile(path);
        }else {
            return Helper.getDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }

    }

    private Date getDateFromFile(String path) {
        Date date = null;
        ExifInterface exifInterface = null;
        // If the EXIF data cannot be read, the error is logged and the last-modified fallback
        // below is used.
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {
            String dateString = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateString != null) {
                // Patterns are tried in order and the first that parses wins; because parse does
                // not need to consume the whole string, a trailing AM/PM marker is ignored by a
                // 24-hour pattern tried earlier.
                date = parseDate(dateString, "yyyy:MM:dd HH:mm:ss");
                if (date == null) {
                    date = parseDate(dateString, "yyyy:MM:dd hh:mm:ss aa");
                }
                if (date == null) {
                    date = parseDate(dateString, "yyyy/MM/dd hh:mm:ss aa");
                }
                if (date == null) {
                    date = parseDate(dateString, "yyyy/MM/dd HH:mm:ss");
                }
                if (date == null) {
                    date = parseDate(dateString, "MM/dd/yyyy hh:mm:ss aa");
                }
                if (date == null) {
                    date = parseDate(dateString, "MM/dd/yyyy HH:mm:ss");
                }
                if (date == null) {
                    date = parseDate(dateString, "MM:dd:yyyy hh:mm:ss aa");
                }
                if (date == null) {
                    date = parseDate(dateString, "MM:dd:yyyy HH:mm:ss");
                }

                if (date != null) {
                    return date;
                }
            }
        }
        // Used when there is no EXIF DateTime or none of the patterns match; a file that does not
        // exist has lastModified 0, which gives the epoch.
        return new Date(new File(path).lastModified());
    }

    @Nullable
    private Date parseDate(String dateString, String pattern) {
        // Uses the default locale and time zone, so the parsed instant depends on the device
        // settings.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null tells getDateFromFile to try the next pattern.
        return null;
    }


    public void setImagesPathList(ArrayList<String> imagesPathList) {
        this.imagesPathList = imagesPathList;
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs that compare the clicked view's id, so one click runs
        // only the branch for that id.
        if (v.getId() == R.id.buttonProcess) {
            processImages();
        }
        if (v.getId() == R.id.buttonSkip) {
            skipImage();
        }
        if (v.getId() == R.id.buttonMenu) {
            if (isMenueOpened) {
                collapse(menueScrollView);
            } else {
                expand(menueScrollView);
            }
        }
        if (v.getId() == R.id.buttonClose) {
            dismiss();
        }
        // Tapping the image closes the menu if it is open and does nothing otherwise.
        if (v.getId() == R.id.imageView && isMenueOpened) {
            collapse(menueScrollView);
        }
    }

    /**
     * Moves past the current image without processing it; showImage then shows the next one or
     * dismisses past the end.
     */
    private void skipImage() {
        index++;
        showImage();
        showAdsIfNeed();
    }

    private void initAdsCalbacks() {

    }
}
