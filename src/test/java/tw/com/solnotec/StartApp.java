package tw.com.solnotec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.NewsApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: Robolectric hosts MainActivity (and so CteeMain) against the stand-in
 * news server, prints what the screen shows and writes target/screen.png, target/menu.png with
 * the side menu open, target/reading.png with the list read aloud and target/article.png with an
 * article read aloud. Not part of the test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The target directory must already exist, or FileOutputStream throws before anything is
     * drawn.
     */
    private static void png(Activity activity, String path) throws Exception {
        try (FileOutputStream png = new FileOutputStream(path)) {
            AppTest.draw(activity).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen: " + path);
    }

    @Test
    public void start() throws Exception {
        // Started before setup() so the requests the activity makes while being created have a
        // server to reach.
        NewsApiServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView news = activity.findViewById(R.id.newsListView);
        ListView menu = activity.findViewById(R.id.slideMenuList);
        // Waits until both lists have filled past these counts, so the printout below has rows to
        // show.
        Idle.until(() -> news.getCount() > 10 && menu.getCount() > 5);

        LinearLayout channels = activity.findViewById(R.id.channelLinearLayout);
        StringBuilder out = new StringBuilder("Channels:");
        for (int i = 0; i < channels.getChildCount(); i++) {
            out.append(' ').append(((TextView) channels.getChildAt(i).findViewById(R.id.channelNameTextView)).getText());
        }
        out.append("\nNews:");
        // Prints at most eight rows. A row whose title view is hidden is printed as an ad.
        for (int i = 0; i < news.getCount() && i < 8; i++) {
            // A null convertView makes the adapter build a fresh row, so rows that are off screen
            // can be read too.
            TextView title = news.getAdapter().getView(i, null, news).findViewById(R.id.newsTitleText);
            out.append("\n  ").append(title.getVisibility() == View.VISIBLE ? title.getText() : "(ad)");
        }
        out.append("\nSide menu:");
        for (int i = 0; i < menu.getCount(); i++) {
            out.append("\n  ").append(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuText)).getText());
        }
        System.out.println(out);

        png(activity, "target/screen.png");
        activity.findViewById(R.id.menuImage).performClick();
        // Lets the drawer finish opening before the capture.
        AppTest.settle(activity.findViewById(R.id.slideMenuLayout));
        png(activity, "target/menu.png");

        // Reading the list aloud, once the engine has started. Next at the last row only turns
        // the play icon back, so the bar shows play, and the row's heart is on.
        ((DrawerLayout) activity.findViewById(R.id.slideMenuLayout)).closeDrawers();
        // Scrolls to the last row so it becomes one of the list's children, since getChildAt only
        // reaches rows on screen.
        news.setSelection(news.getCount() - 1);
        AppTest.settle(activity.findViewById(R.id.slideMenuLayout));
        AppTest.startSpeech();
        View last = news.getChildAt(news.getChildCount() - 1);
        last.findViewById(R.id.collectView).performClick();
        last.findViewById(R.id.playImage).performClick();
        // Gives playback 300 ms to begin before Next is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.findViewById(R.id.ttsNextButton).performClick();
        png(activity, "target/reading.png");
        activity.findViewById(R.id.ttsCloseButton).performClick();

        // An article read aloud: its top bar, and its player bar with stop.
        news.getChildAt(1).findViewById(R.id.newsImage).performClick();
        AppTest.idle();
        Intent opened;
        do { // skips the notification permission request
            opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (opened.getComponent() == null);
        // Robolectric only records a started activity, so the article is built from the captured
        // intent.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, opened).setup().get();
        AppTest.startSpeech();
        View progress = content.findViewById(R.id.progressDummyView);
        // The article has loaded once its progress view is gone.
        Idle.until(() -> progress.getVisibility() == View.GONE);
        content.findViewById(R.id.playImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        png(content, "target/article.png");
    }
}
