/*
 * Runs the font settings screen with two collapsible sections, one for photo text and one for
 * video text. Each section has a font spinner filled from the fonts asset folder and a list of
 * option controls from getContent. Every control writes straight to PropertiesManager for its own
 * mode. The isFotoCollapsed and isVideoCollapsed flags are shared between onClick, which toggles a
 * section, and a delayed task in onViewCreated, which collapses sections 1.5 s after setup. The
 * preview buttons open FontPreviewFragment with the first baby's name, or with a default name when
 * there is none.
 */
package com.b1010.babymoments.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.b1010.babymoments.R;
import com.b1010.babymoments.WordFormsProvider;
import com.b1010.babymoments.adapters.FontListAdapter;
import com.b1010.babymoments.adapters.SettingsListAdapter;
import com.b1010.babymoments.controls.ExpandableHeightListView;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.helpers.AnimationHelper;
import com.b1010.babymoments.helpers.ICommand;
import com.b1010.babymoments.managers.BoolOptionsManager;
import com.b1010.babymoments.managers.EmptyOptionsManager;
import com.b1010.babymoments.managers.FontColorOptionsManager;
import com.b1010.babymoments.managers.IControlManager;
import com.b1010.babymoments.managers.PropertiesManager;
import com.b1010.babymoments.managers.SeekOptionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FontSettingsFragment extends SettingsFragmentBase implements View.OnClickListener {

    private Button buttonMenuFoto;
    private Button buttonMenuVideo;
    private Button btnFotoFontPreview;
    private Button btnVideoFontPreview;
    private RelativeLayout fontFotoLayout;
    private RelativeLayout fontVideoLayout;
    private RelativeLayout fontFotoHeaderLayout;
    private RelativeLayout fontVideoHeaderLayout;
    private ScrollView scrollView;

    /**
     * True while the section is closed; onClick flips it on every toggle, and the delayed task in
     * onViewCreated reads it.
     */
    private boolean isFotoCollapsed;
    private boolean isVideoCollapsed;

    private PropertiesManager propertiesManager;
    private ExpandableHeightListView settingsListFoto;
    private ExpandableHeightListView settingsListVideo;

    public FontSettingsFragment() {
        // Both sections count as collapsed from the start, so the delayed task in onViewCreated
        // closes any section the user has not opened by then.
        isFotoCollapsed = true;
        isVideoCollapsed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the inflated layout unchanged; all lookups and wiring happen in onViewCreated.
        return inflater.inflate(R.layout.list_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // The views are looked up through the activity, so they must already be part of the
        // activity's view hierarchy when this runs.
        scrollView = activity.findViewById(R.id.scrollView);
        fontFotoHeaderLayout = activity.findViewById(R.id.font_foto_header);
        fontFotoHeaderLayout.setOnClickListener(this);
        fontFotoLayout = activity.findViewById(R.id.font_foto);
        fontVideoHeaderLayout = activity.findViewById(R.id.font_video_header);
        fontVideoHeaderLayout.setOnClickListener(this);
        fontVideoLayout = activity.findViewById(R.id.font_video);
        // Created before fillFontSpinner and getContent run, because both read saved values
        // through it.
        propertiesManager = new PropertiesManager(activity);
        btnFotoFontPreview = activity.findViewById(R.id.btnFotoFontPreview);
        btnFotoFontPreview.setOnClickListener(this);
        btnVideoFontPreview = activity.findViewById(R.id.btnVideoFontPreview);
        btnVideoFontPreview.setOnClickListener(this);
        buttonMenuFoto = activity.findViewById(R.id.buttonMenu);
        buttonMenuFoto.setOnClickListener(this);
        buttonMenuVideo = activity.findViewById(R.id.buttonMenuVideo);
        buttonMenuVideo.setOnClickListener(this);
        settingsListFoto = activity.findViewById(R.id.photo_settings_list);
        settingsListVideo = activity.findViewById(R.id.settings_list_video);
        // setExpanded(true) is applied to both lists before their adapters are set.
        settingsListFoto.setExpanded(true);
        settingsListVideo.setExpanded(true);

        // One name is shared by both spinners and is passed to FontListAdapter.
        String babyName = getBabyName();
        fillFontSpinner(babyName, R.id.fontListView1, true);
        fillFontSpinner(babyName, R.id.fontListViewVideo, false);

        settingsListFoto.setAdapter(new SettingsListAdapter(activity, getContent(activity, true)));
        settingsListVideo.setAdapter(new SettingsListAdapter(activity, getContent(activity, false)));
        // The lists are filled first and the collapse is delayed by 1500 ms; the task also scrolls
        // the screen back to the top.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
                // A section the user has opened meanwhile stays open.
                if (isFotoCollapsed) {
                    collapse(fontFotoLayout, buttonMenuFoto);
                }
                if (isVideoCollapsed) {
                    collapse(fontVideoLayout, buttonMenuVideo);
                }
            }
        }, 1500);
    }

    @NonNull
    private List<Pair<Integer, IControlManager>> getContent(Activity activity, final boolean isFontFoto) {
        List<Pair<Integer, IControlManager>> items = new ArrayList<>();


        items.add(new Pair<Integer, IControlManager>(
                R.layout.settings_font_color,
                new FontColorOptionsManager(
                        activity,
                        R.id.colorButton,
                        propertiesManager, propertiesManager.getFontColor(isFontFoto),
                        isFontFoto)));

        // The three check box rows use the same layout and view ids; they differ only in their
        // label, initial value and the save call in their callback.
        items.add(new Pair<Integer, IControlManager>(
                R.layout.settings_font_boolean_param,
                new BoolOptionsManager(
                        R.id.fontBooleanCheckBox,
                        propertiesManager.getIsFontBold(isFontFoto),
                        R.id.paramNameTextView,
                        getResources().getString(R.string.font_bold),
                        new ICommand() {
                            @Override
                            public void execute(Object arg) {
                                // The callback argument is cast to Boolean, so the manager must
                                // pass a Boolean, or a ClassCastException is thrown.
                                propertiesManager.saveFontIsBold((Boolean) arg, isFontFoto);
                            }
                        })));

        items.add(new Pair<Integer, IControlManager>(
                R.layout.settings_font_boolean_param,
                new BoolOptionsManager(
                        R.id.fontBooleanCheckBox,
                        propertiesManager.getIsFontPrintShadow(isFontFoto),
                        R.id.paramNameTextView,
                        getResources().getString(R.string.font_shadow),
                        new ICommand() {
                            @Override
                            public void execute(Object arg) {
                                propertiesManager.saveIsFontPrintShadow((Boolean) arg, isFontFoto);
                            }
                        })));

        items.add(new Pair<Integer, IControlManager>(
                R.layout.settings_font_boolean_param,
                new BoolOptionsManager(
                        R.id.fontBooleanCheckBox,
                        propertiesManager.getIsFontStroke(isFontFoto),
                        R.id.paramNameTextView,
                        getResources().getString(R.string.font_IsStroke),
                        new ICommand() {
                            @Override
                            public void execute(Object arg) {
                                propertiesManager.saveIsFontStroke((Boolean) arg, isFontFoto);
                            }
                        })));

        items.add(new Pair<Integer, IControlManager>(
                R.layout.settings_font_seek_bar,
                new SeekOptionManager(
                        propertiesManager,
                        propertiesManager.getStrokerSize(isFontFoto),
                        20,
                        getResources().getString(R.string.font_stroke_size),
                        new ICommand() {
                            @Override
                            public void execute(Object arg) {
                                propertiesManager.saveStrokerSize((Integer) arg, isFontFoto);
                            }
                        })));

        items.add(new Pair<Integer, IControlManager>(
                R.layout.settings_font_seek_bar,
                new SeekOptionManager(
                        propertiesManager,
                        propertiesManager.getFontSize(isFontFoto),
                        propertiesManager.getMaxFontSize(),
                        getResources().getString(R.string.font_size),
                        new ICommand() {
                            @Override
                            public void execute(Object arg) {
                                propertiesManager.saveFontSize((Integer) arg, isFontFoto);
                            }
                        })));

        // Final so the anonymous callback below can capture it.
        final int maxFontTransparency = propertiesManager.getMaxFontTransparency();
        items.add(new Pair<Integer, IControlManager>(
                R.layout.settings_font_seek_bar,
                new SeekOptionManager(
                        propertiesManager,
                        maxFontTransparency - propertiesManager.getFontTransparency(isFontFoto),
                        maxFontTransparency,
                        getResources().getString(R.string.font_transparency),
                        new ICommand() {
                            @Override
                            public void execute(Object arg) {
                                propertiesManager.saveFontTransparency(maxFontTransparency - ((Integer) arg).intValue(), isFontFoto);
                            }
                        })));

        if (!isFontFoto) {
            // Add space to bottom of the list for video settings
            items.add(new Pair<Integer, IControlManager>(R.layout.settings_empty, new EmptyOptionsManager()));
        }
        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills one spinner with every file name in the fonts asset folder and preselects the saved
     * font. Selecting an item saves its font for the given mode.
     */
    private void fillFontSpinner(String babyName, int controlId, final boolean isFontFoto) {
        Activity activity = getActivity();
        Spinner fontSpinner = activity.findViewById(controlId);
        fontSpinner.setVisibility(View.VISIBLE);
        List<String> fontFileNames = new ArrayList<String>();
        String[] assetFileNames = null;
        int selectedItemPosition = 0;
        String selectedFont = propertiesManager.getSelectedFont(isFontFoto);
        try {
            // If listing the folder throws IOException, the exception is swallowed and the spinner
            // gets an empty list.
            assetFileNames = activity.getResources().getAssets().list("fonts");

            if (assetFileNames.length > 0) {
                int counter = 0;
                for (String fileName : assetFileNames) {
                    fontFileNames.add(fileName);
                    if (fileName.equals(selectedFont)) {
                        // Position 0 remains selected when no file name equals the saved font.
                        selectedItemPosition = counter;
                    }
                    counter += 1;
                }
            }

        } catch (IOException e) {
        }
        Log.d("selectedItemPosition", String.valueOf(selectedItemPosition));
        final FontListAdapter adapter = new FontListAdapter(activity, babyName, fontFileNames);
        fontSpinner.setAdapter(adapter);
        fontSpinner.setSelection(selectedItemPosition);

        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The font name is taken from the tag of the selected view rather than from the
                // list by position; a null view or a null tag saves nothing.
                if (view == null) return;
                String fontFileName = (String) view.getTag();
                if (fontFileName != null) {
                    propertiesManager.saveSelectedFont(fontFileName, isFontFoto);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Uses only the first entry of getBabyDatas and falls back to the default name string when
     * that list is empty.
     */
    private String getBabyName() {
        List<BabyData> babies = propertiesManager.getBabyDatas();
        BabyData baby = null;
        if (babies.size() > 0) {
            baby = babies.get(0);
        }
        if (baby != null) {
            return baby.getName();
        } else {
            return getActivity().getResources().getString(R.string.defaultBabyName);
        }
    }

    /**
     * Like getBabyName, but formats the first baby through toText with today's date and word
     * forms; without a baby, it returns the same default name with no age.
     */
    private String getBabyNameWithAge() {
        List<BabyData> babies = propertiesManager.getBabyDatas();
        BabyData baby = null;
        if (babies.size() > 0) {
            baby = babies.get(0);
        }
        if (baby != null) {
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(System.currentTimeMillis());
            return baby.toText(new WordFormsProvider(getActivity()), today);
        } else {
            return getActivity().getResources().getString(R.string.defaultBabyName);
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requesting the options menu makes the system call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.font_settings_fragment_menu, menu);

        MenuItem cameraMenu = menu.findItem(R.id.action_camera);
        cameraMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false leaves the click unconsumed, so the normal menu item handling
                // still runs after the activity is asked to finish.
                getActivity().finish();
                return false;
            }
        });
    }

    /**
     * Passes everything through setters, so the dialog sees the settings as saved at the moment of
     * the click. The age text is computed now, using the current date.
     */
    public void showPreviewDialog(PropertiesManager propertiesManager, boolean isFontFoto) {
        FontPreviewFragment fontPreviewFragment = new FontPreviewFragment();
        fontPreviewFragment.setPropertiesManager(propertiesManager);
        fontPreviewFragment.setIsFontFoto(isFontFoto);
        fontPreviewFragment.setAssets(getActivity().getAssets());
        fontPreviewFragment.setText(getBabyName());
        fontPreviewFragment.setTextWithAge(getBabyNameWithAge());

        fontPreviewFragment.show(getFragmentManager(), "fontPreview");
    }


    public void expand(View content, View button) {
        AnimationHelper.expand(content);
        // Collapse passes the same angles in reverse order, so the button turns back to where
        // expand started it.
        AnimationHelper.rotateWithAngleCorrection(button, 0, 180, 500);
    }

    public void collapse(View content, View button) {
        AnimationHelper.collapse(content);
        AnimationHelper.rotateWithAngleCorrection(button, 180, 0, 500);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // The header and its arrow button both toggle the same section. Each id matches at most
        // one branch, so a click toggles only one section or opens only one preview.
        if (id == R.id.font_foto_header || id == R.id.buttonMenu) {
            if (isFotoCollapsed) {
                expand(fontFotoLayout, buttonMenuFoto);
                isFotoCollapsed = false;
            } else {
                collapse(fontFotoLayout, buttonMenuFoto);
                isFotoCollapsed = true;
            }
        }

        if (id == R.id.font_video_header || id == R.id.buttonMenuVideo) {
            if (isVideoCollapsed) {
                expand(fontVideoLayout, buttonMenuVideo);
                isVideoCollapsed = false;
            } else {
                collapse(fontVideoLayout, buttonMenuVideo);
                isVideoCollapsed = true;
            }
        }
        if (id == R.id.btnFotoFontPreview) {
            showPreviewDialog(propertiesManager, true);
        }
        if (id == R.id.btnVideoFontPreview) {
            showPreviewDialog(propertiesManager, false);
        }
    }
}
