/*
 * Builds timestamped JPEG file paths inside a DCIM subfolder and its Originals subfolder, creating
 * both folders on demand, and keeps a duplicate-free list of selected babies. generatePath reads
 * the clock once and stores two paths with the same file name, one in each folder, on the
 * instance; the getters return those stored values, which stay null until it is first called.
 * generatePathForImport is static, uses a given date and adds a numeric suffix until the path is
 * free.
 */
package com.b1010.babymoments;

import android.os.Environment;

import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.helpers.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ParamsProvider 
{
    /**
     * Name of the app folder under DCIM; the Originals folder sits inside it.
     */
    private static String babyMoments = "BabyMoments";
    private static String original = "Originals";
	
    private String path;
    /**
     * The getter hands out this same list, so callers' changes affect it directly.
     */
    private List<BabyData> selectedBabies = new ArrayList<BabyData>();
    
    private String pathForOriginal;

	/**
     * @return the selectedBabies
     */
    public List<BabyData> getSelectedBabies() {
        return selectedBabies;
    }

	public String getPath() {
		return this.path;
	}
    
    public String getPathForOriginal() {
        return this.pathForOriginal;
    }

	/**
	 * @return the folder path
	 */
	public static String getFolder(boolean isTemp) {
		// The temp case builds the DCIM path from StorageHelper's external storage root; otherwise
		// the public DCIM directory is used.
		if (isTemp)
			return StorageHelper.GetExternalStorage()+ "/" + Environment.DIRECTORY_DCIM + "/" + babyMoments;
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + babyMoments;
	}

	public String generatePath(boolean isTemp) {
		// Creates both the content folder and its Originals subfolder before any path inside them
		// is formed.
		File content = createContentFolderIfNeed(isTemp);

		Calendar cal = Calendar.getInstance();
		// One calendar reading feeds both names, so the two paths match down to the millisecond.
		cal.setTimeInMillis(System.currentTimeMillis());

		this.path  = getFileNameByDate(cal, content, "");
		// Same file name, placed in the Originals subfolder.
		this.pathForOriginal = getFileNameByDate(cal, ParamsProvider.getTmpFolder(isTemp), "");
		return this.path;
	}

	private static File createContentFolderIfNeed(boolean isTemp) {
		File content = new File(getFolder(isTemp));

		File originalContent = ParamsProvider.getTmpFolder(isTemp);
		if (!content.exists()) {
			// mkdirs also creates any missing parent folders.
			content.mkdirs();
		}
		if (!originalContent.exists()) {
			originalContent.mkdirs();
		}
		return content;
	}

	public static String generatePathForImport(Date date, boolean useExternal) {
		File content = createContentFolderIfNeed(useExternal);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		String res = "";
		String name = "";
		int counter = 0;
		boolean isExists = false;
		// Tries the plain name, then "_1", "_2" and so on; if name.jpg and name_1.jpg already
		// exist, name_2.jpg is returned.
		do {
			res = getFileNameByDate(cal, content, name);
			isExists =  new File(res).exists();
			if (isExists) {
				counter++;
				name = "_" + counter;
			}
		}
		while (isExists);
		return res;
	}

	private static String getFileNameByDate(Calendar cal, File content, String name) {
		// Calendar.MONTH is zero-based, hence the +1, so month index 2 becomes "03"; milliseconds
		// are not padded, and the suffix goes just before ".jpg".
		return new StringBuilder().
			append(String.format(content.getPath()+"/%d%02d%02d_%02d%02d%02d_%d" + name + ".jpg", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1,
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
				cal.get(Calendar.MILLISECOND))).toString();
	}

	public void selectedBabiesAdd(BabyData babyData) {
	    // contains relies on BabyData equality, so an equal entry is not added twice.
	    if (!this.selectedBabies.contains(babyData)) {
                this.selectedBabies.add(babyData);
            }
	}
	
	public void selectedBabiesRemove(BabyData babyData) {
	    this.selectedBabies.remove(babyData);
	}
	
	public void selectedBabiesClear() {
	    this.selectedBabies.clear();
	}
	
	public static String GetFolderName() {
	    return babyMoments;
	}

	public static File getTmpFolder(boolean useExternal) {
		// The Originals subfolder of the same base folder that getFolder picks.
		return new File(ParamsProvider.getFolder(useExternal), original);
	}
}
