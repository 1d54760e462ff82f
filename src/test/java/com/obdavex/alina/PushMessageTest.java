/*
 * Calls onMessageReceived on a Robolectric-built FirebaseMessagingService with a data-only
 * message, then inspects what NotificationManager holds: the notification posted under id 1, its
 * text, its channel and the activity its content intent starts.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.obdavex.alina.Class.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushMessageTest extends ServerTestBase {

    /** A push message is posted as a notification with its text, on an existing channel, that opens Splash. */
    @Test
    public void postsANotificationThatOpensSplash() {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        // The text travels under the data key message; the builder's argument is the recipient.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "Tu cita es mañana").build());
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // The service must post under id 1; null here means nothing was posted under that id.
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification);
        assertEquals("Tu cita es mañana", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // From API 26 on, a notification on an unregistered channel is not shown, so the channel
        // must exist.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The shadow keeps the intent the PendingIntent wraps, so its target component can be
        // read.
        assertEquals(Splash.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
