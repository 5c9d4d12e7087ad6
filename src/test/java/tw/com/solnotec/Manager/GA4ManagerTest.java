/*
 * Checks that GA4Manager.shared builds the screen name of a screen_view event from its parent
 * node, child node and title, joined by slashes, and that the screen name and screen class always
 * carry the same value.
 */
package tw.com.solnotec.Manager;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GA4ManagerTest {
    /**
     * Sets all three parts on the shared manager, sends a screen view and reads back the last
     * event logged, so successive calls in one test each see only their own event.
     */
    private static String screen(String parent, String child, String title) {
        GA4Manager.shared.setParentNode(parent);
        GA4Manager.shared.setChildNode(child);
        GA4Manager.shared.setTitle(title);
        GA4Manager.shared.sendScreenView();
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals(FirebaseAnalytics.Event.SCREEN_VIEW, last.first);
        assertEquals(last.second.getString(FirebaseAnalytics.Param.SCREEN_NAME), last.second.getString(FirebaseAnalytics.Param.SCREEN_CLASS));
        return last.second.getString(FirebaseAnalytics.Param.SCREEN_NAME);
    }

    @Test
    public void emptyOrMissingNodesAreLeftOutWithTheirSlash() {
        assertEquals("精選/理財/退休金規劃", screen("精選", "理財", "退休金規劃"));
        assertEquals("精選/退休金規劃", screen("精選", null, "退休金規劃"));
        assertEquals("精選", screen("精選", "", null));
        // A null parent still leaves its slash before the child, whereas a null or empty child
        // drops out with its slash, and an empty title adds nothing.
        assertEquals("/理財", screen(null, "理財", ""));
    }
}
