/*
 * Checks that CloudMessageService turns an incoming push into a notification posted under id 1.
 * The notification's tap intent must target MainActivity and carry the push's "key" link, and
 * MainActivity started from that intent must open the link with ACTION_VIEW. The second case sends
 * no title or body and checks that the link still rides along.
 */
package tw.com.solnotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CloudMessageServiceTest extends AppTest {
    @Test
    public void aPushPostsANotificationWhoseTapOpensTheMessagesLinkFromMainActivity() throws Exception {
        Bundle push = new Bundle();
        push.putString("from", "/topics/news");
        push.putString("gcm.notification.title", "央行理監事會登場");
        push.putString("gcm.notification.body", "利率維持不變");
        // The "key" entry is the link that the tap intent must carry. The data-only test below
        // sets only this entry and "from".
        push.putString("key", "https://www.newsportal.example/news/20261204004");
        Robolectric.setupService(CloudMessageService.class).onMessageReceived(new RemoteMessage(push));

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("央行理監事會登場", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("利率維持不變", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("雲海財經", notification.getChannelId());

        // The intent saved inside the PendingIntent is what a tap would launch, so its component
        // and extras can be checked without tapping.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(tap.getStringExtra("key")));
        // Registers a handler for the link's ACTION_VIEW intent so that the device can resolve it,
        // as it could with a browser installed.
        registerActivityFor(context, browse);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent started;
        // MainActivity may start other activities first, so started intents are drained until the
        // first ACTION_VIEW one. If none comes, getNextStartedActivity returns null and the loop
        // fails on getAction.
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(started.getAction()));
        assertEquals("https://www.newsportal.example/news/20261204004", started.getDataString());
    }

    @Test
    public void aDataOnlyPushStillPostsANotificationThatCarriesItsLink() {
        Bundle push = new Bundle();
        push.putString("from", "/topics/news");
        push.putString("key", "https://www.newsportal.example/news/20261204004");
        Robolectric.setupService(CloudMessageService.class).onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("https://www.newsportal.example/news/20261204004", tap.getStringExtra("key"));
    }
}
