/*
 * Runs the app's main news screen. It loads the channel list and each channel's articles through
 * request helpers that reply on one shared Handler, then shows them in a swipeable list under a
 * horizontal channel strip, with search, favorites, login, a slide-out menu, spoken headlines and
 * interstitial ads. User actions and helper replies become Messages with a what code and an
 * optional Bundle, and the single handleMessage switch in initHandler sends requests out and
 * applies the responses. mNewsContList holds the rows that the adapter and the speech reader index
 * with mCurrNews, mCurrChannel picks the mChannelList entry whose src URL is fetched, and
 * mCurrSession steps the reader through title, author and preface. onCreate must build mHandler
 * before any setup that posts messages; the first channel-list response leads into the first news
 * request, and the menu fills through a dynamic-then-static request chain.
 */
package tw.com.solnotec;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.comscore.Analytics;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.solnotec.Enum.ADShowType;
import tw.com.solnotec.Enum.ADSizeType;
import tw.com.solnotec.Enum.CallApiType;
import tw.com.solnotec.Manager.GA4Manager;
import tw.com.solnotec.foundation.ApiError;
import tw.com.solnotec.foundation.Database.FavoriteNewsTable;
import tw.com.solnotec.foundation.EDJSonTool;
import tw.com.solnotec.foundation.ImageTools;
import tw.com.solnotec.foundation.L;
import tw.com.solnotec.foundation.OnSwipeTouchListener;
import tw.com.solnotec.foundation.PermissionsType;
import tw.com.solnotec.foundation.Preferences;
import tw.com.solnotec.foundation.SystemUtility;
import tw.com.solnotec.foundation.TTSChinese;

/**
 * Lifecycle pairing: onStop stops and closes the speech engine, and onPostResume initialises it
 * again and hides the player bar. onStart and a granted notification permission both redraw the
 * menu rows, and returning from ContentActivity raises flags that onResume and onPostResume each
 * consume once.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Bundle key for the list position carried by MSG_NEWS_CONTENT and MSG_SPEECH_NEWS. It is read
     * with getInt, so a message sent without it resolves to position 0.
     */
    public static final String PARA_NEWS_INDEX = "PARA_NEWS_INDEX";
    /**
     * These public static codes are handled by the switch in initHandler like the instance codes
     * below. Being static, they can be named from other classes that post through
     * sendHandlerMessage, while the 1000x codes are read through an instance.
     */
    public static final int MSG_SPEECH_NEWS = 11002;
    public static final int MSG_NEWS_CONTENT = 11003;
    public static final int MSG_CLOSE_MENU = 11004;
    public static final int MSG_PUSH_SWITCH = 11005;
    public static final int MSG_REFRESH_NEWS = 11006;
    public static final int MSG_COLLECTED_DISP = 11007;

    /**
     * Request and response codes come in pairs. Each *_REQUEST case builds a helper with mHandler
     * and the matching *_RESPONSE code, and the helper's reply comes back to the same switch under
     * that response code, with a bundle whose MESSAGE_ID is -1 on failure.
     */
    public final int MSG_GET_CHANNEL_LIST_REQUEST = 10000;
    public final int MSG_GET_CHANNEL_NEWS_REQUEST = 10001;
    public final int MSG_CHANNEL_LIST_RESPONSE = 10002;
    public final int MSG_CHANNEL_NEWS_RESPONSE = 10003;
    public final int MSG_SPEECH_SPEAK = 10004;
    public final int MSG_GET_STATIC_LIST_REQUEST = 10005;
    public final int MSG_STATIC_LIST_RESPONSE = 10006;
    public final int MSG_GET_DYNAMIC_LIST_REQUEST = 10007;
    public final int MSG_DYNAMIC_LIST_RESPONSE = 10008;
    public final int MSG_LOGIN_REQUEST = 10009;
    public final int MSG_LOGIN_RESPONSE = 10010;
    public final int MSG_SEARCH_REQUEST = 10011;
    public final int MSG_SEARCH_RESPONSE = 10012;
    /**
     * Posted from onAdLoaded so that the loaded interstitial is shown from the handler instead of
     * inside the load callback.
     */
    public final int MSG_SHOW_FULLSCREEN_AD = 10013;

    /**
     * Bundle keys: the channel feed URL for MSG_GET_CHANNEL_NEWS_REQUEST, and the search text for
     * MSG_SEARCH_REQUEST.
     */
    public final String PARA_CHANNEL_NEWS_URL = "PARA_CHANNEL_NEWS_URL";
    public final String PARA_SEARCH_KEYWORD = "PARA_SEARCH_KEYWORD";

    private DrawerLayout mSlideMenuLayout = null;
    private RelativeLayout mSlideMenu = null;
    private View menuBGImage = null;

    private TextView mUserNameTextView = null;
    private ImageView mLoginButton = null;
    private TextView mLoginTextView = null;
    private ListView mMenuListView = null;

    private ImageView mSearchImage = null;
    private SearchView mSearchView = null;
    private TextView mSearchTextView = null;
    private View mSearchBGView = null;
    private TextView mSearchTitleTextView = null;
    private Button mSearchExitButton = null;
    private ImageView mMenuButton = null;
    private HorizontalScrollView mChannelScrollView = null;
    private LinearLayout mChannelListLayout = null;
    private ListView mNewsListView = null;
    private View mProgressDummyView = null;
    private ProgressBar mProgressBar = null;
    private RelativeLayout mLoginFrame = null;
    private Button mLoginCancelButton = null;
    private Button mLoginSureButton = null;
    private EditText mAccountEditText = null;
    private EditText mPasswordEditText = null;
    /**
     * Holds a loaded interstitial from onAdLoaded until it is dismissed or fails to show; both
     * cases set it back to null. onPostResume loads a new ad only while this is null.
     */
    private InterstitialAd mInterstitialAd;

    private RelativeLayout mTTSPlayerBar = null;
    private TextView mTTSTypeText = null;
    private TextView mTTSTitleText = null;
    private ImageView mTTSPlayPauseButton = null;
    private ImageView mTTSPrevButton = null;
    private ImageView mTTSNextButton = null;
    private ImageView mTTSCloseButton = null;
    /**
     * Created in initHandler on the thread running onCreate. The no-argument Handler binds to that
     * thread's looper, so every case in the switch runs on the main thread.
     */
    private Handler mHandler = null;

    private NewsAdapter mNewsAdapter = null;
    private MenuAdapter mMenuAdapter = null;

    /**
     * Parallel to mChannelList by index: entry i is the background image of channel cell i. The
     * selected cell shows menu_now and the others menu_bg; swipes and clicks swap these two
     * images.
     */
    private ArrayList<ImageView> mChannelImageList = new ArrayList<ImageView>();
    /**
     * One ContentValues per channel from the channel-list JSON, with name, src and ad settings.
     * Its index matches mCurrChannel, the channel cell tags and the children of
     * mChannelListLayout.
     */
    private ArrayList<ContentValues> mChannelList = new ArrayList<ContentValues>();
    /**
     * Rows currently behind the news list: ad placeholder rows (type "ad"), ad link rows ("adx")
     * and articles ("news"). A channel response, a search or the favorites view replaces or
     * refills it, and the speech reader and MSG_NEWS_CONTENT both index into it.
     */
    private ArrayList<ContentValues> mNewsContList = new ArrayList<ContentValues>();
    /**
     * Menu rows: three fixed rows first, then rows appended by the dynamic and static menu
     * responses, blank-title separator rows, and a version row.
     */
    private ArrayList<ContentValues> mMenuContList = new ArrayList<ContentValues>();
    /**
     * Non-empty only while search results are shown. The left and right swipe handlers test size()
     * == 0 to block channel switching during a search.
     */
    private ArrayList<ContentValues> mSearchNewsContList = new ArrayList<ContentValues>();
    /**
     * Favorite records from the database, with ad placeholder rows inserted, built by
     * MSG_COLLECTED_DISP.
     */
    private ArrayList<ContentValues> mCollectedNewsContList = new ArrayList<ContentValues>();


    private CteeMain mApp = null;
    private Preferences mPref = null;
    /**
     * Index into mChannelList of the selected channel. It is saved as a long under
     * PREF_CURR_CHANNEL and read back as an int in onCreate.
     */
    private int mCurrChannel = 0;
    /**
     * Row index into mNewsContList of the article last opened or being read aloud. onPostResume
     * scrolls back to it.
     */
    private int mCurrNews = 0;
    /**
     * Speech step for the current article: -1 means nothing has been spoken yet, 0 is the title, 1
     * the author, 2 the preface, and 3 means move on to the next article. MSG_SPEECH_STATUS
     * increments it after each utterance.
     */
    private int mCurrSession = -1;
    /**
     * False until a channel is first selected or loaded. While it is false, a short or empty news
     * response resets nothing and shows no "no data" alert. The end of each news or search
     * response sets it to true.
     */
    private boolean mIsDisplayNews = false;
    /**
     * Width in pixels of one channel cell, measured from the menu_now drawable when the channel
     * list arrives. It stays 0 until then, and the scroll code replaces 0 with 100.
     */
    private int mChannelCellWidth = 0;
    /**
     * Screen width in pixels, taken in onCreate. It is divided by mChannelCellWidth to count how
     * many channel cells fit on screen.
     */
    private int mHorScrollWidth = 0;
    private TTSChinese mTTSChinese = null;
    private boolean mShowFullscreenAD = false;
    /**
     * The bundle of the most recent channel news request, kept so the retry button of an API error
     * alert can send the same URL again.
     */
    private Bundle retryChannelNewBundle = null;
    /**
     * Set by onActivityResult when ContentActivity returns. onResume then sends one screen view
     * and clears it.
     */
    private Boolean isNeedSendScreenView = false;

    /**
     * Request codes for startActivityForResult. ContentActivity uses code 0, which
     * onActivityResult matches to raise isNeedSendScreenView.
     */
    private enum ActivityResultCode {
        ContentActivity(0);

        final int requestCode;

        ActivityResultCode(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Font scaling is applied before the layout is inflated, and again in onPostResume.
        SystemUtility.adjustFontScale(this, this.getResources().getConfiguration());
        setContentView(R.layout.activity_main_slide);
        SystemBarUtil.applySystemBarsPadding(this, findViewById(android.R.id.content));

        Window window = getWindow();
        // Asks for dark status bar icons. The null check guards against getInsetsController
        // returning no controller.
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) controller.setAppearanceLightStatusBars(true);


        // The Application must be CteeMain. It carries newsList to ContentActivity and the
        // back-from-content flag that onPostResume reads.
        mApp = (CteeMain) this.getApplication();
        mPref = new Preferences(this.getApplicationContext(), "ctees.pref");

        FirebaseApp.initializeApp(this);
        // The Handler must exist before setSlideMenuItem and TTSChinese are set up: the first
        // posts MSG_GET_DYNAMIC_LIST_REQUEST and the second is given mHandler to report on speech.
        initHandler();

        mChannelScrollView = this.findViewById(R.id.channelScrollView);
        mChannelListLayout = this.findViewById(R.id.channelLinearLayout);
        mNewsListView = this.findViewById(R.id.newsListView);

        // setSwipe attaches to mNewsListView, so that view has to be found first.
        setSwipe();
        setSlideMenu();
        setSlideMenuItem();
        setTTSView();

        // Ad SDK start-up is asynchronous. Completion is only logged, and ad loading waits for
        // onPostResume after a return from an article.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                L.d(TAG, "AD onInitializationComplete()....");
            }
        });

        // A saved long is narrowed to int. Without a saved value, channel 0 is selected.
        mCurrChannel = (int) mPref.getLong("PREF_CURR_CHANNEL", 0L);
        // The speech engine reports back through mHandler; its completion messages arrive in the
        // MSG_SPEECH_STATUS case.
        mTTSChinese = new TTSChinese(this, mHandler);

        setSearchBar();

        // The messaging token is only logged here. A failed task logs its exception and returns
        // without touching the token.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            L.d(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult();
                        L.d(TAG, "FCMToken: %s", token);
                        Log.e("getResult", token);
                    }
                });

        mProgressDummyView = this.findViewById(R.id.progressDummyView);
        mProgressBar = this.findViewById(R.id.progressBar);
        // The progress bar and the dummy overlay behind it start hidden. Request cases show them
        // and response cases hide them.
        mProgressDummyView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // The adapter starts on the empty mNewsContList. Responses later hand it new lists through
        // setData before notifyDataSetChanged.
        mNewsAdapter = new NewsAdapter(mNewsContList, this);
        mNewsListView.setAdapter(mNewsAdapter);

        mLoginFrame = this.findViewById(R.id.loginFrameRelativeLayout);
        mLoginFrame.setVisibility(View.GONE);
        mLoginCancelButton = this.findViewById(R.id.loginCancelButton);
        mLoginSureButton = this.findViewById(R.id.loginSureButton);
        mAccountEditText = this.findViewById(R.id.accountEditText);
        mPasswordEditText = this.findViewById(R.id.passwordEditText);
        // Cancel clears both fields, hides the soft keyboard and removes the login frame along
        // with the overlay that showInputDialogBox raised.
        mLoginCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountEditText.setText("");
                mPasswordEditText.setText("");
                InputMethodManager im = ((InputMethodManager)MainActivity.this.getSystemService(MainActivity.this.INPUT_METHOD_SERVICE));
                im.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                mLoginFrame.setVisibility(View.GONE);
                mProgressDummyView.setVisibility(View.GONE);
            }
        });
        // Sends the typed credentials as the username and password bundle that MSG_LOGIN_REQUEST
        // passes to PostLogin. The frame is hidden but the spinner is shown, and
        // MSG_LOGIN_RESPONSE hides the spinner and the overlay.
        mLoginSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mAccountEditText.getText().toString();
                String passWord = mPasswordEditText.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("username", userName);
                bundle.putString("password", passWord);
                sendHandlerMessage(MSG_LOGIN_REQUEST, bundle);
                InputMethodManager im = ((InputMethodManager)MainActivity.this.getSystemService(MainActivity.this.INPUT_METHOD_SERVICE));
                im.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                mLoginFrame.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        // This message is queued, so it is handled after onCreate returns and starts the
        // channel-list fetch that leads to the first news request.
        sendHandlerMessage(MSG_GET_CHANNEL_LIST_REQUEST, null);

        ContentAdManager.shared.updateSizeData(this);

        // A launch from a push notification carries data as extras. Every extra is logged, and
        // only the one named "key" is treated as a URL to open.
        if (getIntent().getExtras() != null) {
            L.d(TAG, "this.getIntent().getExtras() != null");
            String pushUrl = null;
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                String valueStr = value == null ? null : String.valueOf(value);
                if ("key".equals(key)) {
                    pushUrl = valueStr;
                }
                L.d(TAG, "PushMessage Key: " + key + ", Value: " + valueStr);
            }

            // Both checks are needed: the first rejects null or empty, and the second rejects a
            // value made only of whitespace, which would trim to empty.
            if (!TextUtils.isEmpty(pushUrl) && !TextUtils.isEmpty(pushUrl.trim())) {
                pushUrl = pushUrl.trim();
                try {
                    Uri uri = Uri.parse(pushUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // resolveActivity returning null means no installed app takes the URL, so
                    // startActivity is skipped instead of throwing ActivityNotFoundException.
                    // Parse or start errors are caught and logged.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        L.d(TAG, "No Activity can handle URL: " + pushUrl);
                    }
                } catch (Exception e) {
                    L.e(TAG, "Open push URL failed: " + pushUrl + ", " + e.getMessage(), e);
                }
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // Screen width in pixels is kept for the channel strip centring done in
        // MSG_GET_CHANNEL_NEWS_REQUEST.
        mHorScrollWidth = dm.widthPixels;

        // Notification permission is a runtime permission from Android 13 (TIRAMISU) on, so it is
        // requested only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermission(PermissionsType.NOTIFICATION);
        }
    }

    /**
     * Requests the permission only when it is not yet granted. The answer comes back in
     * onRequestPermissionsResult under the type's request code.
     */
    private void checkPermission(PermissionsType permissionsType) {
        if (ContextCompat.checkSelfPermission(
                this,
                permissionsType.getPermissionStr()
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this,
                new String[]{permissionsType.getPermissionStr()},
                permissionsType.getPermissionCode()
                );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume on a return from ContentActivity, so this sends
        // one channel-level screen view per return. Child node and title are cleared first so
        // article data is not reported with it.
        if(isNeedSendScreenView) {
            isNeedSendScreenView = false;
            //選到dashboard就把資料清空 不讓下次被不相關的帶入
            GA4Manager.shared.setChildNode(null);
            GA4Manager.shared.setTitle(null);
            GA4Manager.shared.sendScreenView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification request code is handled. A grant redraws the menu; a denial
        // changes nothing here.
        if (requestCode == PermissionsType.NOTIFICATION.getPermissionCode()) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateNotificationSetting();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the top layer first: the open drawer, then the visible search box, then
        // search or favorites mode (which reloads the current channel). Only when none of these is
        // showing does it finish the activity.
        if (mSlideMenuLayout.isDrawerVisible(mSlideMenu)) {
            mSlideMenuLayout.closeDrawer(mSlideMenu);
        } else if (mSearchView.getVisibility() == View.VISIBLE) {
            mSearchView.setVisibility(View.GONE);
        } else if (mSearchBGView.getVisibility() == View.VISIBLE) {
            clickSearchExitBtn();
        } else {
            finish();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        L.d(TAG, "ActivityLife onPostResume()....");
        // onStop closed the engine, so it is initialised again on every resume. The player bar is
        // hidden and the button reset to play because nothing is speaking yet.
        mTTSChinese.initTTS();
        mTTSPlayerBar.setVisibility(View.INVISIBLE);
        mTTSPlayPauseButton.setImageResource(R.mipmap.play_go);

        // The back-from-content flag is cleared as soon as it is read, so one return triggers at
        // most one ad load.
        if (mApp.getBackFromContent()) {
            mApp.clearBackFromContent();
            // A new interstitial is requested only when none is held. A successful load shows it
            // at once through MSG_SHOW_FULLSCREEN_AD.
            if (mInterstitialAd == null) {
                mShowFullscreenAD = false;
                loadFullScreenAD();
                L.d("TAG", "setFullScreenAd - The interstitial is loaded yet.");
            } else {
                L.d("TAG", "setFullScreenAd - The interstitial wasn't loaded yet.");
            }
        }

        // Scrolls back to the last opened or spoken row and redraws the rows after returning from
        // another screen.
        mNewsListView.smoothScrollToPosition(mCurrNews);
        mNewsAdapter.notifyDataSetChanged();
        SystemUtility.adjustFontScale(this, this.getResources().getConfiguration());

        L.d(TAG, "mCurrNews: %d", mCurrNews);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.d(TAG, "ActivityLife onStart()....");
        // Redraws the menu rows each time the activity starts, so rows that depend on notification
        // state are refreshed.
        updateNotificationSetting();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.d(TAG, "ActivityLife() onStop()....");
        // The engine is stopped and closed when the activity is no longer visible; onPostResume
        // initialises it again.
        mTTSChinese.stop();
        mTTSChinese.close();
    }

    /**
     * Requests one interstitial using the unit id from ContentAdManager. The result arrives in one
     * of the two callbacks below, on success or on failure.
     */
    private void loadFullScreenAD() {
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(
            this,
            ContentAdManager.shared.getInterstitialUnit(),
            request,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    L.d(TAG, "setFullScreenAd - Code to be executed when an ad finishes loading.");
                    // The ad is stored and its full-screen callbacks attached before
                    // MSG_SHOW_FULLSCREEN_AD is posted, so the show case finds a non-null ad with
                    // its callbacks in place.
                    mShowFullscreenAD = true;
                    mInterstitialAd = interstitialAd;
                    setAdFullScreenCallBack();
                    sendHandlerMessage(MSG_SHOW_FULLSCREEN_AD, null);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // A failed load leaves the field null, so the next return from an article
                    // tries again.
                    mInterstitialAd = null;
                    L.d(TAG, "setFullScreenAd - Code to be executed when an ad request fails.");
                }
            }
        );
    }

    /**
     * mInterstitialAd must be non-null when this runs; onAdLoaded calls it right after the
     * assignment.
     */
    private void setAdFullScreenCallBack() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // Called when fullscreen content is dismissed.
                L.d(TAG, "Ad dismissed fullscreen content.");
                // Clearing the reference after dismissal lets the next return from an article load
                // a fresh ad, since onPostResume loads only when this is null.
                mInterstitialAd = null;
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                L.d(TAG, "setFullScreenAd - Code to be executed when the user clicks on an ad.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                L.d(TAG, "Ad failed to show fullscreen content.");
                // A failed show is treated like a dismissal: the reference is dropped so a later
                // return loads a new ad.
                mInterstitialAd = null;
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                L.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                L.d(TAG, "Ad showed fullscreen content.");
            }
        });
    }

    /**
     * Sets up the search box, which starts hidden and is revealed by the search icon, and the
     * search-mode header (background, title, exit button), which stays hidden until search or
     * favorites results are shown.
     */
    private void setSearchBar() {
        mSearchView = this.findViewById(R.id.searchView);
        mSearchView.setVisibility(View.INVISIBLE);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setIconifiedByDefault(false);

        mSearchBGView = this.findViewById(R.id.searchBGView);
        mSearchTitleTextView = this.findViewById(R.id.searchTitleTextView);
        mSearchExitButton = this.findViewById(R.id.searchExitButton);
        mSearchBGView.setVisibility(View.GONE);
        mSearchTitleTextView.setVisibility(View.GONE);
        mSearchExitButton.setVisibility(View.GONE);
        mSearchExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSearchExitBtn();
            }
        });

        // Reaches the SearchView's internal text field through its platform resource id. Its text
        // colour is set to white, and later code reads and clears the query through this field.
        int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        mSearchTextView = mSearchView.findViewById(id);
        mSearchTextView.setTextColor(this.getResources().getColor(R.color.white));
        mSearchImage = this.findViewById(R.id.searchImage);
        mSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the box expanded with an empty query each time the search icon is tapped.
                mSearchView.setVisibility(View.VISIBLE);
                mSearchView.onActionViewExpanded();
                mSearchTextView.setText("");
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //實作當輸入完成後，觸發的事件
                String keyword = mSearchTextView.getText().toString();
                // Fewer than two characters shows an alert instead of searching. For example, a
                // one-character query only raises the dialog, and the box stays open.
                if (keyword.length() >= 2) {
                    mSearchView.setVisibility(View.INVISIBLE);
                    Bundle bundle = new Bundle();
                    bundle.putString(PARA_SEARCH_KEYWORD, keyword);
                    sendHandlerMessage(MSG_SEARCH_REQUEST, bundle);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("雲海財經");
                    builder.setMessage("請至少輸入兩個字");
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // User cancelled the dialog
                        }
                    });

                    builder.show();
                }
                // Returning false leaves the SearchView's default submit handling in place after
                // the request is posted.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //實作當輸入字元改變後，觸發的事件
                return false;
            }
        });
        // Replaces the default behaviour of the box's clear button: it empties the text and hides
        // the whole search box.
        int closeButtonId = mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = mSearchView.findViewById(closeButtonId);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchTextView.setText("");
                mSearchView.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Leaves search or favorites mode: it hides the search header, shows the channel strip again
     * and reloads the current channel. mChannelList must already contain mCurrChannel, otherwise
     * get throws. Emptying mSearchNewsContList lets left and right swipes change channel again.
     */
    private void clickSearchExitBtn() {
        mSearchView.setVisibility(View.INVISIBLE);
        mSearchBGView.setVisibility(View.INVISIBLE);
        mChannelScrollView.setVisibility(View.VISIBLE);
        mSearchTitleTextView.setVisibility(View.GONE);
        mSearchExitButton.setVisibility(View.GONE);
        mSearchTextView.setText("");
        mSearchTitleTextView.setText("");

        String url = (String) mChannelList.get(mCurrChannel).get("src");
        Bundle bundle = new Bundle();
        bundle.putString(PARA_CHANNEL_NEWS_URL, url);
        sendHandlerMessage(MSG_GET_CHANNEL_NEWS_REQUEST, bundle);

        mCollectedNewsContList.clear();
        mSearchNewsContList.clear();
    }

    private void setSwipe() {
        // Gestures on the news list: left and right swipes step through channels, a downward swipe
        // at the top reloads, and a touch stops scrolling.
        mNewsListView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onTouchDown() {
                L.d(TAG, "SwipeTouchListener - TouchDown....");
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A zero-distance smooth scroll halts any fling in progress, so a touch
                        // stops the list moving.
                        mNewsListView.smoothScrollBy(0, 0);
                    }
                });
            }

            @Override
            public void onSwipeRight() {
                L.d(TAG, "SwipeTouchListener - SwipeRight....");
                // A right swipe moves to the previous channel. It is blocked on channel 0 and
                // while search results are shown. For example, with mCurrChannel 3 the highlight
                // moves from cell 3 to cell 2 and channel 2's src is requested.
                if (mCurrChannel > 0 && mSearchNewsContList.size() == 0) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDummyView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            // The old cell's highlight is cleared before the index changes,
                            // because the index is what picks the cell.
                            mChannelImageList.get(mCurrChannel).setImageResource(R.mipmap.menu_bg);

                            mCurrChannel--;
                            mChannelImageList.get(mCurrChannel).setImageResource(R.mipmap.menu_now);
                            String url = (String) mChannelList.get(mCurrChannel).get("src");
                            Bundle bundle = new Bundle();
                            bundle.putString(PARA_CHANNEL_NEWS_URL, url);
                            sendHandlerMessage(MSG_GET_CHANNEL_NEWS_REQUEST, bundle);
                        }
                    });
                }
            }

            @Override
            public void onSwipeLeft() {
                L.d(TAG, "SwipeTouchListener - SwipeLeft....");
                // A left swipe moves to the next channel while one exists: with 8 channels, index
                // 7 is the last and a left swipe there does nothing.
                if (mCurrChannel + 1 < mChannelList.size() && mSearchNewsContList.size() == 0) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDummyView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            mChannelImageList.get(mCurrChannel).setImageResource(R.mipmap.menu_bg);

                            mCurrChannel++;
                            mChannelImageList.get(mCurrChannel).setImageResource(R.mipmap.menu_now);
                            String url = (String) mChannelList.get(mCurrChannel).get("src");
                            Bundle bundle = new Bundle();
                            bundle.putString(PARA_CHANNEL_NEWS_URL, url);
                            sendHandlerMessage(MSG_GET_CHANNEL_NEWS_REQUEST, bundle);
                        }
                    });
                }
            }

            @Override
            public void onSwipeTop() {
                L.d(TAG, "SwipeTouchListener - SwipeTop....");
            }

            @Override
            public void onSwipeBottom() {
                L.d(TAG, "SwipeTouchListener - SwipeBottom...." + mNewsListView.getFirstVisiblePosition());
                // A downward swipe reloads only when the first row is visible, which makes it
                // pull-to-refresh at the top of the list.
                if (mNewsListView.getFirstVisiblePosition() == 0) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // In search or favorites mode the header is torn down and search
                            // results are dropped first, so the reload shows the normal channel
                            // feed.
                            if (mSearchBGView.getVisibility() == View.VISIBLE) {
                                mSearchView.setVisibility(View.INVISIBLE);
                                mSearchBGView.setVisibility(View.INVISIBLE);
                                mChannelScrollView.setVisibility(View.VISIBLE);
                                mSearchTitleTextView.setVisibility(View.GONE);
                                mSearchExitButton.setVisibility(View.GONE);
                                mSearchTextView.setText("");
                                mSearchTitleTextView.setText("");
                                mSearchNewsContList.clear();
                            }

                            mProgressDummyView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            // Both calls hit the same cell, so it ends highlighted. The current
                            // channel's feed is then requested again.
                            mChannelImageList.get(mCurrChannel).setImageResource(R.mipmap.menu_bg);

                            mChannelImageList.get(mCurrChannel).setImageResource(R.mipmap.menu_now);
                            String url = (String) mChannelList.get(mCurrChannel).get("src");
                            Bundle bundle = new Bundle();
                            bundle.putString(PARA_CHANNEL_NEWS_URL, url);
                            sendHandlerMessage(MSG_GET_CHANNEL_NEWS_REQUEST, bundle);
                        }
                    });
                }
            }

        });
    }

    /**
     * Wires the drawer: the menu icon opens it, and the header's login image switches between
     * login and logout. Names restored from preferences are shown before hideLoginView hides the
     * header.
     */
    private void setSlideMenu() {
        mSlideMenuLayout = this.findViewById(R.id.slideMenuLayout);

        mSlideMenu = this.findViewById(R.id.slideLayout);
        mMenuListView = mSlideMenu.findViewById(R.id.slideMenuList);

        mMenuButton = this.findViewById(R.id.menuImage);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlideMenuLayout.openDrawer(mSlideMenu);
            }
        });

        menuBGImage = this.mSlideMenu.findViewById(R.id.menuBGImage);
        // An empty click listener consumes taps on the menu background so they do not reach views
        // underneath.
        menuBGImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume clicks on the background
            }
        });
        mUserNameTextView = this.mSlideMenu.findViewById(R.id.userText);
        mLoginTextView = this.mSlideMenu.findViewById(R.id.loginText);
        mLoginButton = this.mSlideMenu.findViewById(R.id.loginImage);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored full name means a user is logged in, so the tap offers logout; without
                // one it opens the login frame.
                String fullName = mPref.getString("PREF_USER_FULLNAME", null);
                if (fullName == null) {
                    showInputDialogBox();
                } else {
                    showLogoutDialogBox();
                }
            }
        });

        String fullName = mPref.getString("PREF_USER_FULLNAME", null);
        if (fullName != null) {
            mUserNameTextView.setText(fullName);
            mLoginTextView.setText(R.string.logout_str);
        }
        // hideLoginView also removes PREF_USER_NAME and PREF_USER_FULLNAME, so the stored login
        // read above is cleared on each onCreate after it has been shown.
        hideLoginView();
    }

    /**
     * Shown when the server answers with a non-zero status. Confirming reopens the login frame for
     * another try; cancelling just closes the dialog.
     */
    private void showLoginError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帳號密碼錯誤。");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showInputDialogBox();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Hides the login header views and anchors the menu list to the top of the drawer in their
     * place.
     */
    private void hideLoginView() {
        menuBGImage.setVisibility(View.GONE);
        mUserNameTextView.setVisibility(View.GONE);
        mLoginButton.setVisibility(View.GONE);
        mLoginTextView.setVisibility(View.GONE);

        // The BELOW rule would keep the list under the hidden header, so it is replaced with
        // ALIGN_PARENT_TOP.
        RelativeLayout.LayoutParams layParas = (RelativeLayout.LayoutParams) mMenuListView.getLayoutParams();
        layParas.removeRule(RelativeLayout.BELOW);
        layParas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMenuListView.setLayoutParams(layParas);
        mPref.remove("PREF_USER_NAME");
        mPref.remove("PREF_USER_FULLNAME");
    }

    /**
     * Logout is local only: after confirmation it restores the default labels and removes the
     * stored user names. No request is sent.
     */
    private void showLogoutDialogBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("確定要登出");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                mUserNameTextView.setText(R.string.user_name);
                mLoginTextView.setText(R.string.login_str);
                mPref.remove("PREF_USER_NAME");
                mPref.remove("PREF_USER_FULLNAME");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Opens the in-layout login frame with empty fields. The drawer is closed first, and the
     * overlay blocks the list until the frame is cancelled or a login response arrives.
     */
    private void showInputDialogBox() {
        mAccountEditText.setText("");
        mPasswordEditText.setText("");
        mSlideMenuLayout.closeDrawer(mSlideMenu);
        mProgressDummyView.setVisibility(View.VISIBLE);
        mLoginFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a login dialog in code with an account field and a masked password field. Its login
     * button sends the same username and password bundle as the in-layout frame.
     */
    private void showInput_DialogBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請輸入帳號和密碼");
        final EditText userNameEditText = new EditText(this);
        final EditText passWordEditText = new EditText(this);
        userNameEditText.setInputType(InputType.TYPE_CLASS_TEXT);    // 设置输入类型
        userNameEditText.setHint("帳號");
        passWordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);    // 设置输入类型
        passWordEditText.setHint("密碼");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(userNameEditText);
        layout.addView(passWordEditText);
        builder.setView(layout);

        builder.setPositiveButton("登入", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String userName = userNameEditText.getText().toString();
                String passWord = passWordEditText.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("username", userName);
                bundle.putString("password", passWord);
                sendHandlerMessage(MSG_LOGIN_REQUEST, bundle);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Wires the speech player bar. Play/pause toggles speaking, previous and next move mCurrNews
     * and speak after one second, and close stops speech and hides the bar.
     */
    private void setTTSView() {
        mTTSPlayerBar = this.findViewById(R.id.playerBar);
        mTTSTypeText = mTTSPlayerBar.findViewById(R.id.typeText);
        mTTSTitleText = mTTSPlayerBar.findViewById(R.id.titleText);

        mTTSPlayPauseButton = mTTSPlayerBar.findViewById(R.id.ttsPlayPauseButton);
        mTTSPrevButton = mTTSPlayerBar.findViewById(R.id.ttsPrevButton);
        mTTSNextButton = mTTSPlayerBar.findViewById(R.id.ttsNextButton);
        mTTSCloseButton = mTTSPlayerBar.findViewById(R.id.ttsCloseButton);

        mTTSPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the engine. Play sets mCurrSession to 0, so the current article
                // restarts from its title.
                if (mTTSChinese.isSpeaking()) {
                    mTTSChinese.stop();
                    mTTSPlayPauseButton.setImageResource(R.mipmap.play_go);
                } else {
                    mCurrSession = 0;
                    mTTSPlayPauseButton.setImageResource(R.mipmap.play_stop);
                    sendHandlerMessage(MSG_SPEECH_SPEAK, null);
                }
            }
        });
        mTTSPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d(TAG, "CurrNews: %d", mCurrNews);
                // Speech is stopped first so the new article starts cleanly. Setting mCurrSession
                // to -1 makes MSG_SPEECH_SPEAK treat it as a fresh start, and the 1000 ms delay
                // leaves the engine time to settle.
                mTTSChinese.stop();

                // At row 0 there is nothing earlier, so only the button is reset to play.
                if (mCurrNews > 0) {
                    mCurrNews--;
                    mCurrSession = -1;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendHandlerMessage(MSG_SPEECH_SPEAK, null);
                        }
                    }, 1000);
                } else {
                    mTTSPlayPauseButton.setImageResource(R.mipmap.play_go);
                }
            }
        });
        mTTSNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d(TAG, "CurrNews: %d", mCurrNews);
                mTTSChinese.stop();

                // mCurrNews stops at the last row. For example, with 20 rows index 19 does not
                // advance and the button resets to play.
                if (mCurrNews < mNewsContList.size() - 1) {
                    mCurrNews++;
                    mCurrSession = -1;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendHandlerMessage(MSG_SPEECH_SPEAK, null);
                        }
                    }, 1000);
                } else {
                    mTTSPlayPauseButton.setImageResource(R.mipmap.play_go);
                }
            }
        });
        mTTSCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTTSChinese.stop();
                // The bar stays hidden until MSG_SPEECH_SPEAK speaks the next title (session 0).
                mTTSPlayerBar.setVisibility(View.INVISIBLE);
            }
        });
        mTTSPlayerBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds three fixed menu rows (the third has an empty title) before the adapter is created,
     * then starts the menu chain. The dynamic response appends its rows and a blank row, then
     * triggers the static request, which appends its rows, a blank row and the version row.
     */
    private void setSlideMenuItem() {
        ContentValues item1 = new ContentValues();
        item1.put("title", "推播通知");
        mMenuContList.add(item1);
        ContentValues item2 = new ContentValues();
        item2.put("title", "我的收藏");
        mMenuContList.add(item2);
        ContentValues item3 = new ContentValues();
        item3.put("title", "");
        mMenuContList.add(item3);
        mMenuAdapter = new MenuAdapter(mMenuContList, this);
        mMenuListView.setAdapter(mMenuAdapter);
        sendHandlerMessage(MSG_GET_DYNAMIC_LIST_REQUEST, null);
    }

    /**
     * Messages are queued, not run at once. A null bundle is allowed, because Message.getData
     * creates an empty Bundle, so later getInt calls on it return 0.
     */
    public void sendHandlerMessage(int what, Bundle bundle) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();

                switch (msg.what) {
                    // Starts the channel list fetch. Its reply arrives as
                    // MSG_CHANNEL_LIST_RESPONSE.
                    case MSG_GET_CHANNEL_LIST_REQUEST:
                        new GetChannelList(MainActivity.this, mHandler, MSG_CHANNEL_LIST_RESPONSE).get();
                        break;

                    // Opens the tapped row. An ad link row goes straight to its link; an article
                    // row is handed to ContentActivity with its fields and a copy of the whole
                    // list.
                    case MSG_NEWS_CONTENT: {
                        int position = bundle.getInt(PARA_NEWS_INDEX);
                        ContentValues cv = mNewsContList.get(position);
                        String type = cv.getAsString("type");
                        // Rows of type "adx" open sharelink in an external viewer. A null or
                        // unusable link, or no app able to open it, ends in the catch and shows a
                        // toast.
                        if ("adx".equals(type)) {
                            try {
                                String shareLink = cv.getAsString("sharelink");
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(shareLink));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "網址有誤，請稍後再試。", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        }

                        L.d(TAG, "MSG_NEWS_CONTENT: %d", position);
                        mCurrNews = position;

                        String ytStr = cv.getAsString("youtube");
                        String thumbStr = cv.getAsString("thumb");
                        String figureStr = cv.getAsString("figure");

                        // Missing youtube and figure values become the text "null" and a missing
                        // thumb becomes an empty string, so the extras sent to ContentActivity are
                        // never null.
                        ytStr = ytStr == null ? "null" : ytStr;
                        thumbStr = thumbStr == null ? "" : thumbStr;
                        figureStr = figureStr == null ? "null" : figureStr;

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, ContentActivity.class);
                        Bundle nBundle = new Bundle();

                        // The previous shared list is cleared and replaced with a new copy of the
                        // rows, so ContentActivity works on its own list and is not affected by
                        // later changes to mNewsContList.
                        if(mApp.newsList != null) {
                            mApp.newsList.clear();
                            mApp.newsList = null;
                        }
                        mApp.newsList = new ArrayList<ContentValues>(mNewsContList);

                        nBundle.putString("PARA_MSG_CATEGORY", cv.getAsString("category"));
                        nBundle.putString("PARA_MSG_PREFACE", cv.getAsString("preface"));
                        nBundle.putString("PARA_MSG_TITLE", cv.getAsString("title"));
                        nBundle.putString("PARA_MSG_AUTHOR", cv.getAsString("author"));
                        nBundle.putString("PARA_MSG_MMDDHHMM", cv.getAsString("mmddhhmm"));
                        nBundle.putString("PARA_MSG_THUMB", thumbStr);
                        nBundle.putString("PARA_MSG_FIGURE", figureStr);
                        nBundle.putString("PARA_MSG_CONTENT", cv.getAsString("content"));
                        nBundle.putString("PARA_MSG_SHARELINK", cv.getAsString("sharelink"));
                        nBundle.putString("PARA_MSG_YOUTUBE", ytStr);
                        nBundle.putInt("PARA_MSG_INDEX", mCurrNews);
                        ytStr = ytStr == null ? "0-null" : ytStr;
                        L.d(TAG, "category: %s", cv.getAsString("category"));
                        L.d(TAG, "preface: %s", cv.getAsString("preface"));
                        L.d(TAG, "title: %s", cv.getAsString("title"));
                        L.d(TAG, "author: %s", cv.getAsString("author"));
                        L.d(TAG, "mmddhhmm: %s", cv.getAsString("mmddhhmm"));
                        L.d(TAG, "thumb: %s", cv.getAsString("thumb"));
                        L.d(TAG, "figure: %s", cv.getAsString("figure"));
                        L.d(TAG, "content: %s", cv.getAsString("content"));
                        L.d(TAG, "sharelink: %s", cv.getAsString("sharelink"));
                        L.d(TAG, "youtube url: %s", ytStr);

                        intent.putExtras(nBundle);
                        // The request code is matched in onActivityResult, which flags a screen
                        // view for the next onResume.
                        MainActivity.this.startActivityForResult(intent, ActivityResultCode.ContentActivity.requestCode);

                        break;
                    }

                    // Reads the row at the given index aloud, from its title (session 0).
                    case MSG_SPEECH_NEWS: {
                        int position = bundle.getInt(PARA_NEWS_INDEX);
                        L.d(TAG, "MSG_SPEECH_NEWS: %d", position);
                        mCurrNews = position;
                        mCurrSession = 0;
                        sendHandlerMessage(MSG_SPEECH_SPEAK, null);
                        break;
                    }

                    // Builds the channel strip from the JSON array and then requests the news of
                    // the saved channel.
                    case MSG_CHANNEL_LIST_RESPONSE: {
                        String newsListJson = bundle.getString("RET_NEWSLISTJSON");

                        int msgStatus;
                        msgStatus = bundle.getInt("MESSAGE_ID");
                        // MESSAGE_ID -1 marks a failed call. The alert's first button ends the
                        // process and its second sends the channel-list request again; nothing is
                        // shown once the activity is finishing.
                        if (msgStatus == -1) {
                            ApiError apiError = (ApiError) bundle.getSerializable("API_ERROR");
                            if (apiError != null && !isFinishing()) {
                                apiError.showAlert(
                                    MainActivity.this,
                                    CallApiType.GETCHANNELLIST,
                                    (dialogInterface, i) -> System.exit(0),
                                    (dialogInterface, i) -> sendHandlerMessage(MSG_GET_CHANNEL_LIST_REQUEST, null)
                                );
                            }
                            break;
                        }

                        // An empty or missing body leaves the strip empty, with no alert.
                        if (newsListJson == null || "".equals(newsListJson)) {
                            break;
                        }

                        L.d(TAG, newsListJson);
                        String publishUrl = null;
                        try {
                            // Cell width is measured from the highlighted cell drawable and used
                            // later to scroll the strip.
                            mChannelCellWidth = ImageTools.getImageWidth(getApplicationContext(), R.mipmap.menu_now);
                            L.d(TAG, "mChannelCellWidth:%d", mChannelCellWidth);
                            mChannelImageList.clear();

                            JSONArray channelArray = new JSONArray(newsListJson);
                            for (int i = 0; i < channelArray.length(); i++) {
                                JSONObject jsonObj = channelArray.getJSONObject(i);
                                // Each parsed channel is appended to mChannelList, and its cell is
                                // added to the layout in the same order, so list index, tag and
                                // child index agree.
                                ContentValues cv = parseChannelAd(jsonObj);
                                mChannelList.add(cv);
                                String name = jsonObj.getString("name");
                                String src = cv.getAsString("src");

                                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.channel_cell, null);
                                final ImageView channelBGImage = view.findViewById(R.id.channelBGImage);
                                TextView channelNameTextView = view.findViewById(R.id.channelNameTextView);
                                mChannelImageList.add(channelBGImage);
                                // The tag carries the channel index for the click listener below.
                                channelBGImage.setTag(i);

                                // The saved channel index picks the initial highlight and URL. If
                                // it is not below the channel count, no cell is highlighted and
                                // publishUrl stays null, so no news request is sent.
                                if (mCurrChannel == i) {
                                    channelBGImage.setImageResource(R.mipmap.menu_now);
                                    publishUrl = src;
                                } else {
                                    channelBGImage.setImageResource(R.mipmap.menu_bg);
                                }
                                channelBGImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mTTSChinese.stop();
                                        int index = (int) v.getTag();

                                        // empty channel index detector
                                        View viewSelected = mChannelListLayout.getChildAt(mCurrChannel);
                                        if (viewSelected == null) {
                                            // send data to firebase
                                            FirebaseCrashlytics.getInstance().log("name:" + name + "\nmCurrChannel index:" + mCurrChannel + "\nmChannelListLayout count:" + mChannelListLayout.getChildCount());
                                            FirebaseCrashlytics.getInstance().log("newsJson:" + newsListJson);
                                            mCurrChannel = index;
                                            viewSelected = mChannelListLayout.getChildAt(mCurrChannel);
                                        }
                                        ImageView bgImage = viewSelected.findViewById(R.id.channelBGImage);
                                        bgImage.setImageResource(R.mipmap.menu_bg);

                                        // The selection moves to the tapped cell and is saved
                                        // together with its name, so the next launch opens the
                                        // same channel.
                                        mCurrChannel = index;
                                        ((ImageView) mChannelListLayout.getChildAt(index).findViewById(R.id.channelBGImage)).setImageResource(R.mipmap.menu_now);

                                        ContentValues cv = mChannelList.get(mCurrChannel);
                                        String url = (String) cv.get("src");
                                        mPref.putLong("PREF_CURR_CHANNEL", mCurrChannel);
                                        mPref.putString("PREF_CURR_CHANNEL_NAME", (String) cv.get("name"));
                                        mPref.save();

                                        // Setting mIsDisplayNews makes an empty or short response
                                        // show the "no data" alert for this click.
                                        mIsDisplayNews = true;
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressDummyView.setVisibility(View.VISIBLE);
                                                mProgressBar.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        // The analytics event reads mCurrChannel, so it has to
                                        // follow the assignment above.
                                        gaLogEvent();

                                        Bundle bundle = new Bundle();
                                        bundle.putString(PARA_CHANNEL_NEWS_URL, url);
                                        sendHandlerMessage(MSG_GET_CHANNEL_NEWS_REQUEST, bundle);
                                    }
                                });

                                channelNameTextView.setGravity(Gravity.CENTER);
                                channelNameTextView.setText(name);
                                mChannelListLayout.addView(view);
                            }

                            if (publishUrl != null) {
                                // The URL is read again from mChannelList at mCurrChannel, which
                                // is the same entry whose src was captured in the loop.
                                publishUrl = (String) mChannelList.get(mCurrChannel).get("src");
                                mIsDisplayNews = true;
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDummyView.setVisibility(View.VISIBLE);
                                        mProgressBar.setVisibility(View.VISIBLE);
                                    }
                                });
                                // The channel name is stored only when none is saved yet; a saved
                                // name is left as it is.
                                if (mPref.getString("PREF_CURR_CHANNEL_NAME", null) == null) {
                                    String channelName = mChannelList.get(mCurrChannel).getAsString("name");
                                    mPref.putString("PREF_CURR_CHANNEL_NAME", channelName);
                                    mPref.save();
                                }

                                Bundle nBundle = new Bundle();
                                nBundle.putString(PARA_CHANNEL_NEWS_URL, publishUrl);
                                sendHandlerMessage(MSG_GET_CHANNEL_NEWS_REQUEST, nBundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Shows the spinner, scrolls the strip so the current channel sits near the
                    // middle, saves the bundle for retry, then starts GetChannelNews on the URL.
                    case MSG_GET_CHANNEL_NEWS_REQUEST: {
                        String url = "";
                        L.d(TAG, "begin query news");
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDummyView.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.VISIBLE);

                                // Falls back to 100 so the division below cannot be by zero when
                                // the channel list has not been measured yet.
                                if (mChannelCellWidth == 0) {
                                    mChannelCellWidth = 100;
                                }

                                // Example: a 1080 px screen and a 200 px cell give 5 visible
                                // cells. Channel 6 gives index 6 - 2 = 4 and a scroll to 800 px,
                                // which puts channel 6 in the middle; channels 0 to 2 clamp to
                                // index 0.
                                int screenWidthCellCount = mHorScrollWidth / mChannelCellWidth;
                                L.d(TAG, "mHorScrollWidth:%d, mChannelCellWidth:%d, cellNum:%d",
                                        mHorScrollWidth, mChannelCellWidth, screenWidthCellCount);

                                int index = mCurrChannel - screenWidthCellCount / 2;
                                index = index < 0 ? 0 : index;

                                int moveValue = mChannelCellWidth * index;
                                mChannelScrollView.scrollTo(moveValue, 0);
                            }
                        });
                        // Kept so the retry button of an error alert can resend this same URL.
                        retryChannelNewBundle = bundle;
                        url = bundle.getString(PARA_CHANNEL_NEWS_URL);
                        new GetChannelNews(MainActivity.this, mHandler, MSG_CHANNEL_NEWS_RESPONSE).get(url);
                        break;
                    }

                    // Applies a channel feed: the spinner is hidden, then the rows are replaced or
                    // a "no data" alert is shown, and a second delayed hide runs 500 ms later.
                    case MSG_CHANNEL_NEWS_RESPONSE: {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDummyView.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);

                            }
                        });

                        L.d(TAG, "end query news");
                        String publishJson = bundle.getString("RET_NEWSJSON");
                        L.d(TAG, "Response JsonStr: %s", publishJson);

                        int msgStatus;
                        msgStatus = bundle.getInt("MESSAGE_ID");
                        // On failure, retry resends the last saved request bundle and the other
                        // button ends the process.
                        if (msgStatus == -1) {
                            ApiError apiError = (ApiError) bundle.getSerializable("API_ERROR");
                            if (apiError != null && !isFinishing()) {
                                apiError.showAlert(
                                    MainActivity.this,
                                    CallApiType.GETCHANNELNEWS,
                                    (dialogInterface, i) -> System.exit(0),
                                    (dialogInterface, i) -> {
                                        sendHandlerMessage(MSG_GET_CHANNEL_NEWS_REQUEST, retryChannelNewBundle);
                                    }
                                );
                            }
                        } else if (publishJson != null && !"".equals(publishJson)) {
                            // clear() empties the list the adapter currently holds before the
                            // field is pointed at the new parsed list, so the adapter shows the
                            // new rows only after setData.
                            mNewsContList.clear();
                            mNewsContList = parseNewJson(publishJson, false);
                            // Each successful channel feed reports a screen view at channel level,
                            // with child node and title cleared.
                            String channel = mChannelList.get(mCurrChannel).getAsString("name");
                            GA4Manager.shared.setParentNode(channel);
                            GA4Manager.shared.setChildNode(null);
                            GA4Manager.shared.setTitle(null);
                            GA4Manager.shared.sendScreenView();

                            // One specific channel name turns off row pictures; every other
                            // channel shows them.
                            if ("即時".equals(channel)) {
                                mNewsAdapter.setShowPicture(false);
                            } else {
                                mNewsAdapter.setShowPicture(true);
                            }
                            // The count includes inserted ad rows. For example, 8 articles give ad
                            // rows before items 0 and 5, so 10 entries, and take the else branch;
                            // 9 articles give 11 entries and are shown.
                            if (mNewsContList.size() > 10) {
                                mNewsAdapter.setData(mNewsContList);
                                mNewsAdapter.setChannel(mChannelList.get(mCurrChannel));
                                // Position and speech step are reset only when mIsDisplayNews is
                                // true, so a list that is not shown keeps mCurrNews.
                                if (mIsDisplayNews) {
                                    mNewsAdapter.notifyDataSetChanged();
                                    mCurrNews = 0;
                                    mCurrSession = -1;
                                }
                                mNewsListView.smoothScrollToPosition(mCurrNews);

                                String url = (String) mChannelList.get(mCurrChannel).get("src");
                                // The raw feed JSON is saved in preferences under its channel URL.
                                mPref.putString(url, publishJson);
                                mPref.save();
                            } else {
                                // A feed with ten or fewer entries is still shown, but with a "no
                                // data" alert on top.
                                if (mIsDisplayNews) {
                                    mNewsAdapter.setData(mNewsContList);
                                    mNewsAdapter.setChannel(mChannelList.get(mCurrChannel));
                                    mNewsAdapter.notifyDataSetChanged();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("雲海財經");
                                    builder.setMessage("暫無資料");
                                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            // User cancelled the dialog
                                        }
                                    });

                                    builder.show();
                                }
                            }
                        } else if (mIsDisplayNews) {
                            mNewsContList.clear();
                            mNewsAdapter.setData(mNewsContList);
                            mNewsAdapter.setChannel(mChannelList.get(mCurrChannel));
                            mNewsAdapter.notifyDataSetChanged();

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("雲海財經");
                            builder.setMessage("暫無資料");
                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    // User cancelled the dialog
                                }
                            });

                            builder.show();
                        }
                        mIsDisplayNews = true;
                        // A second hide 500 ms later makes sure the spinner is gone even if a show
                        // was queued after the hide at the top of this case.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDummyView.setVisibility(View.GONE);
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }, 500);

                        break;
                    }
                    // Speaks one piece of the current article per call; MSG_SPEECH_STATUS moves
                    // mCurrSession on and calls again, which forms the reading loop.
                    case MSG_SPEECH_SPEAK: {
                        String mfr = SystemUtility.getManufacturer();
                        String model = SystemUtility.getModel();
                        L.d(TAG, "Manufacturer: %s, Model: %s", mfr, model);
                        // When the engine has not loaded on devices of one manufacturer, a help
                        // dialog with a link is shown and nothing is spoken.
                        if (!mTTSChinese.isLoaded() && "samsung".equalsIgnoreCase(mfr)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("雲海財經");
                            String link = "https://publish.samsungsimulator.com/simulator/976a10d3-9c15-446f-a3ee-95d3f4b7e411/#!topic/settings/change_the_text-to-speech_options";
                            String linkHtml = "<a href=\"%s\">三星官網</a>";
                            linkHtml = String.format("語音播放問題，請參考下列網址：" + linkHtml, link);
                            builder.setMessage(Html.fromHtml(linkHtml));
                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

                            break;
                        }
                        // A call that arrives while speech is running is dropped, so only one
                        // utterance plays at a time.
                        if (mTTSChinese.isSpeaking()) {
                            break;
                        }
                        String speechText = "";
                        mTTSPlayPauseButton.setImageResource(R.mipmap.play_stop);
                        L.d(TAG, "0 CurrNews: %s, Session: %d", mCurrNews, mCurrSession);
                        // Session 3 means the preface is done: the reader moves to the next row,
                        // wrapping from the last row to 0. For example, with 20 rows index 19 goes
                        // to 0. Session -1 starts the same row at its title.
                        if (mCurrSession == 3) {
                            if (mCurrNews < mNewsContList.size() - 1) {
                                mCurrNews++;
                            } else {
                                mCurrNews = 0;
                            }
                            mCurrSession = 0;
                        } else if (mCurrSession == -1) {
                            mCurrSession = 0;
                        }
                        L.d(TAG, "1 CurrNews: %s", mCurrNews);
                        ContentValues cv = mNewsContList.get(mCurrNews);
                        // A row that is not an article (an ad placeholder or ad link) is skipped
                        // by moving forward once with the same wrap, starting at its title.
                        if (!"news".equals(cv.getAsString("type"))) {
                            if (mCurrNews < mNewsContList.size() - 1) {
                                mCurrNews++;
                            } else {
                                mCurrNews = 0;
                            }
                            mCurrSession = 0;
                            cv = mNewsContList.get(mCurrNews);
                        }
                        L.d(TAG, "2 CurrNews: %s, Session: %d", mCurrNews, mCurrSession);
                        // Session 0 speaks the title and fills and shows the player bar; 1 speaks
                        // the author and 2 the preface. Any other value leaves the text empty.
                        if (mCurrSession == 0) {
                            speechText = cv.getAsString("title");
                            mTTSTypeText.setText(cv.getAsString("category"));
                            mTTSTitleText.setText(cv.getAsString("title"));
                            mTTSPlayerBar.setVisibility(View.VISIBLE);
                        } else if (mCurrSession == 1) {
                            speechText = cv.getAsString("author");
                        } else if (mCurrSession == 2) {
                            speechText = cv.getAsString("preface");
                        }
                        L.d(TAG, "CurrNews Speech: '%s'", speechText);
                        // flushSpeak returning false is only logged. The reader then stops until a
                        // button or list action starts it again.
                        if (!mTTSChinese.flushSpeak(speechText)) {
                            L.d(TAG, "Speech Error");
                        }
                        break;
                    }

                    // Sent by the speech engine when an utterance ends. The session step moves
                    // forward, and the next piece is spoken after 300 ms, or 600 ms after the
                    // preface, where the reader moves on to a new article.
                    case TTSChinese.MSG_SPEECH_STATUS: {
                        String extState = bundle.getString(TTSChinese.PARA_SPEECH_STATE);
                        L.d(TAG, "Speech Finished: %s", extState);
                        int delayTime = mCurrSession == 2 ? 600 : 300;
                        mCurrSession++;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendHandlerMessage(MSG_SPEECH_SPEAK, null);
                            }
                        }, delayTime);

                        break;
                    }

                    // Starts the static menu fetch, the second step of the menu chain.
                    case MSG_GET_STATIC_LIST_REQUEST: {
                        L.d(TAG, "begin static menu");
                        new GetStaticMenuList(MainActivity.this, mHandler, MSG_STATIC_LIST_RESPONSE).get();
                        break;
                    }

                    // Appends the static menu rows, a blank row and a version row, then redraws
                    // the menu.
                    case MSG_STATIC_LIST_RESPONSE: {
                        L.d(TAG, "end static");
                        String staticJson = bundle.getString("RET_MENULISTJSON");
                        L.d(TAG, "Response menuJson: %s", staticJson);

                        int msgStatus;
                        msgStatus = bundle.getInt("MESSAGE_ID");
                        // On failure the alert can end the process or retry the static request.
                        // Returning here leaves the version row off.
                        if (msgStatus == -1) {
                            ApiError apiError = (ApiError) bundle.getSerializable("API_ERROR");
                            if (apiError != null && !isFinishing()) {
                                apiError.showAlert(
                                    MainActivity.this,
                                    CallApiType.GETSTATICMENULIST,
                                    (dialogInterface, i) -> System.exit(0),
                                    (dialogInterface, i) -> sendHandlerMessage(MSG_GET_STATIC_LIST_REQUEST, null)
                                );
                            }
                            break;
                        }

                        // An empty static body adds nothing, not even the version row.
                        if (staticJson == null || "".equals(staticJson)) {
                            break;
                        }

                        parseMenuJson(staticJson);

                        ContentValues cv = new ContentValues();
                        cv.put("title", "");
                        mMenuContList.add(cv);
                        int versionCode = 0;
                        // The version name default is used if the package lookup fails, and the
                        // code stays 0.
                        String versionName = "4.1.1";
                        try {
                            PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
                            versionCode = pInfo.versionCode;
                            versionName = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            L.d(TAG, "Exception: %s", e.getMessage());
                        }
                        ContentValues cv2 = new ContentValues();
                        // Example: version name x with code 12 gives the row title "版本 x(12)".
                        cv2.put("title", String.format("版本 %s(%d)", versionName, versionCode));
                        mMenuContList.add(cv2);

                        // runOnUiThread runs the block at once when already on the main thread,
                        // which is where this handler runs.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMenuAdapter.setData(mMenuContList);
                                mMenuAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }

                    case MSG_GET_DYNAMIC_LIST_REQUEST: {
                        // Starts the dynamic menu fetch, the first step of the menu chain.
                        new GetDynamicMenuList(MainActivity.this, mHandler, MSG_DYNAMIC_LIST_RESPONSE).get();
                        break;
                    }

                    // Appends the dynamic menu rows and a blank row, then asks for the static menu
                    // so those rows follow.
                    case MSG_DYNAMIC_LIST_RESPONSE: {
                        L.d(TAG, "end static");
                        String dynamicJson = bundle.getString("RET_MENULISTJSON");
                        L.d(TAG, "Response JsonStr: %s", dynamicJson);

                        int msgStatus;
                        msgStatus = bundle.getInt("MESSAGE_ID");
                        if (msgStatus == -1) {
                            ApiError apiError = (ApiError) bundle.getSerializable("API_ERROR");
                            if (apiError != null && !isFinishing()) {
                                apiError.showAlert(
                                    MainActivity.this,
                                    CallApiType.GETDYNAMICMENULIST,
                                    (dialogInterface, i) -> System.exit(0),
                                    (dialogInterface, i) -> sendHandlerMessage(MSG_GET_DYNAMIC_LIST_REQUEST, null)
                                );
                            }
                            break;
                        }

                        // An empty dynamic body skips to the static request, so the static rows
                        // and the version row still load.
                        if (dynamicJson == null || "".equals(dynamicJson)) {
                            sendHandlerMessage(MSG_GET_STATIC_LIST_REQUEST, null);
                            break;
                        }

                        parseMenuJson(dynamicJson);

                        ContentValues cv = new ContentValues();
                        cv.put("title", "");
                        mMenuContList.add(cv);

                        sendHandlerMessage(MSG_GET_STATIC_LIST_REQUEST, null);

                        break;
                    }

                    case MSG_LOGIN_REQUEST: {
                        // PostLogin receives the bundle with the username and password keys built
                        // by the login button.
                        new PostLogin(MainActivity.this, mHandler, MSG_LOGIN_RESPONSE).post(bundle);
                        break;
                    }

                    // ERROR_ID 0 means the call went through; a status of 0 in the JSON means the
                    // login was accepted.
                    case MSG_LOGIN_RESPONSE: {
                        String loginJson = bundle.getString("RET_LOGINJSON");
                        int errorID = bundle.getInt("ERROR_ID");
                        if (errorID == 0) {
                            L.d(TAG, "Login Success: %s", loginJson);
                            try {
                                JSONObject loginObject = new JSONObject(loginJson);
                                int status = loginObject.getInt("status");
                                // errordesc is read only so that a reply without it throws and
                                // goes to the catch, like a reply without fullname or username.
                                loginObject.getString("errordesc");
                                String fullName = loginObject.getString("fullname");
                                String userName = loginObject.getString("username");

                                // A successful login stores the full name and user name, updates
                                // the drawer labels and shows a greeting. Any other status shows
                                // showLoginError.
                                if (status == 0) {
                                    mPref.putString("PREF_USER_FULLNAME", fullName);
                                    mPref.putString("PREF_USER_NAME", userName);
                                    mPref.save();
                                    mUserNameTextView.setText(fullName);
                                    mLoginTextView.setText(R.string.logout_str);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("雲海財經");
                                    builder.setMessage(String.format("%s 您好", fullName));
                                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            // User cancelled the dialog
                                        }
                                    });

                                    builder.show();
                                } else {
                                    showLoginError();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            bundle.getInt("MESSAGE_ID");
                            L.d(TAG, "Login Failed: %d - %s", errorID, loginJson);
                        }
                        // The spinner and overlay are hidden whatever the outcome, including a
                        // JSON error.
                        mProgressDummyView.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);

                        break;
                    }

                    // Shows the spinner and posts the keyword through PostNewsSearch; the reply
                    // arrives as MSG_SEARCH_RESPONSE.
                    case MSG_SEARCH_REQUEST: {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDummyView.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        });

                        String keyword = bundle.getString(PARA_SEARCH_KEYWORD);
                        new PostNewsSearch(MainActivity.this, mHandler, MSG_SEARCH_RESPONSE).post(keyword);
                        break;
                    }

                    // Turns a search reply into the results list and enters search mode, or shows
                    // "no data" when nothing comes back.
                    case MSG_SEARCH_RESPONSE: {
                        L.d(TAG, "MSG_SEARCH_RESPONSE end query news");
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDummyView.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });

                        int msgStatus;
                        msgStatus = bundle.getInt("MESSAGE_ID");
                        if (msgStatus == -1) {
                            ApiError apiError = (ApiError) bundle.getSerializable("API_ERROR");
                            if (apiError != null && !isFinishing()) {
                                // Here the first button only dismisses the alert. Retry reads the
                                // current search text into the same bundle and sends the search
                                // again.
                                apiError.showAlert(
                                    MainActivity.this,
                                    CallApiType.POSTNEWSSEARCH,
                                    (dialogInterface, i) -> dialogInterface.dismiss(),
                                    (dialogInterface, i) -> {
                                        mSearchView.setVisibility(View.INVISIBLE);
                                        bundle.putString(PARA_SEARCH_KEYWORD, mSearchTextView.getText().toString());
                                        sendHandlerMessage(MSG_SEARCH_REQUEST, bundle);
                                    }
                                );
                            }
                            break;
                        }

                        // A missing body becomes "", which fails JSON parsing and ends in the "no
                        // data" branch.
                        String publishJson = bundle.getString("RET_SEARCHNEWSJSON");
                        if (publishJson == null) {
                            publishJson = "";
                        }
                        L.d(TAG, "MSG_SEARCH_RESPONSE Response JsonStr: %s", publishJson);
                        String showJsonStr = "";
                        try {
                            JSONObject searchReturnObj = new JSONObject(publishJson);
                            JSONArray article = searchReturnObj.getJSONArray("content");
                            // Only a non-empty content array is passed on; an empty array leaves
                            // showJsonStr empty.
                            if (article.length() != 0) {
                                showJsonStr = article.toString();
                            }
                        } catch (Exception e) {
                            showJsonStr = "";
                        }

                        if (!"".equals(showJsonStr)) {
                            mSearchNewsContList.clear();
                            mSearchNewsContList = parseNewJson(showJsonStr, true);
                            // Search results replace the rows of mNewsContList. The non-empty
                            // mSearchNewsContList blocks channel swipes until the search is left.
                            if (mSearchNewsContList.size() > 0) {
                                mNewsContList.clear();
                                mNewsContList.addAll(mSearchNewsContList);

                                // Takes the ad rows out of the count shown in the title. For
                                // example, 12 articles get ad rows before items 0, 5 and 10,
                                // giving 15 entries; 15 is in the 13 to 18 band, so 3 is
                                // subtracted and the title shows 12.
                                int cleanSize = mSearchNewsContList.size();
                                if (cleanSize > 0) {
                                    if (cleanSize < 7)
                                        cleanSize -= 1;
                                    else if (cleanSize < 13)
                                        cleanSize -= 2;
                                    else if (cleanSize < 19)
                                        cleanSize -= 3;
                                    else
                                        cleanSize -= 4;
                                }
                                mSearchTitleTextView.setText(String.format("%s:\"%s\"有 %d 筆結果", getResources().getString(R.string.search_result), mSearchTextView.getText().toString(), cleanSize));
                                mSearchBGView.setVisibility(View.VISIBLE);
                                mChannelScrollView.setVisibility(View.INVISIBLE);
                                mSearchTitleTextView.setVisibility(View.VISIBLE);
                                mSearchExitButton.setVisibility(View.VISIBLE);

                                // Results have no pictures, and the list starts at the top with
                                // the speech reader reset.
                                mNewsAdapter.setShowPicture(false);
                                mNewsAdapter.setData(mSearchNewsContList);
                                mNewsAdapter.setChannel(mChannelList.get(mCurrChannel));
                                mNewsAdapter.notifyDataSetChanged();
                                mCurrNews = 0;
                                mCurrSession = -1;
                                mNewsListView.smoothScrollToPosition(mCurrNews);
                            } else {
                                // Parsing gave no rows; the alert appears only once a list has
                                // been shown before.
                                if (mIsDisplayNews) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("雲海財經");
                                    builder.setMessage("暫無資料");
                                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            // User cancelled the dialog
                                        }
                                    });

                                    builder.show();
                                }
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("雲海財經");
                            builder.setMessage("暫無資料");
                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    // User cancelled the dialog
                                }
                            });

                            builder.show();
                        }
                        // Marks a list as shown, so later empty responses show the alert.
                        mIsDisplayNews = true;
                        break;
                    }

                    case MSG_CLOSE_MENU: {
                        // Lets other classes close the drawer by posting this code.
                        mSlideMenuLayout.closeDrawer(mSlideMenu);
                        break;
                    }

                    case MSG_REFRESH_NEWS: {
                        // Redraws the news rows without changing data.
                        mNewsAdapter.notifyDataSetChanged();
                        break;
                    }

                    // Shows saved favorites in search-mode layout: records come from the database,
                    // ad rows are inserted as in parseNewJson, and the drawer is closed.
                    case MSG_COLLECTED_DISP: {
                        SQLiteDatabase database = ((CteeMain) MainActivity.this.getApplication()).getDatabase();
                        mCollectedNewsContList.clear();
                        ArrayList<ContentValues> dbRecsList = FavoriteNewsTable.getInstance(database).getFavoriteNewsRecords();
                        for (int i = 0; i < dbRecsList.size(); i++) {
                            // An ad row goes before records 0, 5, 10 and 15. For example, 7
                            // favorites become 9 rows.
                            if ((i <= 15) && (i % 5 == 0)) {
                                ContentValues cv = new ContentValues();
                                cv.put("type", "ad");
                                mCollectedNewsContList.add(cv);
                            }
                            mCollectedNewsContList.add(dbRecsList.get(i));
                        }

                        mNewsContList.clear();
                        mNewsContList.addAll(mCollectedNewsContList);
                        mSearchTitleTextView.setText("我的收藏");
                        mSearchBGView.setVisibility(View.VISIBLE);
                        mChannelScrollView.setVisibility(View.INVISIBLE);
                        mSearchTitleTextView.setVisibility(View.VISIBLE);
                        mSearchExitButton.setVisibility(View.VISIBLE);

                        mNewsAdapter.setShowPicture(true);
                        mNewsAdapter.setData(mCollectedNewsContList);
                        mNewsAdapter.setChannel(mChannelList.get(mCurrChannel));
                        mNewsAdapter.notifyDataSetChanged();
                        mCurrNews = 0;
                        mCurrSession = -1;
                        mNewsListView.smoothScrollToPosition(mCurrNews);

                        mSlideMenuLayout.closeDrawer(mSlideMenu);
                        break;
                    }

                    case MSG_SHOW_FULLSCREEN_AD:
                        // The null check covers an ad that was already dismissed or failed before
                        // this queued message ran.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(MainActivity.this);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Builds one channel entry. name and src, and the ad objects aD0, aD5, aD10 and aD15, are read
     * first and stored only if all are present; a missing one throws before any of them is stored.
     * The loop then adds the AD0 to AD15 Unit and Size strings, each one checked on its own.
     */
    private ContentValues parseChannelAd(JSONObject jsonObj) {
        ContentValues itemCV = new ContentValues();

        try {
            String name = jsonObj.getString("name");
            String src = jsonObj.getString("src");
            JSONObject aD0Obj = jsonObj.getJSONObject("aD0");
            JSONObject aD5Obj = jsonObj.getJSONObject("aD5");
            JSONObject aD10Obj = jsonObj.getJSONObject("aD10");
            JSONObject aD15Obj = jsonObj.getJSONObject("aD15");

            itemCV.put("name", name);
            itemCV.put("src", src);
            this.setADContentValues(itemCV, aD0Obj, ADShowType.AD0);
            this.setADContentValues(itemCV, aD5Obj, ADShowType.AD5);
            this.setADContentValues(itemCV, aD10Obj, ADShowType.AD10);
            this.setADContentValues(itemCV, aD15Obj, ADShowType.AD15);

        } catch (JSONException e) {
            L.d(TAG, "json exception: %s", e.getMessage());
        }

        // rsType runs 0, 5, 10, 15, building keys AD0 to AD15. A missing key skips only that ad,
        // and its values are stored as, for example, AD5Unit and AD5Size.
        for (int rsType = 0; rsType <= 15; rsType+=5) {
            String curAd = String.format("AD%d", rsType);
            try {
                JSONObject aDObj = jsonObj.getJSONObject(curAd);
                itemCV.put(String.format("%sUnit", curAd), aDObj.getString("Unit"));
                itemCV.put(String.format("%sSize", curAd), aDObj.getString("Size"));
                L.d(TAG, "%sUnit: %s", curAd, itemCV.getAsString(String.format("%sUnit", curAd)));
            } catch (JSONException e) {
                L.d(TAG, "json exception %s: %s", curAd, e.getMessage());
            }
        }

        return itemCV;
    }

    /**
     * Turns the search date-time text into month/day and hours:minutes. Any parse failure,
     * including a null input, leaves the empty string.
     */
    private String convertSearchNewsTime(String isoDateTime) {
        String formattedDate = "";
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Date date = sourceFormat.parse(isoDateTime);
            if (date != null) {
                SimpleDateFormat targetFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
                formattedDate = targetFormat.format(date);
            }
        } catch (Exception e) {
            android.util.Log.d("convertSearchNewsTime error", e.getLocalizedMessage());
        }

        return formattedDate;
    }

    /**
     * Stores one ad slot: its unit id, plus a width and height for each comma-separated "WxH" in
     * the first entry of the size array, keyed by slot key plus index, with the number of sizes.
     * For example, "300x250, 320x100" gives width0 300, height0 250, width1 320, height1 100, and
     * a count of 2.
     */
    private void setADContentValues(ContentValues itemCV, JSONObject jsonObj, ADShowType adType) {
        try {
            String unit = jsonObj.getString("unit");
            itemCV.put(adType.getUnitContentKey(), unit);

            JSONArray aSizeArray = jsonObj.getJSONArray("size");
            // Only the first entry of the size array is read; it holds every size, separated by
            // commas.
            String aSize = (String) aSizeArray.get(0);
            String[] sizeAry = aSize.split(",");
            for (int i = 0; i < sizeAry.length; i++) {
                String valueStr = sizeAry[i];
                itemCV.put(adType.getWidthContentKey()+i, parseSize(valueStr, ADSizeType.WIDTH));
                itemCV.put(adType.getHeightContentKey()+i, parseSize(valueStr, ADSizeType.HEIGHT));
            }
            itemCV.put(adType.getSizeCountContentKey(), sizeAry.length);
        } catch (JSONException e) {
            L.d(TAG, "json getADStr exception: %s", e.getMessage());
        }
    }

    /**
     * Spaces are removed before splitting on x, so " 320 x 100" gives 320 and 100. A part that is
     * not a number or is missing returns 0, for example HEIGHT of "320".
     */
    private int parseSize(String sizeStr, ADSizeType widthOrHeight) {
        sizeStr = sizeStr.replace(" ","");
        String [] sizeAry = sizeStr.split("x");
        try {
            switch (widthOrHeight) {
                case WIDTH:
                    return Integer.parseInt(sizeAry[0]);
                case HEIGHT:
                    return Integer.parseInt(sizeAry[1]);
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Turns a JSON array of articles into rows for the list, with ad placeholder rows inserted.
     * Channel feeds and search results use different field names, and a JSON error returns the
     * rows built so far.
     */
    private ArrayList<ContentValues> parseNewJson(String jsonObjStr, boolean isSearchResult) {
        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        try {
            JSONArray jsonArray = new JSONArray(jsonObjStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An ad placeholder goes before items 0, 5, 10 and 15, so at most four are added.
                // For example, 12 items become 15 rows.
                if ((i <= 15) && (i % 5 == 0)) {
                    ContentValues cv = new ContentValues();
                    cv.put("type", "ad");
                    contentValuesList.add(cv);
                }

                JSONObject jsonObj = jsonArray.getJSONObject(i);

                String title;
                String category;
                String mmddhhmm;
                String author;
                String preface;
                String content;
                String thumb;
                String figure;
                String shareLink;
                String youtube;
                String type;
                String contentId;
                // Channel feed fields; thumb and figure come from a nested object named thumb and
                // are null without it.
                if (!isSearchResult) {
                    type = EDJSonTool.getJsonString(jsonObj, "type");
                    title = EDJSonTool.getJsonString(jsonObj, "title");
                    category =  EDJSonTool.getJsonString(jsonObj, "category");
                    mmddhhmm = EDJSonTool.getJsonString(jsonObj, "mmddhhmm");
                    content =  EDJSonTool.getJsonString(jsonObj, "content");
                    author =  EDJSonTool.getJsonString(jsonObj, "author");
                    preface =  EDJSonTool.getJsonString(jsonObj, "preface");
                    shareLink =  EDJSonTool.getJsonString(jsonObj, "sharelink");
                    contentId =  EDJSonTool.getJsonString(jsonObj, "content_id");
                    youtube =  EDJSonTool.getJsonString(jsonObj, "youtube");
                    JSONObject imageObj =  EDJSonTool.getJsonObject(jsonObj, "thumb");
                    if (imageObj != null) {
                        thumb =  EDJSonTool.getJsonString(imageObj, "thumb");
                        figure =  EDJSonTool.getJsonString(imageObj, "figure");
                    } else {
                        thumb = null;
                        figure = null;
                    }
                } else {
                    // Search hits use a fixed category label, take both preface and content from
                    // content, build sharelink from a fixed site prefix plus articleUrl, keep
                    // articleUrl as content_id, and have no images.
                    title =  EDJSonTool.getJsonString(jsonObj, "title");
                    category = "搜尋結果";
                    mmddhhmm =  EDJSonTool.getJsonString(jsonObj, "publishDatetime");
                    mmddhhmm = this.convertSearchNewsTime(mmddhhmm);
                    content =  EDJSonTool.getJsonString(jsonObj, "content");
                    author =  EDJSonTool.getJsonString(jsonObj, "authorName");
                    preface =  EDJSonTool.getJsonString(jsonObj, "content");
                    shareLink = "https://www.news-portal.example" +  EDJSonTool.getJsonString(jsonObj, "articleUrl");
                    contentId =  EDJSonTool.getJsonString(jsonObj, "articleUrl");
                    youtube =  EDJSonTool.getJsonString(jsonObj, "youtube");
                    type = "news";
                    thumb = null;
                    figure = null;
                }
                // Feed entries of type "ad" become "adx" link rows, which MSG_NEWS_CONTENT opens
                // externally; everything else becomes "news", the only type the speech reader
                // reads.
                if ("ad".equals(type)) {
                    type = "adx";
                } else {
                    type = "news";
                }

                ContentValues cv = new ContentValues();
                cv.put("type", type);
                cv.put("title", title);
                cv.put("category", category);
                cv.put("mmddhhmm", mmddhhmm);
                cv.put("author", author);
                cv.put("preface", preface);
                cv.put("content", content);
                cv.put("thumb", thumb);
                cv.put("figure", figure);
                cv.put("sharelink", shareLink);
                cv.put("youtube", youtube);
                cv.put("content_id", contentId);

                contentValuesList.add(cv);
            }
        } catch (JSONException e) {
            L.d(TAG, "json exception: %s", e.getMessage());
            e.printStackTrace();
        }
        return contentValuesList;
    }

    /**
     * Appends one menu row per JSON entry with title, link and icon. A missing key or a bad entry
     * stops the loop, but rows already added are kept.
     */
    private void parseMenuJson(String menuJSONStr) {
        try {
            L.d(TAG, "menuJson: %s", menuJSONStr);
            JSONArray menuArray = new JSONArray(menuJSONStr);
            L.d(TAG, "menuJson Length: %d", menuArray.length());
            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject menuObj = menuArray.getJSONObject(i);
                String title = menuObj.getString("title");
                String link = menuObj.getString("link");
                String icon = menuObj.getString("icon");

                ContentValues itemCV = new ContentValues();
                itemCV.put("title", title);
                itemCV.put("link", link);
                itemCV.put("icon", icon);

                L.d(TAG, "menuJson Title: %s", title);
                mMenuContList.add(itemCV);
            }
        } catch (JSONException e) {
            L.d(TAG, "menuJson Exception: %s", e.getMessage());
        }
    }

    private void gaLogEvent() {
        // Reports the selected channel's name as a view event through the Analytics library, keyed
        // by "view_appscreen".
        String channel = mChannelList.get(mCurrChannel).getAsString("name");
        HashMap<String, String> eventLabels = new HashMap<>();
        eventLabels.put("view_appscreen", channel);
        Analytics.notifyViewEvent(eventLabels);
    }

    /**
     * Reads whether notifications are currently enabled for this app.
     */
    public Boolean getNotificationStatus() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    private void updateNotificationSetting() {
        // Redraws the menu rows so any row that depends on notification state shows its current
        // value.
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ContentActivity request code sets the flag that makes onResume send a screen
        // view.
        if (requestCode == ActivityResultCode.ContentActivity.requestCode) {
            isNeedSendScreenView = true;
        }
    }
}
