package tw.com.solnotec.Model;

import java.util.ArrayList;

/**
 * An article's body (HTML) and its related news, as GetNewsContent returns them.
 */
public class NewsContent {
    private String contents;
    /**
     * These are rendered under the "相關新聞" heading as a list of links.
     */
    private ArrayList<Relatednew> relatednews;

    public String getContents() {
        return this.contents;
    }

    public ArrayList<Relatednew> getRelatednews() {
        return this.relatednews;
    }
}
