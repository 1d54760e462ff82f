/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification:
 * onMessageReceived reads the text from the data payload, and showNotification builds the
 * notification, ensures its channel exists and posts it so that a tap opens Splash.
 */
package com.obdavex.alina.Class;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obdavex.alina.R;
import com.obdavex.alina.Splash;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload's message key is read; if it is absent, get returns null and the
        // notification is posted with no body text.
        showNotification(remoteMessage.getData().get("message"));
    }


    private void showNotification(String message) {

        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT with the fixed request code 0 cancels any earlier PendingIntent for
        // this intent and creates a fresh one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "001")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("ANS")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


        // From Android 8.0 this channel id replaces the one passed to the builder, and that
        // channel must exist before notify posts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("com.obdavex");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.obdavex", "com.obdavex.alina", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 means each new message replaces the notification already shown instead of
        // adding another.
        notificationManager.notify(1, builder.build());


    }

}
