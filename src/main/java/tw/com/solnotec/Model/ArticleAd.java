/*
 * Holds one named set of article ad slots: the top banner, the bottom banner and the interstitial,
 * each an AdFormatResp with a unit and its sizes. It only keeps what the constructor is given and
 * hands it back unchanged.
 */
package tw.com.solnotec.Model;

/**
 * One entry of the article ad settings: the top and bottom banners and the interstitial.
 */
public class ArticleAd {
    /**
     * A label for this entry; within this class only its getter reads it.
     */
    private String name;
    private AdFormatResp articleTop;
    private AdFormatResp articleBottom;
    private AdFormatResp interstitial;

    public ArticleAd(String name, AdFormatResp articleTop, AdFormatResp articleBottom, AdFormatResp interstitial) {
        this.name = name;
        this.articleTop = articleTop;
        this.articleBottom = articleBottom;
        this.interstitial = interstitial;
    }

    public String getName() {
        return this.name;
    }

    public AdFormatResp getArticleTop() {
        return this.articleTop;
    }

    public AdFormatResp getArticleBottom() {
        return this.articleBottom;
    }

    public AdFormatResp getInterstitial() {
        return this.interstitial;
    }
}
