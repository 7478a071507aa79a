/*
 * Posts a high-priority notification that video processing is complete, then plays the default
 * notification sound. Tapping the notification opens the latest media through the intent from
 * Helper.getOpenInGalleryIntent. That intent sits on a back stack under MainActivity, so pressing
 * Back leads into the app.
 */
package com.b1010.babymoments.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.b1010.babymoments.MainActivity;
import com.b1010.babymoments.R;
import com.b1010.babymoments.StorageUtils;

public class NotificationHelper {

    /**
     * Incremented for each notification, so each one gets its own id and earlier ones are not
     * replaced; the count restarts from 0 when the process restarts.
     */
    private static int notificationId = 0;

    public static void showNotofication(Context context) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.notify_icon)
                        .setContentTitle(context.getString(R.string.video_processing_complete));

        StorageUtils storageUtils = new StorageUtils(context);
        Intent targetIntent = Helper.getOpenInGalleryIntent(context, storageUtils);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(targetIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer
        // notification also updates the tap target of earlier ones still on screen.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder.setAutoCancel(true);
        // Context.getColor exists from Marshmallow on; Lollipop uses the Resources method instead,
        // and older versions get no accent color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mBuilder.setColor(context.getColor(R.color.win_bg_color));
        } else
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(context.getResources().getColor(R.color.win_bg_color));
        }

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notificationId++, mBuilder.build());

        // Sound failures are printed and cannot undo the notification, which has already been
        // posted.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
