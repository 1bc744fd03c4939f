/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications that open either
 * an order screen or the chat list. onMessageReceived checks for a data payload. It then picks
 * either the API 26-and-later path, which builds through OreoNotification's channel, or the older
 * builder path. Both paths read the same payload keys into shared fields, choose the target
 * activity and text the same way, and post with a millisecond-based id.
 */
package com.renrotec.ridriver.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.activity.AccOrderActivity;
import com.renrotec.ridriver.activity.ListChatActivity;

public class MyFirebaseMessaging extends FirebaseMessagingService {
    /**
     * Filled from the payload on each message; an absent key becomes null, since Map.get returns
     * null for it.
     */
    String title,message,userid,userName,nomorUser,body,orderID,isTeman;
    NotificationCompat.Builder builder;
    Intent resultIntent;
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages without a data payload post nothing from this service.
        if(remoteMessage.getData().size()>0) {
            if(remoteMessage.getData()!=null) {
                // API 26 and up require a notification channel, which OreoNotification supplies.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    sendOreoNotification(remoteMessage);
                } else {
                    sendNotification(remoteMessage);
                }
            }
        }
    }

    private void sendOreoNotification(RemoteMessage remoteMessage) {
        try {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
            userid = remoteMessage.getData().get("userid");
            userName = remoteMessage.getData().get("userName");
            nomorUser = remoteMessage.getData().get("nomorUser");
            orderID = remoteMessage.getData().get("orderkey");
            isTeman = remoteMessage.getData().get("isTeman");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("Notif","Receive Success (O)");

        // A non-empty "orderkey" marks an order message and takes precedence over the chat branch.
        // For example, orderkey "abc" opens AccOrderActivity with that key and the sender's
        // userid.
        if(orderID!=null && !orderID.equals("")) {
            body = userName+" : "+message;
            Log.d("Notification", "sendOreoNotification: Order ID => "+orderID);
            resultIntent = new Intent(this, AccOrderActivity.class);
            resultIntent.putExtra("userid",userid);
            resultIntent.putExtra("orderkey",orderID);
            // SINGLE_TOP reuses the activity if it is already on top of its task, delivering the
            // intent to it instead of stacking a copy.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            // For chat messages "isTeman" chooses the label: the string "true" shows userName,
            // anything else shows nomorUser.
            if(isTeman.equals("true")) {
                body = userName+" : "+message;
            } else {
                body = nomorUser+" : "+message;
            }
            resultIntent = new Intent(this,ListChatActivity.class);
            resultIntent.putExtra("userid",userid);
            resultIntent.putExtra("notif","true");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes notifications aimed at the same activity
        // share one PendingIntent, whose extras are replaced by those of the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        OreoNotification oreoNotification = new OreoNotification(this);
        builder = oreoNotification.getOreoNotification(title, body, pendingIntent, defaultSound, R.drawable.logo);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Casting the current time in milliseconds to int gives posts in different milliseconds
        // different ids, so notifications stack rather than replace one another.
        notificationManager.notify((int) System.currentTimeMillis(),builder.build());
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        try {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
            userid = remoteMessage.getData().get("userid");
            userName = remoteMessage.getData().get("userName");
            nomorUser = remoteMessage.getData().get("nomorUser");
            orderID = remoteMessage.getData().get("orderkey");
            isTeman = remoteMessage.getData().get("isTeman");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("Notif","Receive Success");

        if(orderID!=null && !orderID.equals("")) {
            body = userName+" : "+message;
            resultIntent = new Intent(this, AccOrderActivity.class);
            resultIntent.putExtra("userid",userid);
            resultIntent.putExtra("orderkey",orderID);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            if(isTeman.equals("true")) {
                body = userName+" : "+message;
            } else {
                body = nomorUser+" : "+message;
            }
            resultIntent = new Intent(this,ListChatActivity.class);
            resultIntent.putExtra("userid",userid);
            resultIntent.putExtra("notif","true");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // This path runs only below API 26, so no channel id is given. PRIORITY_HIGH with
        // DEFAULT_ALL sound and vibration is what lets these versions show it as a heads-up alert.
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSound);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify((int)System.currentTimeMillis(),builder.build());
    }
}
