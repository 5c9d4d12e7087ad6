package tw.com.solnotec;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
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

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", token);
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        L.d("CloudMessageService", "onMessageReceived:" + remoteMessage.getFrom());
        super.onMessageReceived(remoteMessage);
        // getNotification() is null for data-only messages; their notification then has no title
        // or text and still carries the key.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;
        String key = remoteMessage.getData().get("key");
        Object[] messageArgs = new Object[3];
        boolean enabled = false;
        messageArgs[0] = title;
        messageArgs[1] = body;
        messageArgs[2] = key;
        L.d("CloudMessageService", "Title: %s, Message: %s, Key: %s", messageArgs);
        Object[] switchArgs = new Object[1];
        // The same enabled check is run twice; the first only feeds the log line, the second
        // decides whether to post.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            enabled = true;
        }
        switchArgs[0] = enabled ? "ON" : "OFF";
        L.d("CloudMessageService", "pushSwitch: %s", switchArgs);
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showNotifications(title, body, key);
        }
    }

    private void showNotifications(String title, String message, String key) {
        Application applicationContext = getApplication();
        Intent intent = new Intent(applicationContext, MainActivity.class);
        long[] vibrate = {500, 500, 500, 500, 500};
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity is brought
        // forward instead of stacking a new one.
        intent.addFlags(67108864);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("body", message);
        bundle.putString("key", key);
        intent.putExtras(bundle);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplication());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // API 31+ requires a mutability flag; 201326592 is FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT,
        // 134217728 is FLAG_UPDATE_CURRENT alone. Request code 0 means every push replaces the
        // previous extras.
        PendingIntent contentIntent = Build.VERSION.SDK_INT >= 31 ? stackBuilder.getPendingIntent(0, 201326592) : stackBuilder.getPendingIntent(0, 134217728);
        String app_name = getString(R.string.app_name);
        // The app name doubles as the notification channel id, so it must match the channel
        // created below.
        Notification notification = new NotificationCompat.Builder(applicationContext, app_name).setContentText(message).setContentTitle(title).setAutoCancel(true).setVibrate(vibrate).setContentIntent(contentIntent).setSmallIcon(R.mipmap.ic_notify_icon).build();
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        if (Build.VERSION.SDK_INT >= 26) {
            // Importance 4 is IMPORTANCE_HIGH; re-creating an existing channel is harmless and
            // keeps user-changed settings.
            NotificationChannel channel = new NotificationChannel(app_name, app_name, 4);
            channel.enableVibration(true);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(1);
            notificationManager.createNotificationChannel(channel);
        }
        // Fixed id 1 means each new push replaces the previous notification instead of adding
        // another.
        notificationManager.notify(1, notification);
        L.d("CloudMessageService", "NotificationManager ......");
    }
}
