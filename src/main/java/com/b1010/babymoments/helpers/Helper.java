/*
 * Static helpers that build and start Android intents for sharing, viewing media and opening
 * settings, plus unit conversions, sound playback and storage lookups. The methods keep no state
 * of their own. The gallery methods get the most recent media from StorageUtils and fall back from
 * a camera review intent to a generic view intent. getOpenInGalleryIntent is shared with the
 * notification code, so it only builds the intent and leaves starting it to the caller.
 */
package com.b1010.babymoments.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.b1010.babymoments.ImageImportDialog;
import com.b1010.babymoments.R;
import com.b1010.babymoments.Settings2Activity;
import com.b1010.babymoments.StorageUtils;
import com.b1010.babymoments.data.SoundModes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class Helper {

    /**
     * Asks the media scanner to index the file at path so it appears in galleries; the broadcast
     * returns at once and the scan happens later.
     */
    public static void refreshMedia(String path, Context context) {
        Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

    public static void openSettingsActivity(Activity activity) {
        final Intent intent = new Intent(activity, Settings2Activity.class);
        activity.startActivity(intent);
    }

    public static void sendImage(String outputImagePath, Activity activity) {

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(outputImagePath));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/jpeg");
        activity.startActivity(Intent.createChooser(share, "Send"));
    }

    public static void shareApp(Activity activity) {
        String sharedUrl = activity.getString(R.string.free_app_url);
        shareApp(activity, sharedUrl);
    }

    public static void shareApp(Activity activity, String sharedUrl) {
        Intent sendToIntent = new Intent();
        sendToIntent.setAction(Intent.ACTION_SEND);
        sendToIntent.putExtra(Intent.EXTRA_TEXT, sharedUrl);

        sendToIntent.setType("text/plain");
        activity.startActivity(sendToIntent);
    }

    /**
     * The shared text is the promo_code format string filled with the code, then a newline and the
     * app URL.
     */
    public static void shareAppWithPromo(Activity activity, String promoCode) {
        String sharedUrl = activity.getString(R.string.free_app_url);
        String sharedText = String.format(activity.getString(R.string.promo_code), promoCode);
        sharedUrl = sharedText + "\n" + sharedUrl;
        Helper.shareApp(activity, sharedUrl);
    }

    private boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager conMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        return (activeNetwork != null && activeNetwork.isConnected());
    }

    public static void openInGallery(Activity activity, StorageUtils storageUtils) {
        try {
            activity.startActivity(getOpenInGalleryIntent(activity,storageUtils));
        } catch (ActivityNotFoundException e) {
            // no app can show the media; nothing to open
        }
    }

    /**
     * Prefers the last scanned media, then the newest media from StorageUtils. A URI that cannot
     * be opened for reading is dropped, and with no usable URI the image collection itself is
     * shown.
     */
    public static Intent getOpenInGalleryIntent(Context context, StorageUtils storageUtils) {
        Uri uri = storageUtils.getLastMediaScanned();
        if (null == uri) {
            StorageUtils.Media media = storageUtils.getLatestMedia();
            if (null != media) uri = media.uri;
        }
        if (uri != null) {
            // check for the presence of the media and if verification fails
            // null out the lastMediaUri so we do not keep using it
            try {
                // Opening and then closing a descriptor only proves that the item still exists and
                // can be read.
                ParcelFileDescriptor inputPFD = context.getContentResolver().openFileDescriptor(uri, "r");
                if (null == inputPFD){
                    uri = null;
                } else {
                    inputPFD.close();
                }
            } catch (IOException e) {
                uri = null;
            }
        }
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // The camera review action is tried first; ACTION_VIEW on the same URI is the fallback.
        Intent reviewIntent = new Intent("com.android.camera.action.REVIEW", uri);
        try {
            // Making the intent never throws, so a missing review activity is found by resolving.
            if (reviewIntent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            return reviewIntent;
        }catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
            // No app shows it: the review intent is returned, and starting it fails as before.
            return reviewIntent;
        }
    }

    /**
     * Unlike openInGallery, this always opens the whole image collection, and it does nothing if
     * neither intent resolves.
     */
    public static void openGallery(Activity activity) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            activity.startActivity(new Intent("com.android.camera.action.REVIEW", uri));
        }catch (ActivityNotFoundException e) {
            // no review activity available, fall back to a plain view intent
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    public static void playSound(Context context, SoundModes soundMode) {
        if (soundMode == SoundModes.OFF) {
            return;
        }
        // A new player is created for each call; releasing it on completion frees it once the
        // shutter sound ends.
        MediaPlayer player = MediaPlayer.create(context,
                R.raw.camera_shutter);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        player.start();
    }

    public static int getDpToPixels(int dp, Activity activity) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so the result is 5.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    public static int getPixelsToDp(int pixels, Activity activity) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Rounds to nearest, as getDpToPixels does, so the two are inverses.
        int dp = Math.round(pixels / scale);
        return dp;
    }

    public static void openImportPhotos(Activity activity, ArrayList<String> imagePathList) {
        ImageImportDialog imageImportDialog = new ImageImportDialog();
        imageImportDialog.setImagesPathList(imagePathList);
        imageImportDialog.show(activity.getFragmentManager(), "import_images");
    }

    /**
     * Uses the deprecated Date constructor, which takes years since 1900 and a zero-based month,
     * so month 0 is January; day is the day of the month.
     */
    public static Date getDate(int year, int month, int day) {
        return new Date(year - 1900, month, day);
    }

    /**
     * From KitKat on, returns the app-specific directory on each external volume. Earlier releases
     * get a one-element array holding the shared public directory for that type instead.
     */
    public static File[] getExternalFilesDirs(String type, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return context.getExternalFilesDirs(type);
        } else {
            File[] files = new File[1];
            files[0] = Environment.getExternalStoragePublicDirectory(type);
            return files;
        }
    }
}
