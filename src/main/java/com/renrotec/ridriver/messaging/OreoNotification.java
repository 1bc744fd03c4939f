/*
 * Wraps a Context to supply a high-importance notification channel, plus builders bound to it, for
 * Android 8.0 and later. The constructor registers the channel, getManager caches the
 * NotificationManager it uses, and getOreoNotification returns a builder tied to the same channel
 * id.
 */
package com.renrotec.ridriver.messaging;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class OreoNotification extends ContextWrapper {
    /**
     * The id ties builders to the channel created in createChannel; changing it would register a
     * separate channel.
     */
    private static final String CHANNEL_ID = "com.renrotec.riuser";
    private static final String CHANNEL_NAME = "renrotec";

    private NotificationManager notificationManager;

    public OreoNotification(Context base) {
        super(base);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // Registering an id that already exists does not change its importance, so edits here may
        // not take effect where the channel was created before.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        getManager().createNotificationChannel(notificationChannel);
    }

    public NotificationManager getManager() {
        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationCompat.Builder getOreoNotification(String title, String body, PendingIntent pendingIntent, Uri soundUri, int icon) {
        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(soundUri)
                .setAutoCancel(true);
    }
}
