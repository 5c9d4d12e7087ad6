/*
 * Feeds OnSwipeTouchListener synthetic touches and calls its inner GestureListener.onFling
 * directly, recording which swipe callback fires. The start point comes from the ACTION_DOWN
 * passed through onTouch, since onFling's first event is null here. Horizontal swipes return true,
 * while the vertical ones checked here return false even when onSwipeTop or onSwipeBottom fires.
 */
package tw.com.solnotec.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnSwipeTouchListenerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> swipes = new ArrayList<>();
    private final OnSwipeTouchListener listener = new OnSwipeTouchListener(context) {
        @Override
        public void onSwipeRight() {
            swipes.add("right");
        }

        @Override
        public void onSwipeLeft() {
            swipes.add("left");
        }

        @Override
        public void onSwipeTop() {
            swipes.add("top");
        }

        @Override
        public void onSwipeBottom() {
            swipes.add("bottom");
        }
    };

    /**
     * A touch down at (100, 100), then a fling ending dx, dy away at the given speeds.
     */
    private boolean fling(float dx, float dy, float velocityX, float velocityY) {
        // Each fling starts with its own down event at (100, 100), and the up event 40 ms later
        // lies dx, dy away.
        listener.onTouch(new View(context), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        MotionEvent end = MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0);
        return listener.new GestureListener().onFling(null, end, velocityX, velocityY);
    }

    @Test
    public void distanceAndSpeedMustBothPassTheirThresholds() {
        // 150 px at 900 px/s passes both checks; 90 px fails on distance even at 5000, and 150 px
        // at 700 px/s fails on speed, so the thresholds lie between 90 and 150 px and between 700
        // and 900 px/s.
        assertTrue(fling(150, 0, 900, 0));
        assertTrue(fling(-150, 0, -900, 0));
        assertFalse(fling(90, 0, 5000, 0));
        assertFalse(fling(150, 0, 700, 0));
        assertFalse(fling(0, 90, 0, 5000));
        assertEquals(Arrays.asList("right", "left"), swipes);
    }

    @Test
    public void aTapThatEndsWithoutAFlingLeavesNoStartPointBehind() {
        // A down and up at (300, 100) with no fling in between; the fling that follows is still
        // measured from its own down point and reports only right.
        listener.onTouch(new View(context), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        listener.onTouch(new View(context), MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 100, 0));
        assertTrue(fling(150, 0, 900, 0));
        assertEquals(Arrays.asList("right"), swipes);
    }

    @Test
    public void upToThirtyDegreesIsHorizontalAndSteeperIsVertical() {
        // 115/200 = 0.575 is just under tan 30° ≈ 0.577, so it counts as horizontal; 120/200 = 0.6
        // is steeper and gives bottom, and 150 up over 100 across gives top.
        assertTrue(fling(200, 115, 900, 900));
        assertFalse(fling(200, 120, 900, 900));
        assertFalse(fling(100, -150, 900, 900));
        assertEquals(Arrays.asList("right", "bottom", "top"), swipes);
    }
}
