/*
 * Receives Firebase pushes and, when the user allows notifications for the app, posts one
 * notification that opens MainActivity with the push's title, body and data key as extras. The tap
 * goes through a back stack built from MainActivity's parents, and every push reuses the same
 * request code and notification id, so only the latest one stays visible and carries its extras.
 */
package tw.com.solnotec;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import tw.com.solnotec.foundation.L;

public class CloudMessageService extends FirebaseMessagingService {
    private static final int NOTIFICATION_ID = 1;
    private static final int REQUEST_CODE = 0;
    private final String TAG = "CloudMessageService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The new registration token is only logged; nothing here stores it or sends it on.
        Log.e("NEW_TOKEN", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        L.d(TAG, "onMessageReceived:" + remoteMessage.getFrom());
        super.onMessageReceived(remoteMessage);
        // getNotification() is null for data-only messages; their notification then has no title
        // or text and still carries the key.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;
        // The key comes from the data payload and is null when the push has none.
        String key = remoteMessage.getData().get("key");
        // enabled only feeds the log line; the second check below decides whether anything is
        // shown.
        boolean enabled = false;
        L.d(TAG, "Title: %s, Message: %s, Key: %s", title, body, key);
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            enabled = true;
        }
        L.d(TAG, "pushSwitch: %s", enabled ? "ON" : "OFF");
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showNotifications(title, body, key);
        }
    }

    /**
     * Builds the intent and its pending wrapper first, then the notification, and creates the
     * channel before notify so API 26+ has a channel to post to.
     */
    private void showNotifications(String title, String message, String key) {
        Application applicationContext = getApplication();
        Intent intent = new Intent(applicationContext, MainActivity.class);
        // Vibration pattern in milliseconds: wait 500, then on 500, off 500, on 500, off 500,
        // giving two buzzes.
        long[] vibrate = {500, 500, 500, 500, 500};
        // An existing MainActivity is brought forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extras reach MainActivity under the keys title, body and key, any of which may be
        // null.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("body", message);
        bundle.putString("key", key);
        intent.putExtras(bundle);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplication());
        // Adds the parent activities declared for MainActivity in the manifest ahead of it, so
        // Back from the opened screen leads through them rather than straight out.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // API 31+ requires a mutability flag. One request code means every push replaces the
        // previous extras.
        PendingIntent contentIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? stackBuilder.getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : stackBuilder.getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
        // The app name doubles as channel id and channel name, and the builder must use the same
        // id as the channel created below.
        String app_name = getString(R.string.app_name);
        Notification notification = new NotificationCompat.Builder(applicationContext, app_name).setContentText(message).setContentTitle(title).setAutoCancel(true).setVibrate(vibrate).setContentIntent(contentIntent).setSmallIcon(R.mipmap.ic_notify_icon).build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel is harmless and keeps user-changed settings.
            NotificationChannel channel = new NotificationChannel(app_name, app_name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            // Notifications on this channel vibrate but play no sound.
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        // One fixed id means each new push replaces the previous notification instead of adding
        // another.
        notificationManager.notify(NOTIFICATION_ID, notification);
        L.d(TAG, "NotificationManager ......");
    }
}
