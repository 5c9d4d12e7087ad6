/*
 * Checks the article ad settings held by ContentAdManager.shared. A successful updateSizeData
 * fills the top, bottom and interstitial units and sizes and saves them in ctees.pref. A failed
 * call falls back to whatever ctees.pref already holds.
 */
package tw.com.solnotec;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.NewsApiServer;
import tw.com.solnotec.foundation.Preferences;

public class ContentAdManagerTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentAdManager manager = ContentAdManager.shared;

    @Test
    public void serverSettingsAreParsedAppliedAndSaved() {
        manager.updateSizeData(context);
        // The saved top-size string is the signal that the server response has been handled.
        Idle.until(() -> "300x250,320x100".equals(new Preferences(context, "ctees.pref").getString("ARTICLETOPSIZES", null)));
        assertEquals("/ads/app_article_top", manager.getArticleTopUnit());
        assertEquals("[300x250, 320x100]", Arrays.toString(manager.getArticleTopSizes()));
        assertEquals("/ads/app_article_bottom", manager.getArticleBottomUnit());
        assertEquals("[300x250]", Arrays.toString(manager.getArticleBottomSizes()));
        assertEquals("/ads/app_interstitial", manager.getInterstitialUnit());
        assertEquals("[320x480]", Arrays.toString(manager.getInterstitialSizes()));
    }

    @Test
    public void aFailedCallFallsBackToTheSavedSettings() {
        Preferences pref = new Preferences(context, "ctees.pref");
        pref.putString("ARTICLETOPUNIT", "/ads/saved_top");
        // The spaces around the x and after the comma are dropped during parsing, giving [728x90,
        // 320x50].
        pref.putString("ARTICLETOPSIZES", "728 x 90, 320x50");
        pref.save();
        NewsApiServer.stop();
        manager.updateSizeData(context);
        Idle.until(() -> "/ads/saved_top".equals(manager.getArticleTopUnit()));
        assertEquals("[728x90, 320x50]", Arrays.toString(manager.getArticleTopSizes()));
        // A slot with nothing saved gets an empty unit and a single 0x0 size.
        assertEquals("", manager.getArticleBottomUnit());
        assertEquals("[0x0]", Arrays.toString(manager.getArticleBottomSizes()));
    }
}
