/*
 * Stores and reads the app's settings and small bits of state in the default shared preferences,
 * each under its own string key. Most setters go through the private savePropety overloads, which
 * write one value and commit at once, while getters read with a fixed default so a fresh install
 * still gets a value. Photo and video text styles use separate keys, and every video getter falls
 * back to the photo value until a video value has been saved. Babies and camera picture sizes are
 * kept as string sets whose entries are parsed back into objects on each read.
 */
package com.b1010.babymoments.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.data.CameraPictureSize;
import com.b1010.babymoments.data.FlashModes;
import com.b1010.babymoments.data.SoundModes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("unused")
public class PropertiesManager {
    /**
     * Kept so getBabyDatas can ask for the device's current date format when reading older
     * birthday strings.
     */
    private final Context context;
    /**
     * The app-wide default preferences; every key in this class lives in this one store, and
     * clear() empties all of it.
     */
    private SharedPreferences preferences;
    private String isApplicationInitiated = "isApplicationInitiated";

    private String backCameraSupportedPictureSizes = "backCameraSupportedPictureSizes";
    private String frontCameraSupportedPictureSizes = "frontCameraSupportedPictureSizes";
    private String isFrontCameraExists = "isFrontCameraExists";

    private String selectedFontName = "selectedFontName";
    private String isFontBold = "isFontBold";
    private String fontColor = "fontColor";
    private String isFontPrintShadow = "isFontPrintShadow";
    private String isFontStroke = "isFontStroke";
    private String fontSize = "fontSize";
    private String soundStateKey = "soundStateKey";
    private String strokerSize = "strokerSize";
    private String isSaveGPS = "isSaveGPS";
    private String fontTransparency = "fontTransparency";

    private String fontColorVideo = "fontColorVideo";
    private String isFontBoldVideo = "isFontBoldVideo";
    private String isFontPrintShadowVideo = "isFontPrintShadowVideo";
    private String isFontStrokeVideo = "isFontStrokeVideo";
    private String strokerSizeVideo = "strokerSizeVideo";
    private String fontSizeVideo = "fontSizeVideo";
    private String fontTransparencyVideo = "fontTransparencyVideo";
    private String selectedFontNameVideo = "selectedFontNameVideo";

    private String userId = "userId";
    private String promoShowDate = "PromoShowDate";
    private String isPromoActivated = "isPromoActivated";
    private String premiumPeriod = "premiumPeriod";
    private String promoCount = "promoCount";
    private String promoShowTime = "promoShowTime";
    private String neverAskPromo = "neverAskPromo";

    private String saveOriginalVideo = "saveOriginalVideo";
    private String saveOriginalPhoto = "saveOriginalPhoto";
    private String saveToExternalStorage = "saveToExternalStorage";
    private String shotCount = "shotCount";
    private String isPresendByShotCount = "isPresendByShotCount";
    private String previousAppStartDay = "previousAppStartDay";
    private String numberOfDaysInRow = "numberOfDaysInRow";
    private String previousInterstitialShowTime = "previousInterstitialShowTime";
    private String firstStartDate = "firstStartDate";

    public static final String backCameraResolutionKey = "backCameraResolutionKey";
    public static final String frontCameraResolutionKey = "frontCameraResolutionKey";

    public static final String flashStateKey = "flashState";

    public static final String childrenKey = "children";
    public static final String childrenDataSeparator = "~";
    private static final String birthdayFormat = "yyyy-MM-dd";
    public static final String cameraResolutionSeparator = "x";


    public PropertiesManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each overload opens its own editor and commits synchronously on the calling thread, so every
     * setter is one separate write to disk; the boolean result of commit is not checked.
     */
    private void savePropety(String key, String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.commit();
    }

    private void savePropety(String key, boolean val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }


    private void savePropety(String key, int val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    private void savePropety(String key, long val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    public void saveFlashState(FlashModes state) {
        savePropety(flashStateKey, state.getValue());
    }

    public FlashModes getFlashMode() {
        // The mode is stored as its int value and turned back with toEnumValue; with nothing
        // saved, OFF's value is read, so the result is OFF.
        return FlashModes.toEnumValue(preferences.getInt(flashStateKey, FlashModes.OFF.getValue()));
    }

    /**
     * Each baby is one string "name~birthday" in a string set, so the list order follows set
     * iteration, not the order it was saved in. A birthday saved in the device's date format, as
     * earlier versions did, is still read while that format holds.
     */
    public List<BabyData> getBabyDatas() {
        List<BabyData> result = new ArrayList<BabyData>();
        Set<String> defval = new HashSet<String>();

        for (String raw : preferences.getStringSet(childrenKey, defval)) {
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
            try {
                // Splitting at the last "~" keeps any "~" in the name, so "Anna~2015-03-07" gives
                // name "Anna" and birthday "2015-03-07".
                int separatorPosition = raw.lastIndexOf(childrenDataSeparator);
                String name = raw.substring(0, separatorPosition);
                String birthday = raw.substring(separatorPosition + 1, raw.length());
                // The ParsePosition overload returns null on failure instead of throwing, so the
                // fixed format is tried first; only when it fails does the device format parse,
                // and its ParseException is caught so that one entry is skipped rather than
                // aborting the read.
                Date date = new SimpleDateFormat(birthdayFormat, Locale.US).parse(birthday, new ParsePosition(0));
                result.add(new BabyData(name, date != null ? date : dateFormat.parse(birthday)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void saveBabyData(List<BabyData> data) {
        // Birthdays are written in one fixed format, whatever the device's date format is now or
        // later, so only the date part survives a round trip.
        DateFormat dateFormat = new SimpleDateFormat(birthdayFormat, Locale.US);
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> values = new HashSet<String>();
        for (BabyData babyData : data) {
            // Because the set keeps unique strings, two babies with the same name and birthday
            // date collapse into one entry.
            values.add(babyData.getName() + childrenDataSeparator + dateFormat.format(babyData.getBirthday()));
        }

        editor.putStringSet(childrenKey, values);
        editor.commit();
    }

    public void updateBaby(String oldName, Date oldBirthday, String newName, Date newBirthday) {
        List<BabyData> babyDatas = getBabyDatas();
        for (BabyData babyData : babyDatas) {
            // Birthdays are compared with Date.equals, i.e. to the millisecond, and a stored
            // birthday reads back as midnight of its date, so oldBirthday must be that same
            // instant to match; only the first match is changed and, with none, the list is saved
            // unchanged.
            if(babyData.getName().equals(oldName) && babyData.getBirthday().equals(oldBirthday)) {
                babyData.setName(newName);
                babyData.setBirthday(newBirthday);
                break;
            }
        }

        saveBabyData(babyDatas);
    }


    /**
     * Looks for the first entry equal by name and birthday and removes only that one. With no
     * match, the list is written back unchanged.
     */
    public void deleteBabyData(BabyData data) {
        List<BabyData> babyDatas = getBabyDatas();
        int position = -1;

        for (int i = 0; i < babyDatas.size(); i++) {
            BabyData temp = babyDatas.get(i);
            if(temp.getName().equals(data.getName()) && temp.getBirthday().equals(data.getBirthday())) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            babyDatas.remove(position);
        }
        saveBabyData(babyDatas);
    }

    public void saveBackCameraResolution(String sizes) {
        savePropety(backCameraResolutionKey, sizes);
    }

    public void saveFrontCameraResolution(String sizes) {
        savePropety(frontCameraResolutionKey, sizes);
    }

    public CameraPictureSize getBackCameraPictureSize() {
        return getCameraPictureSize(backCameraResolutionKey);
    }

    public CameraPictureSize getFrontCameraPictureSize() {
        return getCameraPictureSize(frontCameraResolutionKey);
    }

    @NonNull
    private CameraPictureSize getCameraPictureSize(String key) {
        // Returns null when the key was never saved or holds an empty string, so callers must
        // handle a missing resolution.
        String raw = preferences.getString(key, null);
        if(raw == null || raw.isEmpty()) {
            return null;
        }

        return stringToCameraPictureSize(raw);
    }

    @NonNull
    private CameraPictureSize stringToCameraPictureSize(String raw) {
        // Stored form is width, "x", height, e.g. "1920x1080" gives width 1920 and height 1080;
        // text that is not a number makes Integer.parseInt throw NumberFormatException out of this
        // method.
        int separatorPosition = raw.lastIndexOf(cameraResolutionSeparator);
        CameraPictureSize result = new CameraPictureSize();
        result.width = Integer.parseInt(raw.substring(0, separatorPosition));
        result.height = Integer.parseInt(raw.substring(separatorPosition + 1, raw.length()));
        return result;
    }

    public boolean isPropertiesInitiated() {
        return preferences.getBoolean(isApplicationInitiated, false);
    }

    public void saveBackCameraSupportedPictureSizes(List<CameraPictureSize> sizes) {
        saveSupportedPictureSizes(backCameraSupportedPictureSizes, sizes);
    }

    public void saveFrontCameraSupportedPictureSizes(List<CameraPictureSize> sizes) {
        saveSupportedPictureSizes(frontCameraSupportedPictureSizes, sizes);
    }

    /**
     * Each size is written as "WxH" into a set, so duplicate sizes are stored once and the saved
     * order is lost; the getters restore an order by sorting.
     */
    public void saveSupportedPictureSizes(String key, List<CameraPictureSize> sizes) {
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> result = new HashSet<String>();
        for (CameraPictureSize size : sizes) {
            result.add(size.width + cameraResolutionSeparator + size.height);
        }

        editor.putStringSet(key, result);
        editor.commit();
    }

    public CameraPictureSize[] getBackCameraSupportedPictureSizes() {
        return getCameraSupportedPictureSizes(backCameraSupportedPictureSizes);
    }

    public CameraPictureSize[] getFrontCameraSupportedPictureSizes() {
        return getCameraSupportedPictureSizes(frontCameraSupportedPictureSizes);
    }

    @NonNull
    private CameraPictureSize[] getCameraSupportedPictureSizes(String key) {
        Set<String> defVal = new HashSet<String>();
        Set<String> temp = preferences.getStringSet(key, defVal);
        // With the key absent the empty default gives a zero-length array, which the sort leaves
        // empty.
        CameraPictureSize[] result = new CameraPictureSize[temp.size()];
        int counter = 0;
        for (String raw : temp) {
            result[counter] = stringToCameraPictureSize(raw);
            counter++;
        }

        // Sorts largest first: by width descending, then by height descending for equal widths,
        // e.g. 1280x720, 1920x1080, 1920x1440 become 1920x1440, 1920x1080, 1280x720.
        Arrays.sort(result, new Comparator<CameraPictureSize>() {
            @Override
            public int compare(CameraPictureSize leftSize, CameraPictureSize rightSize) {
                if(leftSize.width > rightSize.width) {
                    return -1;
                } else if(leftSize.width == rightSize.width && leftSize.height > rightSize.height) {
                    return -1;
                } else if(leftSize.width == rightSize.width && leftSize.height == rightSize.height) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return result;
    }

    public boolean chackFacingCameraExists() {
        return preferences.getBoolean(isFrontCameraExists, false);
    }

    public void saveIsFrontCameraExists(boolean isExists) {
        savePropety(isFrontCameraExists, isExists);
    }

    /**
     * Removes every key in the default preferences, including the initiated flag, so
     * isPropertiesInitiated returns false afterwards and every getter falls back to its default.
     */
    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Paired with isPropertiesInitiated, which reads false until this flag is written.
     */
    public void setIsPropertiesInitiated() {
        savePropety(isApplicationInitiated, true);
    }

    public void saveSelectedFont(String fontName, boolean forPhoto) {
        if(forPhoto) {
            savePropety(selectedFontName, fontName);
        } else {
            savePropety(selectedFontNameVideo, fontName);
        }
    }

    /**
     * With forPhoto false the video key is read and, if unset, the photo value (itself defaulted)
     * is returned; the same fallback chain is used by the bold, color, shadow, stroke, size,
     * stroke-size and transparency getters below.
     */
    public String getSelectedFont(boolean forPhoto) {
        if(forPhoto) {
            return preferences.getString(selectedFontName, "Sumkin typeface.otf");
        } else {
            return preferences.getString(selectedFontNameVideo, getSelectedFont(true));
        }
    }

    public void saveFontIsBold(boolean isBold, boolean forPhoto) {
        if(forPhoto) {
            savePropety(isFontBold, isBold);
        } else {
            savePropety(isFontBoldVideo, isBold);
        }
    }

    public boolean getIsFontBold(boolean forPhoto) {
        if(forPhoto) {
            return preferences.getBoolean(isFontBold, false);
        } else {
            return preferences.getBoolean(isFontBoldVideo, getIsFontBold(true));
        }
    }

    public void saveFontColor(int color, boolean forPhoto) {
        if(forPhoto) {
            savePropety(fontColor, color);
        } else {
            savePropety(fontColorVideo, color);
        }
    }

    public int getFontColor(boolean forPhoto) {
        if(forPhoto) {
            // Unset photo color defaults to Color.CYAN, and the video color inherits whatever this
            // returns until saveFontColor is called with forPhoto false.
            return preferences.getInt(fontColor, Color.CYAN);
        } else {
            return preferences.getInt(fontColorVideo, getFontColor(true));
        }
    }

    public boolean getIsFontPrintShadow(boolean forPhoto) {
        if(forPhoto) {
            return preferences.getBoolean(isFontPrintShadow, true);
        } else {
            return preferences.getBoolean(isFontPrintShadowVideo, getIsFontPrintShadow(true));
        }
    }

    public void saveIsFontPrintShadow(boolean val, boolean forPhoto) {
        if(forPhoto) {
            savePropety(isFontPrintShadow, val);
        } else {
            savePropety(isFontPrintShadowVideo, val);
        }

    }

    public boolean getIsFontStroke(boolean forPhoto) {
        if(forPhoto) {
            return preferences.getBoolean(isFontStroke, true);
        } else {
            return preferences.getBoolean(isFontStrokeVideo, getIsFontStroke(true));
        }
    }

    public void saveIsFontStroke(boolean val, boolean forPhoto) {
        if(forPhoto) {
            savePropety(isFontStroke, val);
        } else {
            savePropety(isFontStrokeVideo, val);
        }
    }

    public int getFontSize(boolean forPhoto) {
        if(forPhoto) {
            return preferences.getInt(fontSize, 24);
        } else {
            return preferences.getInt(fontSizeVideo, getFontSize(true));
        }
    }

    public void saveFontSize(int val, boolean forPhoto) {
        if(forPhoto) {
            savePropety(fontSize, val);
        } else {
            savePropety(fontSizeVideo, val);
        }
    }

    public SoundModes getSoundMode() {
        // Same int round trip as the flash mode, defaulting to OFF.
        return SoundModes.toEnumValue(preferences.getInt(soundStateKey, SoundModes.OFF.getValue()));
    }

    public void saveSoundState(SoundModes mode) {
        savePropety(soundStateKey, mode.getValue());
    }

    public int getStrokerSize(boolean forPhoto) {
        if(forPhoto) {
            return preferences.getInt(strokerSize, 2);
        } else {
            return preferences.getInt(strokerSizeVideo, getStrokerSize(true));
        }
    }

    public void saveStrokerSize(int val, boolean forPhoto) {
        if(forPhoto) {
            savePropety(strokerSize, val);
        } else {
            savePropety(strokerSizeVideo, val);
        }
    }

    public boolean getIsSaveGPS() {
        return preferences.getBoolean(isSaveGPS, true);
    }

    public void saveIsSaveGPS(Boolean val) {
        savePropety(isSaveGPS, val);
    }

    /**
     * Fixed upper bound, not stored; the photo size default of 24 lies below it.
     */
    public int getMaxFontSize() {
        return 45;
    }

    public int getFontTransparency(boolean forPhoto) {
        if(forPhoto) {
            // The photo default 255 equals getMaxFontTransparency, so an unset value sits at the
            // top of the range.
            return preferences.getInt(fontTransparency, 255);
        } else {
            return preferences.getInt(fontTransparencyVideo, getFontTransparency(true));
        }
    }

    public void saveFontTransparency(int val, boolean forPhoto) {
        if(forPhoto) {
            savePropety(fontTransparency, val);
        } else {
            savePropety(fontTransparencyVideo, val);
        }
    }

    public int getMaxFontTransparency() {
        return 255;
    }

    public void saveUserId(String userId) {
        savePropety(this.userId, userId);
    }

    public String getPromoId() {
        // Reads the key written by saveUserId, so this returns the value passed there, or the
        // empty default if none was saved.
        return preferences.getString(userId, "");
    }

    public Date getPromoShowDate() {
        // With nothing saved the stored long defaults to 0, giving the Date at the epoch;
        // getPremiumPeriod and getTimeOfPreviousInterstitial read the same way.
        return new Date(preferences.getLong(promoShowDate, 0));
    }

    public void setPromoShowDate(Date date) {
        // Stored as epoch milliseconds from getTime, so any Date round trips exactly; a null date
        // would throw here.
        savePropety(promoShowDate, date.getTime());
    }

    public boolean isPromoActivated() {
        return preferences.getBoolean(isPromoActivated, false);
    }

    public void SetPromoActivated(boolean val) {
        savePropety(isPromoActivated, val);
    }

    public Date getPremiumPeriod() {
        return new Date(preferences.getLong(premiumPeriod, 0));
    }

    public void savePremiumPeriod(Date date) {
        savePropety(premiumPeriod, date.getTime());
    }

    public int getPromoCount() {
        return preferences.getInt(promoCount, 0);
    }

    public void savePromoCount(int val) {
        savePropety(promoCount, val);
    }

    public void setNeverAskPromo(boolean val) {
        savePropety(neverAskPromo, val);
    }

    public boolean getNeverAskPromo() {
        return preferences.getBoolean(neverAskPromo, false);
    }

    public boolean getIsSaveOriginalVideo() {
        return preferences.getBoolean(saveOriginalVideo, false);
    }

    public void saveIsSaveOriginalVideo(Boolean val) {
        savePropety(saveOriginalVideo, val);
    }

    public boolean getIsSaveOriginalPhoto() {
        return preferences.getBoolean(saveOriginalPhoto, false);
    }

    public void saveIsSaveOriginalPhoto(Boolean val) {
        savePropety(saveOriginalPhoto, val);
    }

    public boolean getUseExternalStorage() {
        return preferences.getBoolean(saveToExternalStorage, false);
    }

    public void saveUseExternalStorage(Boolean val) {
        savePropety(saveToExternalStorage, val);
    }

    public int getShotCount() {
        return preferences.getInt(shotCount, 0);
    }

    public boolean getIsPresentByShotCount() {
        return preferences.getBoolean(isPresendByShotCount, false);
    }

    public void setShotCount(int val) {
        savePropety(shotCount, val);
    }

    public void setIsPresentByShotCount(boolean val) {
        savePropety(isPresendByShotCount, val);
    }

    public Date getPreviousAppStartDay() {
        Calendar temp = Calendar.getInstance();
        // Before any save the default is the current time minus one year, so a first read looks
        // like a start a year ago rather than the epoch.
        temp.add(Calendar.YEAR, -1);
        return new Date(preferences.getLong(previousAppStartDay, temp.getTimeInMillis()));
    }

    public void setPreviousAppStartDay(Date val) {
        savePropety(previousAppStartDay, val.getTime());
    }

    public int getNumberOfDaysInRow() {
        return preferences.getInt(numberOfDaysInRow, 0);
    }

    public void setNumberOfDaysInRow(int val) {
        savePropety(numberOfDaysInRow, val);
    }

    public Date getTimeOfPreviousInterstitial() {
        return new Date(preferences.getLong(previousInterstitialShowTime, 0));
    }

    public void setTimeOfPreviousInterstitial(Date val) {
        savePropety(previousInterstitialShowTime, val.getTime());
    }

    public Date getFirstStartDate() {
        // Zero is the not-yet-set marker: the first read stores the current time and returns it,
        // so later reads return that same saved instant.
        long result = preferences.getLong(firstStartDate, 0);
        if(result == 0) {
            Date todayDate = Calendar.getInstance().getTime();
            setFirstStartDate(todayDate);
            return todayDate;
        } else {
            return new Date(result);
        }
    }

    public void setFirstStartDate(Date val) {
        savePropety(firstStartDate, val.getTime());
    }
}
