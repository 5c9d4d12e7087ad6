/*
 * Exercises MainActivity end to end against the news server started for each test. It covers the
 * channel bar, the news list with its ad rows, the side menu, favourites, search, text-to-speech
 * reading, login, the notification permission and the error dialogs. The helpers read what a row
 * actually shows rather than the data behind it, so a title counts only when its TextView is
 * visible, and ad rows read as null. Most tests begin with startMain, act through clicks and
 * swipes, and wait for each asynchronous result with Idle.until.
 */
package tw.com.solnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.NewsApiServer;
import tw.com.solnotec.foundation.Preferences;

public class MainActivityTest extends AppTest {
    /**
     * The first news titles of the first and second channels, used to tell which channel the list
     * is showing.
     */
    private static final String FIRST_LIVE = "台股早盤走高 電子權值股領漲";
    private static final String FIRST_BEST = "綠能轉型下的電網新挑戰";

    private static String title(ListView list, int position) {
        // Positions past the adapter's end return null instead of asking the adapter for a view
        // that does not exist.
        if (position >= list.getAdapter().getCount()) {
            return null;
        }
        TextView text = row(list, position).findViewById(R.id.newsTitleText);
        // Ad rows hide the title view, so they read as null here.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static String menuTitle(ListView menu, int position) {
        TextView text = row(menu, position).findViewById(R.id.menuText);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static int resourceOf(ImageView image) {
        // Icons are compared by the resource id their drawable was created from. That is how the
        // selected channel and the heart states are told apart.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog latestDialog() {
        // Returns null until an AlertDialog has been created, which is why the waits below check
        // for null first.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static Preferences prefs(Context context) {
        return new Preferences(context, "ctees.pref");
    }

    private static List<String> favouriteTitles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        // Reads the favourites straight from the app's database table, independently of the list.
        // Try-with-resources closes the cursor.
        try (Cursor cursor = ((CteeMain) activity.getApplication()).getDatabase().rawQuery("SELECT TITLE FROM NewFavoriteNews", null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void startShowsChannelsNewsWithAdRowsMenuAndAdSettings() {
        MainActivity activity = startMain();
        LinearLayout channels = activity.findViewById(R.id.channelLinearLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < channels.getChildCount(); i++) {
            names.add(((TextView) channels.getChildAt(i).findViewById(R.id.channelNameTextView)).getText().toString());
        }
        assertEquals(Arrays.asList("即時", "精選", "商情"), names);
        // The first channel starts out selected, shown by its menu_now background.
        assertEquals(R.mipmap.menu_now, resourceOf(channels.getChildAt(0).findViewById(R.id.channelBGImage)));
        draw(activity);

        ListView list = activity.findViewById(R.id.newsListView);
        // The 15 rows are 12 news items plus ad rows at 0, 6 and 12. That gives an ad row, five
        // news items (1 to 5), an ad row, five more (7 to 11), an ad row, then the last two (13
        // and 14).
        assertEquals(15, list.getCount());
        for (int position : new int[]{0, 6, 12}) {
            assertNull(title(list, position));
        }
        assertEquals(FIRST_LIVE, title(list, 1));
        assertEquals("年終獎金調查出爐 平均一點五個月", title(list, 14));

        ListView menu = activity.findViewById(R.id.slideMenuList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            rows.add(menuTitle(menu, i));
        }
        // Null entries are menu rows with no visible text; they separate the groups. The last row
        // shows the version.
        assertEquals(Arrays.asList("推播通知", "我的收藏", null, "官方網站", "粉絲專頁", null, "關於我們", "隱私權政策", null, "版本 4.1.1(0)"), rows);

        CteeMain app = (CteeMain) activity.getApplication();
        // The application must react to the screen-off broadcast by setting the flag that
        // isScreenOff reads.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(app.isScreenOff());

        // Starting MainActivity also fetches the article ad settings. They end up both in
        // ContentAdManager.shared and in ctees.pref, and something is logged under the getResult
        // tag.
        Idle.until(() -> "/ads/app_article_top".equals(ContentAdManager.shared.getArticleTopUnit()));
        assertEquals("/ads/app_interstitial", ContentAdManager.shared.getInterstitialUnit());
        assertEquals("[300x250, 320x100]", Arrays.toString(ContentAdManager.shared.getArticleTopSizes()));
        assertEquals("/ads/app_article_bottom", prefs(app).getString("ARTICLEBOTTOMUNIT", null));
        assertFalse(ShadowLog.getLogsForTag("getResult").isEmpty());
    }

    @Test
    public void channelTapSwipesAndPullDownChangeAndReloadTheChannel() {
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.newsListView);
        LinearLayout channels = activity.findViewById(R.id.channelLinearLayout);

        // Tapping the second channel loads its news, stores index 1 and its name in ctees.pref,
        // and logs a screen view. It also moves the menu_now background from the first channel to
        // the second.
        channels.getChildAt(1).findViewById(R.id.channelBGImage).performClick();
        Idle.until(() -> FIRST_BEST.equals(title(list, 1)));
        assertEquals(1, prefs(activity).getLong("PREF_CURR_CHANNEL", 0));
        assertEquals("精選", prefs(activity).getString("PREF_CURR_CHANNEL_NAME", null));
        assertEquals("精選", lastScreenName(activity));
        assertEquals(R.mipmap.menu_bg, resourceOf(channels.getChildAt(0).findViewById(R.id.channelBGImage)));
        assertEquals(R.mipmap.menu_now, resourceOf(channels.getChildAt(1).findViewById(R.id.channelBGImage)));

        // The server's own ad row opens its link in the browser instead of the article screen.
        row(list, 3).findViewById(R.id.newsImage).performClick();
        idle();
        assertEquals("https://sponsor.newsportal.example/seminar", shadowOf(activity).getNextStartedActivity().getDataString());

        // A 200 px drag to the left on the list goes to the next channel; the drag to the right
        // comes back.
        swipe(list, 250, 50, 50, 50);
        Idle.until(() -> "面板廠第四季報價持穩".equals(title(list, 1)));
        swipe(list, 50, 50, 250, 50);
        Idle.until(() -> FIRST_BEST.equals(title(list, 1)));

        // A downward drag starting near the top is a pull to refresh. It reloads the same channel,
        // seen as one more analytics event, and the list still starts with the same title.
        int events = FirebaseAnalytics.getInstance(activity).getLoggedEvents().size();
        swipe(list, 160, 10, 160, 200);
        Idle.until(() -> FirebaseAnalytics.getInstance(activity).getLoggedEvents().size() > events);
        assertEquals("精選", lastScreenName(activity));
        assertEquals(FIRST_BEST, title(list, 1));
    }

    @Test
    public void heartAddsAndRemovesAFavouriteThatTheMenuRowLists() {
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.newsListView);

        // The heart on row 1 stores that news in NewFavoriteNews and turns filled, while row 2
        // keeps the empty heart.
        row(list, 1).findViewById(R.id.collectView).performClick();
        idle();
        assertEquals(Arrays.asList(FIRST_LIVE), favouriteTitles(activity));
        assertEquals(R.mipmap.icon_heart, resourceOf(row(list, 1).findViewById(R.id.collectView)));
        assertEquals(R.mipmap.icon_heart0, resourceOf(row(list, 2).findViewById(R.id.collectView)));

        ListView menu = activity.findViewById(R.id.slideMenuList);
        // The favourites menu row replaces the list with the saved items and sets the header
        // title. Two rows remain, with the single favourite at row 1.
        row(menu, 1).findViewById(R.id.cellBGView).performClick();
        idle();
        assertEquals("我的收藏", ((TextView) activity.findViewById(R.id.searchTitleTextView)).getText().toString());
        assertEquals(2, list.getCount());
        assertEquals(FIRST_LIVE, title(list, 1));

        // Tapping the heart again in the favourites list deletes the news from the table and
        // empties the heart.
        row(list, 1).findViewById(R.id.collectView).performClick();
        idle();
        assertTrue(favouriteTitles(activity).isEmpty());
        assertEquals(R.mipmap.icon_heart0, resourceOf(row(list, 1).findViewById(R.id.collectView)));
    }

    @Test
    public void searchListsResultsAsksForTwoCharactersSaysNoDataAndExitRestoresTheChannel() {
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.newsListView);
        TextView searchTitle = activity.findViewById(R.id.searchTitleTextView);
        activity.findViewById(R.id.searchImage).performClick();
        SearchView searchView = activity.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, searchView.getVisibility());

        // A one-character query is refused with a dialog asking for at least two characters.
        searchView.setQuery("台", true);
        assertEquals("請至少輸入兩個字", message(latestDialog()));

        searchView.setQuery("不存在的字", true);
        // Waits until the newest dialog reports that there is no data.
        Idle.until(() -> latestDialog() != null && "暫無資料".equals(message(latestDialog())));

        searchView.setQuery("央行", true);
        // Results come back asynchronously. The search title then shows the count, and the channel
        // bar is hidden as INVISIBLE.
        Idle.until(() -> searchTitle.getVisibility() == View.VISIBLE);
        assertEquals("搜尋結果:\"央行\"有 1 筆結果", searchTitle.getText().toString());
        assertEquals("央行理監事會登場 利率維持不變", title(list, 1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.channelScrollView).getVisibility());

        // Exit reloads the current channel, brings back the channel bar and hides the search title
        // as GONE.
        activity.findViewById(R.id.searchExitButton).performClick();
        Idle.until(() -> FIRST_LIVE.equals(title(list, 1)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channelScrollView).getVisibility());
        assertEquals(View.GONE, searchTitle.getVisibility());
    }

    @Test
    public void pullingDownAfterASearchRestoresTheChannelAndItsSwipes() {
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.newsListView);
        activity.findViewById(R.id.searchImage).performClick();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("央行", true);
        Idle.until(() -> activity.findViewById(R.id.searchTitleTextView).getVisibility() == View.VISIBLE);

        // A pull to refresh during a search also leaves the search. Channel swipes must work again
        // afterwards.
        swipe(list, 160, 10, 160, 200);
        Idle.until(() -> FIRST_LIVE.equals(title(list, 1)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channelScrollView).getVisibility());
        swipe(list, 250, 50, 50, 50);
        Idle.until(() -> FIRST_BEST.equals(title(list, 1)));
    }

    @Test
    public void aNewsRowReboundAsAnAdRowShowsNoneOfTheNewsNorItsLateThumbnail() {
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.newsListView);
        ((LinearLayout) activity.findViewById(R.id.channelLinearLayout)).getChildAt(1).findViewById(R.id.channelBGImage).performClick();
        Idle.until(() -> FIRST_BEST.equals(title(list, 1)));
        // Binds position 1 as a news row, then rebinds that same view as ad row 0. Waiting for row
        // 2's thumbnail gives the image tasks time to finish, so row 1's image would have arrived
        // by then if it were going to land on the recycled view.
        View recycled = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, recycled, list);
        ImageView later = row(list, 2).findViewById(R.id.newsImage);
        Idle.until(() -> later.getDrawable() != null);
        assertNull(((ImageView) recycled.findViewById(R.id.newsImage)).getDrawable());
        // Every news widget of the recycled view must be GONE once it shows an ad.
        for (int id : new int[]{R.id.newsTitleText, R.id.datetimeText, R.id.playImage, R.id.shareImage, R.id.collectView}) {
            assertEquals(View.GONE, recycled.findViewById(id).getVisibility());
        }
    }

    @Test
    public void searchTitleCountsResultsWithoutTheAdRowsInEveryBand() {
        MainActivity activity = startMain();
        TextView searchTitle = activity.findViewById(R.id.searchTitleTextView);
        SearchView searchView = activity.findViewById(R.id.searchView);
        // The queries return results spread over different numbers of five-item bands between ad
        // rows. The expected count is news items only, never the ad rows mixed in.
        String[][] cases = {{"電子", "4"}, {"陳記者", "6"}, {"即時", "12"}, {"記者", "34"}};
        for (String[] c : cases) {
            // The search icon is tapped again before each query, as a user starting a new search
            // would.
            activity.findViewById(R.id.searchImage).performClick();
            searchView.setQuery(c[0], true);
            String expected = "搜尋結果:\"" + c[0] + "\"有 " + c[1] + " 筆結果";
            Idle.until(() -> expected.equals(searchTitle.getText().toString()));
        }
    }

    @Test
    public void playButtonAndPlayerBarReadTitleAuthorPrefaceAndGoOnThroughTheList() {
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.newsListView);
        View bar = activity.findViewById(R.id.playerBar);
        TextToSpeech tts = startSpeech();

        // The engine here finishes each utterance at once, so reading runs on by the app's pauses.
        row(list, 1).findViewById(R.id.playImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(Arrays.asList(FIRST_LIVE, "林記者", "半導體買盤回籠，加權指數開高。", "新台幣早盤升值 外資回流"),
                shadowOf(tts).getSpokenTextList().subList(0, 4));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar shows the title of the item being read now, which is the second news item.
        assertEquals("新台幣早盤升值 外資回流", ((TextView) bar.findViewById(R.id.titleText)).getText().toString());

        // Next and previous move reading by one news item; 300 ms is enough for the new title to
        // be spoken.
        bar.findViewById(R.id.ttsNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("美股三大指數收紅 科技股反彈", shadowOf(tts).getLastSpokenText());
        bar.findViewById(R.id.ttsPrevButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("新台幣早盤升值 外資回流", shadowOf(tts).getLastSpokenText());

        // Close stops the engine and makes the bar INVISIBLE, so it keeps its space in the layout.
        bar.findViewById(R.id.ttsCloseButton).performClick();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void menuLinkRowOpensBrowserAndClosesDrawerIconsAreCachedPushRowMirrorsNotifications() {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.slideMenuLayout);
        View slide = activity.findViewById(R.id.slideLayout);
        ListView menu = activity.findViewById(R.id.slideMenuList);
        // The menu button opens the drawer, and settle plays the slide frames so that isDrawerOpen
        // reports the final state.
        activity.findViewById(R.id.menuImage).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(slide));

        View linkRow = row(menu, 3);
        ImageView icon = linkRow.findViewById(R.id.menuIcon);
        // The link row's icon is downloaded and saved as icon_web.png in the files directory. With
        // the server stopped, a freshly bound row still gets its icon, so the icon must come from
        // that file.
        Idle.until(() -> icon.getDrawable() != null);
        assertTrue(new File(activity.getFilesDir(), "icon_web.png").exists());
        NewsApiServer.stop();
        ImageView cachedIcon = row(menu, 3).findViewById(R.id.menuIcon);
        Idle.until(() -> cachedIcon.getDrawable() != null);

        // Tapping the link row opens the link in a browser and closes the drawer.
        linkRow.findViewById(R.id.cellBGView).performClick();
        idle();
        settle(drawer);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.newsportal.example/", browse.getDataString());
        assertFalse(drawer.isDrawerOpen(slide));

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The push switch follows the system's notification setting each time the row is bound, so
        // toggling the setting flips a newly bound switch.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(((Switch) row(menu, 0).findViewById(R.id.pushSwitch)).isChecked());
        shadowOf(notifications).setNotificationsEnabled(true);
        assertTrue(((Switch) row(menu, 0).findViewById(R.id.pushSwitch)).isChecked());

        // The settings intent is registered first so that it resolves. Tapping the push row must
        // then open this app's notification settings page.
        Intent settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        settings.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        registerActivityFor(activity, settings);
        row(menu, 0).findViewById(R.id.cellBGView).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertEquals("tw.com.solnotec", opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void loginFrameGreetsAndStoresTheNameRejectsAWrongPasswordAndLogsOut() {
        MainActivity activity = startMain();
        TextView user = activity.findViewById(R.id.userText);
        View frame = activity.findViewById(R.id.loginFrameRelativeLayout);
        EditText account = activity.findViewById(R.id.accountEditText);
        EditText password = activity.findViewById(R.id.passwordEditText);

        activity.findViewById(R.id.loginImage).performClick();
        assertEquals(View.VISIBLE, frame.getVisibility());
        // A wrong password brings up the error dialog and stores no full name.
        account.setText("amy");
        password.setText("wrong");
        activity.findViewById(R.id.loginSureButton).performClick();
        Idle.until(() -> latestDialog() != null && "帳號密碼錯誤。".equals(shadowOf(latestDialog()).getTitle().toString()));
        assertNull(prefs(activity).getString("PREF_USER_FULLNAME", null));

        // Dismissing the error leaves the login frame open for another try.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, frame.getVisibility());
        account.setText("amy");
        password.setText("secret1");
        // A correct login greets the user by full name, shows that name in the header, stores the
        // account and turns the login label into logout.
        activity.findViewById(R.id.loginSureButton).performClick();
        Idle.until(() -> "王小美 您好".equals(message(latestDialog())));
        assertEquals("王小美", user.getText().toString());
        assertEquals("amy", prefs(activity).getString("PREF_USER_NAME", null));
        assertEquals("登出", ((TextView) activity.findViewById(R.id.loginText)).getText().toString());

        // Tapping login while logged in asks for confirmation. Confirming resets the header to the
        // guest label and removes the stored account.
        activity.findViewById(R.id.loginImage).performClick();
        assertEquals("確定要登出", shadowOf(latestDialog()).getTitle().toString());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("訪客", user.getText().toString());
        assertNull(prefs(activity).getString("PREF_USER_NAME", null));
    }

    @Test
    public void notificationPermissionIsAskedAndItsGrantRefreshesTheMenu() {
        MainActivity activity = startMain();
        // Starting MainActivity requests the notification permission and nothing else.
        assertEquals(Arrays.asList("android.permission.POST_NOTIFICATIONS"),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        ListView menu = activity.findViewById(R.id.slideMenuList);
        int[] refreshes = {0};
        // Counts the menu adapter's onChanged calls. With request code 1001, a denial leaves the
        // menu alone and a grant refreshes it exactly once.
        menu.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        String[] permission = {"android.permission.POST_NOTIFICATIONS"};
        activity.onRequestPermissionsResult(1001, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, refreshes[0]);
        activity.onRequestPermissionsResult(1001, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void failedCallsShowTheErrorDialogAndRetrySendsThemAgain() throws Exception {
        // With the server down from the start, the failed calls show at least two dialogs. The
        // first has the no-network title and code 1000 in its message.
        NewsApiServer.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idle.until(() -> ShadowDialog.getShownDialogs().size() >= 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("網路連線失敗", shadowOf(dialog).getTitle().toString());
        assertEquals("目前偵測不到網路，請稍候重試\n(代碼:1000)", message(dialog));

        // After the server restarts, the negative button of each dialog shown is the retry. The
        // loop iterates over a copy because clicks may change the list of shown dialogs.
        NewsApiServer.start();
        for (Dialog shown : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            ((AlertDialog) shown).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        ListView list = activity.findViewById(R.id.newsListView);
        ListView menu = activity.findViewById(R.id.slideMenuList);
        // After the retries, the list and the menu fill to their usual 15 and 10 rows.
        Idle.until(() -> list.getCount() == 15 && menu.getCount() == 10);
        assertEquals(FIRST_LIVE, title(list, 1));
    }

    @Test
    public void listAdRowsTakeTheChannelsUnitsAndSizes() {
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.newsListView);
        // Ad rows 0, 6 and 12 take the channel's three slots in order, each with its own unit and
        // sizes.
        String[][] slots = {{"0", "/ads/app_livenews_top", "[320x100]"}, {"6", "/ads/app_livenews_5", "[300x250, 320x100]"},
                {"12", "/ads/app_livenews_10", "[300x250]"}};
        for (String[] slot : slots) {
            ViewGroup row = (ViewGroup) row(list, Integer.parseInt(slot[0]));
            // The ad view is the row's last child.
            AdManagerAdView ad = (AdManagerAdView) row.getChildAt(row.getChildCount() - 1);
            assertEquals(slot[1], ad.getAdUnitId());
            assertEquals(slot[2], Arrays.toString(ad.getAdSizes()));
        }
        // After idling, the AdManagerAdView log must show that the row-6 slot's unit was loaded.
        idle();
        assertTrue(ShadowLog.getLogsForTag("AdManagerAdView").stream().anyMatch(log -> log.msg.equals("loaded /ads/app_livenews_5")));
    }
}
