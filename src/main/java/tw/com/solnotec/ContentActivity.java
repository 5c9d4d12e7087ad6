/*
 * Shows news articles one at a time from the app's shared news list inside a WebView, with ads
 * above and below, swipe navigation between articles, an adjustable text size, sharing and
 * read-aloud. onCreate keeps only the "news" items from the list. initContentData then copies the
 * current item's fields and asks the Handler to fetch its body. The response is parsed with Gson,
 * and refreshHtml fills the placeholders of an HTML asset template and loads the result. Swipes,
 * font-size taps and error retries all go back through initContentData, so each one fetches the
 * body again. A single Handler keyed by the MSG_ codes carries the fetch, logging, ad and speech
 * steps.
 */
package tw.com.solnotec;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.comscore.Analytics;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import tw.com.solnotec.Enum.CallApiType;
import tw.com.solnotec.Manager.GA4Manager;
import tw.com.solnotec.Model.NewsContent;
import tw.com.solnotec.Model.Relatednew;
import tw.com.solnotec.foundation.ApiError;
import tw.com.solnotec.foundation.Database.ReadedNewsTable;
import tw.com.solnotec.foundation.L;
import tw.com.solnotec.foundation.OnSwipeTouchListener;
import tw.com.solnotec.foundation.Preferences;
import tw.com.solnotec.foundation.SystemUtility;
import tw.com.solnotec.foundation.TTSChinese;

/**
 * Serves as the click listener for the toolbar and speech-player buttons; onClick tells them apart
 * by view id.
 */
public class ContentActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ContentActivity";

    private Handler mHandler = null;

    /**
     * What-codes for mHandler. They must not clash with TTSChinese.MSG_SPEECH_STATUS, which
     * arrives on the same handler.
     */
    private final int MSG_SPEECH_SPEAK = 10001;
    private final int MSG_SEND_GALOG_REQUEST = 10002;
    private final int MSG_SEND_GALOG_RESPONSE = 10003;
    private final int MSG_SHOW_FULLSCREEN_AD = 10004;
    private final int MSG_GET_CONTENT_REQ = 10005;
    private final int MSG_GET_CONTENT_RESP = 10006;

    /**
     * Intent extra holding the position of the opened item in mApp.newsList; onCreate converts it
     * to a position in mNewsContList.
     */
    public static final String PARA_MSG_INDEX = "PARA_MSG_INDEX";
    public static final String PARA_MSG_TOTAL_NUM = "PARA_MSG_TOTAL_NUM";
    public static final String PARA_MSG_NEWS_ARRAY = "PARA_MSG_NEWS_ARRAY";
    public static final String PARA_MSG_MMDDHHMM = "PARA_MSG_MMDDHHMM";
    public static final String PARA_MSG_THUMB = "PARA_MSG_THUMB";
    public static final String PARA_MSG_FIGURE = "PARA_MSG_FIGURE";
    public static final String PARA_MSG_CATEGORY = "PARA_MSG_CATEGORY";
    public static final String PARA_MSG_AUTHOR = "PARA_MSG_AUTHOR";
    public static final String PARA_MSG_CONTENT = "PARA_MSG_CONTENT";
    public static final String PARA_MSG_TITLE = "PARA_MSG_TITLE";
    public static final String PARA_MSG_SHARELINK = "PARA_MSG_SHARELINK";
    public static final String PARA_MSG_YOUTUBE = "PARA_MSG_YOUTUBE";
    public static final String PARA_MSG_PREFACE = "PARA_MSG_PREFACE";

    private InterstitialAd mInterstitialAd;
    private ImageView mBackButton = null, mPlayImage = null, mShareImage = null, mTextSizeImage = null;
    private TextView mContentIndexTextView = null;
    /**
     * Only the items of mApp.newsList whose "type" is "news". mCurrNews indexes this list, and
     * mTotNews is its size.
     */
    private ArrayList<ContentValues> mNewsContList = new ArrayList<>();
    private int mCurrNews = 0, mTotNews = 0;
    /**
     * Fields of the current article, copied by initContentData each time the article changes. The
     * speech player, sharing, the read-news record and refreshHtml all read them.
     */
    private String mCategory = null, mPreface = null, mTitle = null, mAuthor = null, mMMDDHHMM = null, mThumb = null, mFigure = null, mContent = null, mSharelink = null, mYoutube = null;
    private ConstraintLayout mConstraintLayout = null;
    private ScrollView mScrollLayout = null;
    private LinearLayout mLinearLayout = null;
    private WebView mWebview = null;
    private AdManagerAdView mAdViewBefore = null;
    private AdManagerAdView mAdViewAfter = null;
    /**
     * HTML template read from the assets by loadHtml. It stays unchanged, and refreshHtml works on
     * a copy each time.
     */
    private String mHtmlContent = null;
    private final int DEFAULT_TEXTSIZE = 2;

    /**
     * Text-size step from 2 to 6. Each step adds 2 to every base size in mFontSizeValues.
     */
    private int mHtmlTextSize = DEFAULT_TEXTSIZE;
    private float mFontLineHeight = 1.0F;
    private ContentValues mFontSizeValues = new ContentValues();

    private int mCurrSession = 0;
    private TTSChinese mTTSChinese = null;
    private RelativeLayout mTTSPlayerBar = null;
    private TextView mTTSTypeText = null, mTTSTitleText = null;
    private ImageView mTTSPlayPauseButton = null, mTTSPrevButton = null, mTTSNextButton = null, mTTSCloseButton = null;
    private View mProgressDummyView = null;
    private ProgressBar mProgressBar = null;

    private ADUnit mAdUnit = ADUnit.GetInstance();
    private Preferences mPref = null;
    private CteeMain mApp = null;
    private String mChannelName = null, mYoutubeId = "";
    /**
     * Makes the first rendered article skip the interstitial; every later render asks for one.
     */
    private boolean mFirstInFullAD = true;
    /**
     * Set when the news list is missing, so the lifecycle methods skip members that were never
     * created.
     */
    private boolean isLoadFail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls adjustFontScale before setContentView, so the layout is inflated with that font
        // scale applied.
        SystemUtility.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_content);
        SystemBarUtil.applySystemBarsPadding(this, findViewById(android.R.id.content));

        // Use dark status bar icons.
        Window window = getWindow();
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(window, window.getDecorView());
        if (wic != null) {
            wic.setAppearanceLightStatusBars(true);
        }

        mApp = (CteeMain) getApplication();
        mConstraintLayout = findViewById(R.id.constraintLayout);
        mScrollLayout = findViewById(R.id.scrollLayout);
        setSwipe();
        mPref = new Preferences(getApplicationContext(), "ctees.pref");
        mHtmlTextSize = (int) mPref.getLong("PREF_CURR_FONTSIZE", DEFAULT_TEXTSIZE);
        mChannelName = mPref.getString("PREF_CURR_CHANNEL_NAME", "");

        Intent intent = getIntent();
        mCurrNews = intent.getIntExtra(PARA_MSG_INDEX, 1);

        // With no shared news list there is nothing to show: only the exit dialog is set up, and
        // every view, handler and TTS field stays null.
        if (mApp.newsList == null) {
            showExitAlert();
        } else {
            int i = 0;
            mTotNews = 0;
            // Remaps the intent index from the full list to the filtered one. For example, with
            // types [ad, news, news] and intent index 2, the match happens when mTotNews is 1, so
            // mCurrNews becomes 1 and mTotNews ends at 2. No later item can match again, because i
            // only grows past the remapped value.
            for (ContentValues content : mApp.newsList) {
                if ("news".equals(content.getAsString("type"))) {
                    mNewsContList.add(content);
                    if (mCurrNews == i) mCurrNews = mTotNews;
                    mTotNews++;
                }
                i++;
            }

            mContentIndexTextView = findViewById(R.id.contentIndexTextView);
            mProgressDummyView = findViewById(R.id.progressDummyView);
            mProgressBar = findViewById(R.id.progressBar);
            mProgressDummyView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            // The order matters here. The handler must exist before initContentData posts the
            // fetch. initWebView loads the template and creates the ad views that refreshHtml
            // uses. setTTSView must run before speech messages can touch the player bar.
            // gaLogEvent reads the fields that initContentData has just set.
            initHandler();
            initFontSizeValues();
            initImageButton();
            initWebView();
            initContentData();
            setTTSView();
            mTTSChinese = new TTSChinese(this, mHandler);

            gaLogEvent();
        }
    }

    /**
     * Copies the current item's fields and, only when content_id is non-empty, posts the body
     * fetch. With an empty id nothing is fetched and the page is not redrawn. This is the single
     * entry point for showing an article, used by onCreate, swipes, the font-size button and error
     * retry.
     */
    private void initContentData() {
        ContentValues contentValues = mNewsContList.get(mCurrNews);
        mCategory = contentValues.getAsString("category");
        mPreface = contentValues.getAsString("preface");
        mTitle = contentValues.getAsString("title");
        mAuthor = contentValues.getAsString("author");
        mMMDDHHMM = contentValues.getAsString("mmddhhmm");
        mThumb = contentValues.getAsString("thumb");
        mFigure = contentValues.getAsString("figure");
        mSharelink = contentValues.getAsString("sharelink");
        mYoutube = contentValues.getAsString("youtube");

        String contentURL = mNewsContList.get(mCurrNews).getAsString("content_id");
        if (contentURL != null && (!contentURL.isEmpty())) {
            Bundle bundle = new Bundle();
            bundle.putString("contentId", contentURL);
            sendHandlerMessage(MSG_GET_CONTENT_REQ, bundle);
        }
    }

    /**
     * Requests an interstitial. When it loads, the ad is stored, its callbacks are attached and
     * MSG_SHOW_FULLSCREEN_AD is posted, so the handler shows it. On failure nothing is shown until
     * the next render asks again.
     */
    private void loadFullScreenAD() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                ContentAdManager.shared.getInterstitialUnit(),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        L.d(TAG, "setFullScreenAd - Code to be executed when an ad finishes loading.");
                        mInterstitialAd = interstitialAd;
                        setAdFullScreenCallBack();
                        sendHandlerMessage(MSG_SHOW_FULLSCREEN_AD, null);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        L.d(TAG, "setFullScreenAd - Code to be executed when an ad request fails.");
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Clears mInterstitialAd once the ad is dismissed or fails to show, so refreshHtml requests a
     * fresh one on the next article.
     */
    private void setAdFullScreenCallBack() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                L.d(TAG, "setFullScreenAd - Code to be executed when the user clicks on an ad.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                L.d(TAG, "Ad dismissed fullscreen content.");
                mInterstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                L.d(TAG, "Ad failed to show fullscreen content.");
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

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Skipped when loading failed, because mWebview and mTTSChinese are null in that case.
        if (!isLoadFail) {
            mWebview.onResume();
            // TTS is closed in onPause and onStop, so it is started again on each resume.
            mTTSChinese.initTTS();
            SystemUtility.adjustFontScale(this, getResources().getConfiguration());
            CteeMain app = (CteeMain) getApplication();
            // Records the current article as read, with today's date, every time the screen
            // resumes, then closes the database again.
            SQLiteDatabase db = app.getDatabase();
            ContentValues values = new ContentValues();
            values.put("TITLE", mTitle);
            values.put("SHARELINK", mSharelink);
            values.put("CRTDATE", SystemUtility.getTodayString());
            ReadedNewsTable.getInstance(db).writeReadedNews(values);
            app.closeDatabase();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.d(TAG, "ActivityLife() onPause()....");

        if (!isLoadFail) {
            mWebview.onPause();
            mTTSChinese.close();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.d(TAG, "ActivityLife onStart()....");
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.d(TAG, "ActivityLife() onStop()....");

        if (!isLoadFail) {
            mTTSChinese.stop();
            mTTSChinese.close();
        }
    }

    /**
     * Public so other classes holding this activity can post to its handler. A null data bundle is
     * allowed: Message.getData on the receiving side then creates an empty Bundle, so
     * handleMessage never sees null.
     */
    public void sendHandlerMessage(int what, Bundle data) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    private void initHandler() {
        // Created in onCreate on the main thread, so every message is handled there. The
        // runOnUiThread calls inside therefore run straight away.
        mHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String speechText = "";
                switch (msg.what) {
                    case MSG_GET_CONTENT_REQ:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDummyView.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        String contentUrl = bundle.getString("contentId");
                        // Builds the request URL by appending the content id to the API base.
                        // MSG_GET_CONTENT_RESP is passed as the code for the reply.
                        new GetNewsContent(ContentActivity.this, mHandler, MSG_GET_CONTENT_RESP, "https://www-app.news.example/api" + contentUrl).get();
                        break;
                    case MSG_GET_CONTENT_RESP:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDummyView.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                        // A MESSAGE_ID of -1 marks failure. A missing key reads as 0 and is
                        // treated as success.
                        int getContentResult = bundle.getInt("MESSAGE_ID");
                        if (getContentResult == -1) {
                            ApiError apiError = (ApiError) bundle.getSerializable("API_ERROR");
                            if (apiError != null && !isFinishing()) {
                                // One alert button acts like the back button; the other retries
                                // the fetch through initContentData. Returning here skips both the
                                // screen-view event and the render.
                                apiError.showAlert(ContentActivity.this, CallApiType.GETNEWSCONTENT,
                                        (dialog, which) -> mBackButton.callOnClick(),
                                        (dialog, which) -> initContentData());
                            }
                            return;
                        }
                        //parent = 頻道名稱
                        //child = 章節名稱
                        //title = 新聞頭條
                        GA4Manager.shared.setParentNode(mChannelName);
                        GA4Manager.shared.setChildNode(mCategory);
                        GA4Manager.shared.setTitle(mTitle);
                        GA4Manager.shared.sendScreenView();
                        // The reply carries the article JSON under GETCONTENTTJSON, which is
                        // mapped onto NewsContent before rendering.
                        String getContentText = bundle.getString("GETCONTENTTJSON");
                        NewsContent newsContent = new Gson().fromJson(getContentText, NewsContent.class);
                        refreshHtml(newsContent);
                        break;
                    case MSG_SEND_GALOG_REQUEST:
                        new GetGALog(ContentActivity.this, mHandler, MSG_SEND_GALOG_RESPONSE).get(bundle);
                        break;
                    case MSG_SEND_GALOG_RESPONSE:
                        L.d(TAG, "MSG_SEND_GALOG_RESPONSE..");
                        break;
                    // Ignored while speech is already playing. Sessions are read in this order: 0
                    // is the title, 1 the author, 2 the body text.
                    case MSG_SPEECH_SPEAK:
                        // Hides the player bar update and the speaking while an utterance is still
                        // running, so a repeated tap on play does not restart the text.
                        if (mTTSChinese.isSpeaking()) return;
                        mTTSPlayPauseButton.setImageResource(R.mipmap.play_stop);
                        if (mCurrSession == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTTSTypeText.setText(mCategory);
                                    mTTSTitleText.setText(mTitle);
                                    mTTSPlayerBar.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        if (mCurrSession == 0) {
                            speechText = mTitle;
                        } else if (mCurrSession == 1) {
                            speechText = mAuthor;
                        } else if (mCurrSession == 2) {
                            // The body is read as the plain text of its <p> elements only.
                            // Anything outside paragraphs, such as figure markup, is not spoken.
                            speechText = trimHtmlFigure(mContent);
                        }
                        L.d(TAG, "CurrNews Speech: %s", speechText);
                        // flushSpeak's result is only logged. On failure no status message is
                        // expected, so the sequence stays on the current session.
                        if (!mTTSChinese.flushSpeak(speechText)) {
                            L.d(TAG, "Speech Error");
                        }
                        break;
                    // Fired when one utterance ends. It advances to the next session and re-sends
                    // MSG_SPEECH_SPEAK, pausing 300 ms after the title and 600 ms after anything
                    // else. After the body, reading stops and the next play starts at the title.
                    case TTSChinese.MSG_SPEECH_STATUS:
                        String speechState = bundle.getString(TTSChinese.PARA_SPEECH_STATE);
                        L.d(TAG, "Speech Finished: %s", speechState);
                        // The pause length is picked from the session that just finished, before
                        // it is advanced.
                        int delayms = 600;
                        if (mCurrSession == 0) delayms = 300;
                        mCurrSession++;
                        if (mCurrSession > 2) {
                            mCurrSession = 0;
                            mTTSPlayPauseButton.setImageResource(R.mipmap.play_go);
                            break;
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendHandlerMessage(MSG_SPEECH_SPEAK, null);
                            }
                        }, delayms);
                        break;
                    case MSG_SHOW_FULLSCREEN_AD:
                        // The ad may already have been dismissed or dropped by the time this
                        // message runs, hence the null check.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(ContentActivity.this);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Base font sizes for the template placeholders. refreshHtml adds 2 × mHtmlTextSize to each,
     * so at the default step 2 the body becomes 16 + 4 = 20, and at step 6 it becomes 28.
     */
    private void initFontSizeValues() {
        mFontSizeValues.put("FONT_BODY", 16);             // 內文字體 Font-Size
        mFontSizeValues.put("FONT_H3", 18);               // 副標題 Font-Size
        mFontSizeValues.put("FONT_TITLE", 24);            // 主標題 Font-Size
        mFontSizeValues.put("FONT_CAPTION", 14);          // 副標題 Font-Size
        mFontSizeValues.put("FONT_SPAN", 12);             // 精華重點內字體 Font-Size
        mFontSizeValues.put("FONT_PICDESC", 14);          // 圖片描述 Font-Size
    }

    private void initImageButton() {
        mBackButton = findViewById(R.id.backImage);
        mPlayImage = findViewById(R.id.playImage);
        mShareImage = findViewById(R.id.shareImage);
        mTextSizeImage = findViewById(R.id.textSizeImage);
        mBackButton.setOnClickListener(this);
        mPlayImage.setOnClickListener(this);
        mShareImage.setOnClickListener(this);
        mTextSizeImage.setOnClickListener(this);
    }

    /**
     * Builds the scrolling column in order: top ad, article WebView, bottom ad. loadHtml runs
     * first so the template is ready before any content arrives.
     */
    private void initWebView() {
        loadHtml();
        mLinearLayout = findViewById(R.id.linearLayout);

        addAdView(0);

        mWebview = new WebView(this);
        setSwipe();
        mWebview.setWebChromeClient(new WebChromeClient());
        setWebView();
        // JavaScript must be on for the page to reach the "Android" bridge, which the template
        // uses to start YouTube playback.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setLoadsImagesAutomatically(true);
        mWebview.getSettings().setAllowContentAccess(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.addJavascriptInterface(new WebAppInterface(this), "Android");
        mLinearLayout.addView(mWebview);

        addAdView(1);
    }

    private void setWebView() {
        // Returning true keeps the WebView from navigating anywhere. http and https links open in
        // an external app through ACTION_VIEW, and other schemes are ignored.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.d(TAG, "loadUrl: %s", url);
                if (url != null && url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                L.d(TAG, "loadUrl: %s", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                L.d(TAG, "onReceivedError - ErrMsg: %s", error.getDescription().toString());
            }
        });
    }

    /**
     * Type 0 creates the top ad view and any other value the bottom one, saving it in the matching
     * field. Each view spans the screen width and is 300 dp tall. At a density of 3, for example,
     * that is 300 × 3 = 900 px.
     */
    private void addAdView(int type) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float width = metrics.widthPixels;
        float height = 300 * metrics.density;

        AdManagerAdView adView = new AdManagerAdView(this);
        adView.setId(View.generateViewId());    // 給予UI一個AD的id
        // If ContentAdManager throws while the unit or sizes are read, the view falls back to a
        // 320×250 size and the error is logged to Crashlytics along with the configured top sizes.
        try {
            if (type == 0) {
                adView.setAdUnitId(ContentAdManager.shared.getArticleTopUnit());
                adView.setAdSizes(ContentAdManager.shared.getArticleTopSizes());
                L.d(TAG, "adUnit Id: %s", ContentAdManager.shared.getArticleTopSizes());
                mAdViewBefore = adView;
            } else {
                adView.setAdUnitId(ContentAdManager.shared.getArticleBottomUnit());
                adView.setAdSizes(ContentAdManager.shared.getArticleBottomSizes());
                mAdViewAfter = adView;
            }
        } catch (Exception e) {
            adView.setAdSizes(new AdSize(320, 250));
            FirebaseCrashlytics.getInstance().log(e.getMessage() + "\n getArticleTopSizes = " + Arrays.toString(ContentAdManager.shared.getArticleTopSizes()));
            e.printStackTrace();
        }
        L.d(TAG, "adUnit Id: %s", (Object) null);
        // The view must be added to the LinearLayout first. addView gives it layout params, and
        // only then can their width and height be set.
        mLinearLayout.addView(adView);
        adView.getLayoutParams().width = (int) width;
        adView.getLayoutParams().height = (int) height;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                L.d(TAG, "adUnit failed:" + adError.getMessage());
            }
        });
    }

    /**
     * Sends a fresh request for an ad view that has already been built. Calling it on every render
     * refreshes both ad slots for each article. The isLoading check only feeds the log.
     */
    private void loadAd(AdManagerAdView adView) {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        try {
            adView.loadAd(adRequest);
            if (adView.isLoading()) {
                L.d(TAG, "adUnit is load");
            } else {
                L.d(TAG, "adUnit failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a fetched NewsContent into the page. It may request an interstitial, reloads the top
     * ad, fills the template, loads it into the WebView, reloads the bottom ad and scrolls back to
     * the top.
     */
    private void refreshHtml(NewsContent newsContent) {
        if (mFirstInFullAD) {
            mFirstInFullAD = false;
        } else {
            if (mInterstitialAd == null) {
                loadFullScreenAD();
                L.d("TAG", "setFullScreenAd - The interstitial is loaded yet.");
            } else {
                L.d("TAG", "setFullScreenAd - The interstitial wasn't loaded yet.");
            }
        }

        loadAd(mAdViewBefore);

        mContent = newsContent.getContents();
        // Shows a one-based position, for example "1/5" for the first of five articles.
        mContentIndexTextView.setText(String.format("%d/%d", mCurrNews + 1, mTotNews));

        // Treats both null and the literal text "null" from the item data as empty.
        if (mThumb == null || "null".equalsIgnoreCase(mThumb)) {
            mThumb = "";
        }

        if (mFigure == null || "null".equalsIgnoreCase(mFigure)) {
            mFigure = "";
        }

        if (mYoutube == null || "null".equalsIgnoreCase(mYoutube)) {
            mYoutube = "";
        }
        // Kept separately for the JavaScript bridge, which starts playback from mYoutubeId.
        mYoutubeId = mYoutube;

        L.d(TAG, "mSharelink: %s", mSharelink);

        // Works on a copy so the template's placeholders are still there for the next article.
        String htmlString = mHtmlContent;
        htmlString = htmlString.replace("%%%FONT_BODY%%%", Integer.toString(mFontSizeValues.getAsInteger("FONT_BODY") + (2 * mHtmlTextSize)));
        htmlString = htmlString.replace("%%%FONT_H3%%%", Integer.toString(mFontSizeValues.getAsInteger("FONT_H3") + (2 * mHtmlTextSize)));
        htmlString = htmlString.replace("%%%FONT_TITLE%%%", Integer.toString(mFontSizeValues.getAsInteger("FONT_TITLE") + (2 * mHtmlTextSize)));
        htmlString = htmlString.replace("%%%FONT_CAPTION%%%", Integer.toString(mFontSizeValues.getAsInteger("FONT_CAPTION") + (2 * mHtmlTextSize)));
        htmlString = htmlString.replace("%%%FONT_SPAN%%%", Integer.toString(mFontSizeValues.getAsInteger("FONT_SPAN") + (2 * mHtmlTextSize)));
        htmlString = htmlString.replace("%%%FONT_PICDESC%%%", Integer.toString(mFontSizeValues.getAsInteger("FONT_PICDESC") + (2 * mHtmlTextSize)));
        htmlString = htmlString.replace("%%%TITLE%%%", mTitle);
        htmlString = htmlString.replace("%%%AUTHOR%%%", mAuthor);
        htmlString = htmlString.replace("%%%TIME%%%", mMMDDHHMM);

        StringBuilder relatedStringBuilder = new StringBuilder();
        // Each related item is prefixed with <br> and the whole set goes in a list under a
        // heading. With no related items the placeholder is simply removed.
        for (Relatednew relatednew : newsContent.getRelatednews()) {
            relatedStringBuilder.append("<br>").append(relatednew.htmlString());
        }
        if (relatedStringBuilder.length() == 0) {
            htmlString = htmlString.replace("%%%RELATEDNEW%%%", "");
        } else {
            htmlString = htmlString.replace("%%%RELATEDNEW%%%", "<h2 class=\"relateTitle\">相關新聞</h2><ul>" + relatedStringBuilder + "</ul>");
        }

        // The body is inserted as HTML, wrapped in one <p>.
        String htmlContent = String.format("<p>%s</p>", mContent);
        L.d(TAG, "mContent: %s", mContent);
        htmlString = htmlString.replace("%%%CONTENT%%%", htmlContent);

        // A null base URL and "about:blank" as the history URL. Relative links in the content
        // therefore have no site to resolve against.
        mWebview.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", "about:blank");

        loadAd(mAdViewAfter);

        mScrollLayout.smoothScrollTo(0, 0);
    }

    /**
     * Finds the player bar's views and hides the bar. Only play/pause and close get click handlers
     * here.
     */
    private void setTTSView() {
        mTTSPlayerBar = findViewById(R.id.playerBar);
        mTTSTypeText = mTTSPlayerBar.findViewById(R.id.typeText);
        mTTSTitleText = mTTSPlayerBar.findViewById(R.id.titleText);
        mTTSPlayPauseButton = mTTSPlayerBar.findViewById(R.id.ttsPlayPauseButton);
        mTTSPrevButton = mTTSPlayerBar.findViewById(R.id.ttsPrevButton);
        mTTSNextButton = mTTSPlayerBar.findViewById(R.id.ttsNextButton);
        mTTSCloseButton = mTTSPlayerBar.findViewById(R.id.ttsCloseButton);

        mTTSPlayPauseButton.setOnClickListener(this);
        mTTSCloseButton.setOnClickListener(this);

        mTTSPlayerBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backImage) {
            // Tells the app the user returned from an article and closes TTS before finishing.
            mApp.setBackFromContent();
            mTTSChinese.close();
            finish();
        } else if (id == R.id.playImage) {
            sendHandlerMessage(MSG_SPEECH_SPEAK, null);
        } else if (id == R.id.shareImage) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares plain text with the title on the first line and the share link on the second.
            String shareLink = String.format("%s\n%s", mTitle, mSharelink);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "請選擇"));
        } else if (id == R.id.textSizeImage) {
            // Steps through the sizes 2, 3, 4, 5, 6 and then back to 2. A stored value below 2
            // climbs until it rejoins that cycle. The new size is saved, and the article is
            // fetched again so that refreshHtml redraws it with the new sizes.
            mHtmlTextSize++;
            if (mHtmlTextSize >= 7) {
                mHtmlTextSize = DEFAULT_TEXTSIZE;
            }
            mPref.putLong("PREF_CURR_FONTSIZE", mHtmlTextSize);
            mPref.save();
            L.d(TAG, "html fontSize: %d", mHtmlTextSize);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initContentData();
                }
            });
        } else if (id == R.id.ttsPlayPauseButton) {
            // Play/pause toggles between stopping the engine and posting MSG_SPEECH_SPEAK, which
            // reads the section that mCurrSession currently points to.
            if (mTTSChinese.isSpeaking()) {
                mTTSChinese.stop();
                mTTSPlayPauseButton.setImageResource(R.mipmap.play_go);
            } else {
                mTTSPlayPauseButton.setImageResource(R.mipmap.play_stop);
                sendHandlerMessage(MSG_SPEECH_SPEAK, null);
            }
        } else if (id == R.id.ttsCloseButton) {
            mTTSChinese.stop();
            mTTSPlayerBar.setVisibility(View.GONE);
        }
    }

    /**
     * Converts HTML to plain text using the legacy parsing mode.
     */
    private String stripHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Joins the text of every <p> element in document order with no separator. Content with no
     * paragraphs gives an empty string.
     */
    private String trimHtmlFigure(String content) {
        String contentNew = "";
        L.d(TAG, "content: %s", content);
        Document doc = Jsoup.parse(content);
        Elements paragraphs = doc.select("p");
        for (int i = 0; i < paragraphs.size(); i++) {
            contentNew = contentNew + paragraphs.get(i).text();
        }
        L.d(TAG, "contentNew: %s", contentNew);

        return contentNew;
    }

    /**
     * Reads the asset html_lite.html into mHtmlContent. readLine drops line breaks, so the lines
     * are joined without them. If opening or reading throws, mHtmlContent keeps its earlier value,
     * which is null on first use.
     */
    private void loadHtml() {
        BufferedReader bfReader = null;
        AssetManager assetManager = getAssets();
        Reader reader = null;
        try {
            reader = new InputStreamReader(assetManager.open("html_lite.html"), "UTF-8");
            bfReader = new BufferedReader(reader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            while ((line = bfReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            mHtmlContent = stringBuilder.toString();
        } catch (IOException e) {
        } finally {
            try {
                if (bfReader != null) {
                    bfReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void gaLogEvent() {
        // The comScore label is "title|first five characters of mmddhhmm|category|channel".
        // substring needs mmddhhmm to have at least five characters.
        String gaString = String.format("%s|%s|%s|%s", mTitle, mMMDDHHMM.substring(0, 5), mCategory, mChannelName);
        L.d(TAG, "GAString: %s", gaString);
        HashMap<String, String> labels = new HashMap<String, String>();
        labels.put("view_appscreen", gaString);
        Analytics.notifyViewEvent(labels);

        // Only signed-in users (a stored user name) trigger the server log, sent ten seconds
        // later. mSharelink is read when the delay ends, so a swipe during those ten seconds logs
        // the newer article's link.
        final String userName = mPref.getString("PREF_USER_NAME", null);
        if (userName != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("PARA_USERNAME", userName);
                    bundle.putString("PARA_LINK", mSharelink);
                    sendHandlerMessage(MSG_SEND_GALOG_REQUEST, bundle);
                }
            }, 10000);
        }
    }

    /**
     * Attaches the swipe listener to the scroll view that holds the ads and the WebView.
     */
    private void setSwipe() {
        mScrollLayout.setOnTouchListener(new OnSwipeTouchListener(ContentActivity.this) {
            @Override
            public void onTouchDown() {
                L.d(TAG, "SwipeTouchListener - TouchDown....");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolling by zero pixels on touch-down makes the scroll view end any
                        // fling still in progress.
                        mScrollLayout.smoothScrollBy(0, 0);
                    }
                });
            }

            @Override
            public void onSwipeRight() {
                L.d(TAG, "SwipeTouchListener - Swipe Right....");
                // Swipe right moves to the previous article and swipe left to the next. Both stop
                // at the ends of mNewsContList without wrapping, and reading goes on from the new
                // article's title.
                if (mCurrNews > 0) {
                    mCurrNews--;
                    mCurrSession = 0;
                    initContentData();
                }
            }

            @Override
            public void onSwipeLeft() {
                L.d(TAG, "SwipeTouchListener - Swipe Left....");
                if ((mCurrNews + 1) < mNewsContList.size()) {
                    mCurrNews++;
                    mCurrSession = 0;
                    initContentData();
                }
            }

            @Override
            public void onSwipeTop() {
                L.d(TAG, "Swipe Top....");
            }

            @Override
            public void onSwipeBottom() {
                L.d(TAG, "Swipe Bottom....");
            }
        });
    }

    private void showExitAlert() {
        // Setting this flag first keeps onPause, onStop and onPostResume from touching the
        // uninitialized views and TTS.
        isLoadFail = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("連線失敗");
        builder.setMessage("在載入網頁時遇到問題，請稍候重試");
        builder.setPositiveButton("離開", (dialog, which) -> finish());
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Swallow the back key so the dialog can only be closed with its button.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        alertDialog.show();
    }

    /**
     * Exposed to the page's JavaScript under the name "Android".
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void playYoutube() {
            // Does nothing when the article has no video id. Otherwise it opens the YouTube app
            // through the vnd.youtube scheme and falls back to the web watch page when no activity
            // handles that scheme.
            if (mYoutubeId != null && !"".equals(mYoutubeId)) {
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + mYoutubeId));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + mYoutubeId));
                try {
                    startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(webIntent);
                }
            }
        }
    }
}
