/*
 * Holds a related article's title and link and renders them as one HTML list item whose anchor has
 * the relateLink class. Both values are HTML-escaped before they are inserted, and links without
 * an http or https scheme get the site root prefixed.
 */
package tw.com.solnotec.Model;

public class Relatednew {
    private String title;
    private String articleUrl;

    public Relatednew(String title, String articleUrl) {
        this.title = title;
        this.articleUrl = articleUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String htmlString() {
        String url = this.articleUrl;
        // Relative links are resolved against the site root
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            // For example "/news/1" becomes the root followed by "/news/1"; the path is not
            // checked for a leading slash.
            url = "https://www.newsportal.example" + url;
        }
        return "<li><a href=\"" + escapeHtml(url) + "\" class = \"relateLink\">\n" + escapeHtml(this.title) + "</a></li>";
    }

    /**
     * Replaces the five characters that could end an attribute or element early. For example Q&A
     * "x" becomes Q&amp;A &quot;x&quot;. Null yields an empty string, so a missing title renders
     * an empty link text.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
