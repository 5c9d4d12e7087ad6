/*
 * Keeps the ad unit ids and allowed banner sizes for the article top, article bottom and
 * interstitial slots. updateSizeData starts a GetArticleAd request whose reply arrives as a
 * message on the handler; the first entry of the returned JSON list sets the fields and is saved
 * to preferences, while a failed request or an empty or unparseable reply falls back to the values
 * last saved. The getters return null until the first reply has been handled.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.solnotec.Enum.ADSizeType;
import tw.com.solnotec.Model.AdFormatResp;
import tw.com.solnotec.Model.ArticleAd;
import tw.com.solnotec.foundation.MainApp;
import tw.com.solnotec.foundation.Preferences;

public class ContentAdManager {
    /**
     * Created when the class is first used; the handler below binds to that thread's looper, so
     * the first use must be on a thread that has one, such as the main thread.
     */
    public static final ContentAdManager shared = new ContentAdManager();
    private static final String KEY_ARTICLEBOTTOMSIZES = "ARTICLEBOTTOMSIZES";
    private static final String KEY_ARTICLEBOTTOMUNIT = "ARTICLEBOTTOMUNIT";
    private static final String KEY_ARTICLETOPSIZES = "ARTICLETOPSIZES";
    private static final String KEY_ARTICLETOPUNIT = "ARTICLETOPUNIT";
    private static final String KEY_INTERSTITIALSIZES = "INTERSTITIALSIZES";
    private static final String KEY_INTERSTITIALUNIT = "INTERSTITIALUNIT";
    private static final String KEY_NAME = "ARTICLEADNAME";
    private AdSize[] articleBottomSizes;
    private String articleBottomUnit;
    private AdSize[] articleTopSizes;
    private String articleTopUnit;
    private AdSize[] interstitialSizes;
    private String interstitialUnit;
    private Handler mHandler;
    private final int MSG_CONTENT_AD_RESPONSE = 1000;

    private ContentAdManager() {
        // Replies are dispatched by what; messages of any other kind are consumed without effect.
        this.mHandler = new Handler(msg -> {
            Bundle msgBundle = msg.getData();
            if (msg.what == MSG_CONTENT_AD_RESPONSE) {
                int messageId = msgBundle.getInt("MESSAGE_ID");
                // A MESSAGE_ID of -1 skips parsing and restores the saved values.
                if (messageId == -1) {
                    setAdSizeData(getPrefData());
                    return true;
                }
                String articleadJson = msgBundle.getString(GetArticleAd.GETARTICLEADJSON);
                // Logs at most the first 200 characters of the reply alongside whether the key was
                // present.
                Log.e("ContentAdManager", "MSG_CONTENT_AD_RESPONSE messageId=" + messageId +
                        " hasKey=" + msgBundle.containsKey(GetArticleAd.GETARTICLEADJSON) +
                        " jsonIsNull=" + (articleadJson == null) +
                        " jsonLen=" + (articleadJson == null ? 0 : articleadJson.length()) +
                        " jsonHead=" + (articleadJson == null ? "null" : articleadJson.substring(0,
                            Math.min(200, articleadJson.length()))));
                try {
                    Type articleadListType = new TypeToken<ArrayList<ArticleAd>>() { }.getType();
                    List<ArticleAd> articleads = null;
                    // A missing, blank or literal "null" body counts as no data, as does an empty
                    // JSON array.
                    if (articleadJson == null || articleadJson.trim().isEmpty()
                            || "null".equalsIgnoreCase(articleadJson.trim())) {
                        articleads = null;
                    } else {
                        articleads = new Gson().fromJson(articleadJson, articleadListType);
                    }

                    if (articleads == null || articleads.isEmpty()) {
                        setAdSizeData(getPrefData());
                    } else {
                        // Only the first entry is used; fields are set before saving, and any
                        // exception from either, such as an entry lacking a slot, lands in the
                        // catch and reloads the saved values.
                        ArticleAd articleAd = articleads.get(0);
                        setAdSizeData(articleAd);
                        savePrefData(articleAd);
                    }
                } catch (Exception e) {
                    Log.e("ContentAdManager", "parse_articleAdJson_failed = " + articleadJson, e);
                    setAdSizeData(getPrefData());
                }
            }
            return true;
        });
    }

    public String getArticleTopUnit() {
        return this.articleTopUnit;
    }

    public AdSize[] getArticleTopSizes() {
        return this.articleTopSizes;
    }

    public String getArticleBottomUnit() {
        return this.articleBottomUnit;
    }

    public AdSize[] getArticleBottomSizes() {
        return this.articleBottomSizes;
    }

    public String getInterstitialUnit() {
        return this.interstitialUnit;
    }

    public AdSize[] getInterstitialSizes() {
        return this.interstitialSizes;
    }

    /**
     * Rebuilds an ArticleAd from the keys savePrefData writes, wrapping each stored size string as
     * a one-entry list.
     */
    private ArticleAd getPrefData() {
        Preferences pref = new Preferences(MainApp.getAppContext(), "ctees.pref");
        String name = pref.getString(KEY_NAME, "");
        String articleTopUnit = pref.getString(KEY_ARTICLETOPUNIT, "");
        ArrayList<String> articleTopSizes = convertSizesList(pref.getString(KEY_ARTICLETOPSIZES, ""));
        AdFormatResp articleTop = new AdFormatResp(articleTopUnit, articleTopSizes);
        String articleBottomUnit = pref.getString(KEY_ARTICLEBOTTOMUNIT, "");
        ArrayList<String> articleBottomSizes = convertSizesList(pref.getString(KEY_ARTICLEBOTTOMSIZES, ""));
        AdFormatResp articleBottom = new AdFormatResp(articleBottomUnit, articleBottomSizes);
        String interstitialUnit = pref.getString(KEY_INTERSTITIALUNIT, "");
        ArrayList<String> interstitialSizes = convertSizesList(pref.getString(KEY_INTERSTITIALSIZES, ""));
        AdFormatResp interstitial = new AdFormatResp(interstitialUnit, interstitialSizes);
        return new ArticleAd(name, articleTop, articleBottom, interstitial);
    }

    /**
     * Stores only the first size string of each slot, which holds that slot's whole
     * comma-separated list; an entry with an empty size list throws here.
     */
    private void savePrefData(ArticleAd articleAd) {
        Preferences pref = new Preferences(MainApp.getAppContext(), "ctees.pref");
        pref.putString(KEY_NAME, articleAd.getName());
        pref.putString(KEY_ARTICLETOPUNIT, articleAd.getArticleTop().getUnit());
        pref.putString(KEY_ARTICLETOPSIZES, articleAd.getArticleTop().getSize().get(0));
        pref.putString(KEY_ARTICLEBOTTOMUNIT, articleAd.getArticleBottom().getUnit());
        pref.putString(KEY_ARTICLEBOTTOMSIZES, articleAd.getArticleBottom().getSize().get(0));
        pref.putString(KEY_INTERSTITIALUNIT, articleAd.getInterstitial().getUnit());
        pref.putString(KEY_INTERSTITIALSIZES, articleAd.getInterstitial().getSize().get(0));
        pref.save();
    }

    /**
     * Returns at once; results arrive later on mHandler, so the getters may still hold old or null
     * values right after this call.
     */
    public void updateSizeData(Context context) {
        new GetArticleAd(context, this.mHandler, MSG_CONTENT_AD_RESPONSE).get();
    }


    /**
     * Wraps the stored string in a one-entry list because parseAdSizes reads only index 0.
     */
    private ArrayList<String> convertSizesList(String list) {
        ArrayList<String> mList = new ArrayList<>();
        mList.add(list);
        return mList;
    }

    /**
     * Units are taken as given, while each size list is turned into an AdSize array.
     */
    private void setAdSizeData(ArticleAd articleAd) {
        this.articleTopUnit = articleAd.getArticleTop().getUnit();
        this.articleBottomUnit = articleAd.getArticleBottom().getUnit();
        this.interstitialUnit = articleAd.getInterstitial().getUnit();
        this.articleTopSizes = parseAdSizes(articleAd.getArticleTop().getSize());
        Log.d("articleTopSizes", "articleTopSizes = " + Arrays.toString(this.articleTopSizes));
        this.articleBottomSizes = parseAdSizes(articleAd.getArticleBottom().getSize());
        this.interstitialSizes = parseAdSizes(articleAd.getInterstitial().getSize());

    }

    /**
     * Splits the first string on commas; for example "300x250, 320x100" gives two parts, and the
     * second part " 320x100" becomes 320 by 100 once parseSize drops the spaces.
     */
    private AdSize[] parseAdSizes(ArrayList<String> sizes) {
        String[] adSizes = sizes.get(0).split(",");
        AdSize[] result = new AdSize[adSizes.length];
        for (int i = 0; i < adSizes.length; i++) {
            result[i] = new AdSize(parseSize(adSizes[i], ADSizeType.WIDTH), parseSize(adSizes[i], ADSizeType.HEIGHT));
        }
        return result;
    }

    /**
     * Removes spaces, splits on x, and takes part 0 for width or part 1 for height; a missing or
     * non-numeric part, as in "300" asked for its height, yields 0.
     */
    private int parseSize(String adSize, ADSizeType adSizeType) {
        String[] sizes = adSize.replace(" ", "").split("x");
        try {
            switch (adSizeType) {
                case WIDTH:
                    return Integer.parseInt(sizes[0]);
                case HEIGHT:
                    return Integer.parseInt(sizes[1]);
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
