/*
 * Drives ContentActivity the way a reader reaches it. MainActivity loads its list, a row's image
 * is tapped, and the intent that was started is replayed into a new ContentActivity. The test then
 * checks that activity's WebView page, ad views, index label, speech, sharing and analytics.
 * MainActivity's controller is kept in a field so a test can pause it while the article is open,
 * hand it the article's result and resume it. The interstitial is expected to appear at that
 * point. The last test builds the article screen with no intent and expects only a failure dialog
 * that closes it.
 */
package tw.com.solnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import tw.com.solnotec.foundation.Preferences;

public class ContentActivityTest extends AppTest {
    /**
     * Titles of the news on list rows 2 and 3. A leftward swipe on the row-2 article moves to the
     * row-3 article, and a rightward swipe comes back.
     */
    private static final String SECOND = "新台幣早盤升值 外資回流";
    private static final String THIRD = "美股三大指數收紅 科技股反彈";

    /**
     * Kept across open() so a test can later pause, restart and resume the same MainActivity
     * instance.
     */
    private ActivityController<MainActivity> main;
    /**
     * The request that opened the article; it is needed later to deliver the article's result back
     * to MainActivity.
     */
    private ShadowActivity.IntentForResult opened;

    /**
     * Taps a row's image in the list and opens the article screen the tap asks for.
     */
    private ContentActivity open(int row) {
        ListView list = main.get().findViewById(R.id.newsListView);
        row(list, row).findViewById(R.id.newsImage).performClick();
        idle();
        // Takes the for-result intent MainActivity started, then pauses and stops MainActivity as
        // the system would when another screen covers it.
        opened = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause().stop();
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, opened.intent).setup().get();
        // The article HTML arrives asynchronously. Any loadDataWithBaseURL call on the WebView
        // means the template has been filled.
        Idle.until(() -> page(content) != null);
        return content;
    }

    private void startMainController() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = main.get().findViewById(R.id.newsListView);
        // Also waits for the article ad settings, so that the ad views the article builds can be
        // checked against those units and sizes.
        Idle.until(() -> list.getCount() > 10 && ContentAdManager.shared.getArticleTopUnit() != null);
    }

    private static WebView web(ContentActivity content) {
        // The article column holds the top ad view, the WebView and the bottom ad view in that
        // order, so child 1 is the page.
        return (WebView) ((ViewGroup) content.findViewById(R.id.linearLayout)).getChildAt(1);
    }

    private static String page(ContentActivity content) {
        return shadowOf(web(content)).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web(content)).getLastLoadDataWithBaseURL().data;
    }

    private static String index(ContentActivity content) {
        return ((TextView) content.findViewById(R.id.contentIndexTextView)).getText().toString();
    }

    private static boolean interstitialShown() {
        // The interstitial is detected only by the log entry tagged InterstitialAd that reports it
        // shown for the interstitial unit.
        return ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(log -> log.msg.equals("shown /ads/app_interstitial"));
    }

    @Test
    public void openedArticleFillsTheTemplateWithAdsIsMarkedReadAndBackShowsAnInterstitial() {
        startMainController();
        // Row 0 is an ad row, so row 2 is the second of the channel's 12 news items and the index
        // label reads 2/12.
        ContentActivity content = open(2);
        String page = page(content);
        assertTrue(page.contains("<h1>" + SECOND + "</h1>"));
        assertTrue(page.contains("王記者 12/02 10:14"));
        // The default sizes, 20px for the body and 28px for the heading, are written into the
        // template's style block.
        assertTrue(page.contains("body { font-size: 20px;"));
        assertTrue(page.contains("h1 { font-size: 28px; }"));
        assertTrue(page.contains("<p><p>外資連三日買超，新台幣走強。</p>"));
        assertTrue(page.contains("<h2 class=\"relateTitle\">相關新聞</h2><ul><br><li><a href=\"https://www.newsportal.example/news/20261201001\" class = \"relateLink\">"));
        assertEquals("2/12", index(content));

        ViewGroup column = content.findViewById(R.id.linearLayout);
        AdManagerAdView top = (AdManagerAdView) column.getChildAt(0);
        AdManagerAdView bottom = (AdManagerAdView) column.getChildAt(2);
        assertEquals("/ads/app_article_top", top.getAdUnitId());
        // The top slot carries both sizes from its comma-separated setting; the bottom slot
        // carries only one.
        assertEquals("[300x250, 320x100]", Arrays.toString(top.getAdSizes()));
        assertEquals("/ads/app_article_bottom", bottom.getAdUnitId());
        assertEquals("[300x250]", Arrays.toString(bottom.getAdSizes()));

        // The screen name has three parts joined by slashes, ending in the article title.
        assertEquals("即時/匯市/" + SECOND, lastScreenName(content));
        // Drawing the window runs the views' draw code once. Here it only has to complete without
        // throwing.
        draw(content);

        // Back finishes the article. MainActivity then gets a canceled result and resumes, and the
        // interstitial log line must follow.
        content.findViewById(R.id.backImage).performClick();
        assertTrue(content.isFinishing());
        shadowOf(main.get()).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        main.restart().start().resume();
        Idle.until(ContentActivityTest::interstitialShown);

        ListView list = main.get().findViewById(R.id.newsListView);
        int grey = main.get().getColor(R.color.grey);
        // Row 2 was opened, so its title turns grey as read, while the unopened row 3 stays black.
        assertEquals(grey, ((TextView) row(list, 2).findViewById(R.id.newsTitleText)).getCurrentTextColor());
        assertEquals(main.get().getColor(R.color.black), ((TextView) row(list, 3).findViewById(R.id.newsTitleText)).getCurrentTextColor());
        // Back on the list, the last screen view logged is the channel name alone again.
        assertEquals("即時", lastScreenName(content));
    }

    @Test
    public void swipesTextSizeShareAndVideoWorkInTheArticle() {
        startMainController();
        ContentActivity content = open(2);
        View scroll = content.findViewById(R.id.scrollLayout);

        // Calls the page's JavaScript bridge directly. For the row-2 article this must start a
        // vnd.youtube intent.
        content.new WebAppInterface(content).playYoutube();
        assertEquals("vnd.youtube:Xy12AbCdEfG", shadowOf(content).getNextStartedActivity().getDataString());

        content.findViewById(R.id.shareImage).performClick();
        Intent chooser = shadowOf(content).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a newline, then the article link.
        assertEquals(SECOND + "\nhttps://www.newsportal.example/news/20261202002", share.getStringExtra(Intent.EXTRA_TEXT));

        // One tap raises the body size from 20px to 22px and saves font-size value 3 in
        // ctees.pref.
        content.findViewById(R.id.textSizeImage).performClick();
        Idle.until(() -> page(content).contains("body { font-size: 22px;"));
        assertEquals(3, new Preferences(content, "ctees.pref").getLong("PREF_CURR_FONTSIZE", 0));

        // A 200 px drag to the left on the scroll view moves to the next article, so the index
        // label becomes 3/12.
        swipe(scroll, 250, 100, 50, 100);
        Idle.until(() -> page(content).contains("<h1>" + THIRD + "</h1>"));
        assertEquals("3/12", index(content));
        // Clears the intents started earlier, so a null result below shows that the row-3 article
        // starts no video.
        shadowOf(content.getApplication()).clearNextStartedActivities();
        content.new WebAppInterface(content).playYoutube();
        assertNull(shadowOf(content).getNextStartedActivity());

        // A drag to the right returns to the row-2 article. The interstitial must also appear
        // during this back-and-forth.
        swipe(scroll, 50, 100, 250, 100);
        Idle.until(() -> page(content).contains("<h1>" + SECOND + "</h1>"));
        assertEquals("2/12", index(content));
        Idle.until(ContentActivityTest::interstitialShown);
    }

    @Test
    public void playReadsTitleAuthorAndTheBodyParagraphs() {
        startMainController();
        ContentActivity content = open(2);
        // The engine is initialised only after the article is open, so the newest instance is the
        // one that receives onInit and Chinese availability.
        TextToSpeech tts = startSpeech();

        // Play speaks the title, then the reporter line, then the body paragraphs joined into one
        // text. One second of looper time lets the queued utterances run.
        content.findViewById(R.id.playImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList(SECOND, "王記者", "外資連三日買超，新台幣走強。即時記者王記者報導，新台幣早盤升值 外資回流市場人士表示，後續發展仍待觀察。"),
                shadowOf(tts).getSpokenTextList());
        View bar = content.findViewById(R.id.playerBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Close hides the player bar as GONE, whereas MainActivity's bar becomes INVISIBLE.
        bar.findViewById(R.id.ttsCloseButton).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void readingStopsAfterTheBodyAndASwipedToArticleIsReadFromItsTitle() {
        startMainController();
        ContentActivity content = open(2);
        TextToSpeech tts = startSpeech();
        View bar = content.findViewById(R.id.playerBar);

        content.findViewById(R.id.playImage).performClick();
        idle();
        // Swiping during reading reads only the old article's title. The new article is then read
        // from its title, with four utterances in all, so reading ends after the body instead of
        // moving on to further articles.
        swipe(content.findViewById(R.id.scrollLayout), 250, 100, 50, 100);
        Idle.until(() -> page(content).contains("<h1>" + THIRD + "</h1>"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(SECOND, THIRD, "張記者"), shadowOf(tts).getSpokenTextList().subList(0, 3));
        assertEquals(4, shadowOf(tts).getSpokenTextList().size());

        // After closing, play starts again from the current article's title and shows the bar
        // again.
        bar.findViewById(R.id.ttsCloseButton).performClick();
        content.findViewById(R.id.playImage).performClick();
        idle();
        assertEquals(THIRD, shadowOf(tts).getLastSpokenText());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void afterLoginAnOpenedArticleSendsTheGaLogTenSecondsLater() {
        startMainController();
        MainActivity activity = main.get();
        // Logs in through MainActivity's login frame, then waits until the account name is stored
        // in ctees.pref.
        activity.findViewById(R.id.loginImage).performClick();
        ((TextView) activity.findViewById(R.id.accountEditText)).setText("amy");
        ((TextView) activity.findViewById(R.id.passwordEditText)).setText("secret1");
        activity.findViewById(R.id.loginSureButton).performClick();
        Idle.until(() -> "amy".equals(new Preferences(activity, "ctees.pref").getString("PREF_USER_NAME", null)));

        open(2);
        // After nine seconds plus pending work, no GA log has reached the server. One more second
        // reaches ten seconds, and exactly one log arrives with the user and the article link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        idle();
        assertTrue(server.getGaLogs().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Idle.until(() -> !server.getGaLogs().isEmpty());
        assertEquals(Arrays.asList("u=amy&p=https://www.newsportal.example/news/20261202002"), server.getGaLogs());
    }

    @Test
    public void withoutTheListTheArticleScreenOnlyOffersToLeave() {
        // Built without an intent, the screen shows only the failure dialog, and the dialog's
        // positive button finishes the activity.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("連線失敗", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(content.isFinishing());
    }
}
