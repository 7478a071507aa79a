package com.b1010.babymoments.helpers;

import android.os.Environment;

public class StorageHelper {

    /**
     * The root of the removable storage when the device reports one in SECONDARY_STORAGE (a
     * colon-separated list, the first entry is taken), else the primary external storage root.
     */
    public static String GetExternalStorage() {
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        if (secondaryStorage != null && !secondaryStorage.isEmpty()) {
            return secondaryStorage.split(":")[0];
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
