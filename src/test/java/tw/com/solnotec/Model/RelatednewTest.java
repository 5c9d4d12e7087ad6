/*
 * Checks Relatednew.htmlString: a link starting with a slash gets the site's https host in front,
 * an absolute link is kept as given, and both title and link are HTML-escaped inside one list
 * item.
 */
package tw.com.solnotec.Model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RelatednewTest {
    @Test
    public void relativeLinksGoToTheSiteAndTextIsEscaped() {
        assertEquals("<li><a href=\"https://www.newsportal.example/news/1?a=1&amp;b=2\" class = \"relateLink\">\n"
                        + "A &lt;b&gt; &amp; &quot;C&quot; &#39;d&#39;</a></li>",
                new Relatednew("A <b> & \"C\" 'd'", "/news/1?a=1&b=2").htmlString());
        assertEquals("<li><a href=\"http://other.example/a\" class = \"relateLink\">\nT</a></li>",
                new Relatednew("T", "http://other.example/a").htmlString());
    }
}
