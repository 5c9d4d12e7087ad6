/*
 * Builds a slash-joined screen path from three stored segments and logs it to Firebase Analytics
 * as a screen-view event. Callers set the segments on the shared instance, then call
 * sendScreenView. Segments stay set across sends until a setter replaces them.
 */
package tw.com.solnotec.Manager;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.solnotec.foundation.MainApp;

public class GA4Manager {
    public static GA4Manager shared = new GA4Manager();
    private String parentNode = "";
    private String childNode = "";
    private String title = "";

    private final FirebaseAnalytics mFirebaseAnalytics;

    private GA4Manager() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApp.getAppContext());
    }

    public void sendScreenView() {
        Bundle bundle = new Bundle();
        // Empty child or title segments are skipped, but the parent is always written first. For
        // example parent "news", child "", title "A" gives "news/A", while an empty parent with
        // child "c" gives "/c".
        String screenName = this.parentNode + (this.childNode.isEmpty() ? "" : "/" + this.childNode) + (this.title.isEmpty() ? "" : "/" + this.title);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        this.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void setParentNode(String parentNode) {
        // Null becomes "" so that the isEmpty checks in sendScreenView never meet null.
        this.parentNode = parentNode == null ? "" : parentNode;
    }

    public void setChildNode(String childNode) {
        this.childNode = childNode == null ? "" : childNode;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }
}
