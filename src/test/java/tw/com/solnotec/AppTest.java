package tw.com.solnotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.util.Pair;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import stubserver.NewsApiServer;
import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.Database.FavoriteNewsTable;
import tw.com.solnotec.foundation.Database.ReadedNewsTable;

/**
 * Shared setup: a fresh stand-in news server answers, and the tables' process-wide caches and the
 * request queue start empty, as in a new process, because Robolectric keeps classes between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected NewsApiServer server;

    @Before
    public void startServer() throws IOException {
        // Stops a server an earlier test left running, so each test gets a fresh one.
        NewsApiServer.stop();
        server = NewsApiServer.start();
        // Robolectric keeps static fields between tests. Without this, the table cached for an
        // earlier test's application would be reused.
        ReflectionHelpers.setStaticField(FavoriteNewsTable.class, "mInstance", null);
        ReadedNewsTable.clear();
        // The queue is static too. If it stayed set, it would still belong to the previous test.
        ReflectionHelpers.setStaticField(ApiRequest.class, "sVolleyQueue", null);
    }

    /**
     * MainActivity as the launcher starts it, once its news list and side menu have arrived.
     */
    protected MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView news = activity.findViewById(R.id.newsListView);
        ListView menu = activity.findViewById(R.id.slideMenuList);
        // The first channel gives 15 list rows and the menu gives 10, so both counts must be past
        // these bounds.
        Idle.until(() -> news.getCount() > 10 && menu.getCount() > 9);
        return activity;
    }

    /**
     * The row view the list's adapter gives for a position.
     */
    protected static View row(ListView list, int position) {
        // A null convertView asks the adapter for a new row rather than a recycled one.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The screen name of the last screen view the app logged.
     */
    protected static String lastScreenName(Context context) {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(context).getLoggedEvents();
        // This throws if nothing has been logged yet. It gives null if the last event carries no
        // screen name.
        return events.get(events.size() - 1).second.getString(FirebaseAnalytics.Param.SCREEN_NAME);
    }

    /**
     * Draws the activity's window into a bitmap, as the screen would.
     */
    protected static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Plays the frames of the drawer's slide, which Robolectric does not draw by itself.
     */
    protected static void settle(DrawerLayout drawer) {
        // 50 frames of 20 ms give the slide one second to finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // This moves the drawer's drag helper one step toward its target.
            drawer.computeScroll();
        }
    }

    /**
     * Installs an app on the device that takes the intent, as a browser or the settings app does.
     */
    protected static void registerActivityFor(Context context, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Any package and activity name will do; only the intent match matters.
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Starts the newest speech engine with Chinese available, as a device's engine would;
     * Robolectric's never calls onInit by itself.
     */
    protected static TextToSpeech startSpeech() {
        // This must come before onInit, so the app's language check finds Chinese available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        // This takes the last engine created, so call it after the screen has built its own.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger moved from one point to another in 40 ms, as down, move and up events.
     */
    protected static void swipe(View view, float x1, float y1, float x2, float y2) {
        // All three events share one down time, which ties them into one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
        // Runs the handlers the gesture posted before the caller asserts.
        idle();
    }
}
