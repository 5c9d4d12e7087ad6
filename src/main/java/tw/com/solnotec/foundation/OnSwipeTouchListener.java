/*
 * Turns touch events on a view into swipe callbacks: onTouch records a start point and hands every
 * event to a gesture detector, whose GestureListener sorts flings by angle, distance and speed.
 * onTouch writes the start point into motionX and motionY and onFling reads and resets it, so
 * fling distance is measured from that point. The swipe and touch-down methods only log; they are
 * public and not final, so a subclass can override them.
 */
package tw.com.solnotec.foundation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final String TAG = OnSwipeTouchListener.class.getSimpleName();

    private GestureDetectorCompat mGestureDetector;

    /**
     * -1 means no start point is recorded. The next touch event records one, every touch down
     * records a new one, and onFling clears it.
     */
    private float motionX = -1;
    private float motionY = -1;

    public OnSwipeTouchListener(Context context) {
        L.d(TAG, "Init......");
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetectorCompat(context, new GestureListener());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch down or the first event after a reset is recorded, so later move events keep
        // the same start point and a tap that ends without a fling leaves none behind.
        if (motionX == -1 || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            motionX = event.getX();
            motionY = event.getY();
        }

        L.d(TAG, "GestureListener - MotionEvent X:%.02f, Y:%.02f", motionX, motionY);

        // onDown returns true, so for a down event this returns true and the view keeps sending
        // the rest of the gesture here.
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
        L.d(TAG, "Swipe - ");
    }

    public void onSwipeLeft() {
        L.d(TAG, "Swipe - ");
    }

    public void onSwipeTop() {
        L.d(TAG, "Swipe - ");
    }

    public void onSwipeBottom() {
        L.d(TAG, "Swipe - ");
    }

    public void onTouchDown()
    {
        L.d(TAG, "Swipe - ");
    }

    public final class GestureListener implements GestureDetector.OnGestureListener {

        /**
         * Both limits are strict: a fling counts only if its travel exceeds 100 pixels and its
         * speed on the same axis exceeds 800 pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 800;
        @Override
        public boolean onDown(MotionEvent event) {

            L.d(TAG, "GestureListener onDown....");
            onTouchDown();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            L.d(TAG, "GestureListener onFling....");

            boolean result = false;

            try {
                // The start point is cleared right after it is read, so the next event records a
                // fresh one even without a down.
                float startX = motionX;
                float startY = motionY;
                motionX = -1;
                motionY = -1;

                float diffY;
                float diffX;
                // If event2 is null the end stays at 0,0, so the differences run from the start
                // point to the view's origin.
                float endX = 0, endY = 0;

                if (event2 != null) {
                    endX = event2.getX();
                    endY = event2.getY();
                } else {
                    L.d(TAG, "e2 == null");
                }

                diffX = endX - startX;
                diffY = endY - startY;

                float absDiffX = Math.abs(diffX);
                float absDiffY = Math.abs(diffY);
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityY);
                // The angle from the absolute differences runs from 0 for flat to 90 for straight
                // up or down; a move 200 right and 80 down gives about 21.8 degrees, so it counts
                // as horizontal.
                double angle = Math.toDegrees(Math.atan2(absDiffY, absDiffX));
                L.d(TAG, "GestureListener - e1x: %.02f, e1y: %.02f, e2x: %.02f, e2y: %.02f", startX, startY, endX, endY);
                L.d(TAG, "GestureListener - diffX: %.02f, velocityX: %.02f", diffX, absVelocityX);
                L.d(TAG, "GestureListener - diffY: %.02f, velocityY: %.02f", diffY, absVelocityY);
                L.d(TAG, "GestureListener - angle: %.02f", angle);

                L.d(TAG, "GestureListener - ");

                L.d(TAG, "");

                // Exactly 30 degrees is still horizontal; a steeper fling is checked only on the y
                // axis, whatever its sideways speed.
                if (angle <= 30) {
                    if (absDiffX > SWIPE_THRESHOLD && absVelocityX > SWIPE_VELOCITY_THRESHOLD) {
                        // For the 200-by-80 move above at a horizontal speed of 1000, diffX is
                        // positive, so onSwipeRight runs and true is returned.
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }else{
                    if (absDiffY > SWIPE_THRESHOLD && absVelocityY > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen y grows downward, so a positive diffY calls onSwipeBottom.
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return result;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event){
            L.d(TAG, "GestureListener - onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event){
            L.d(TAG, "GestureListener - onSingleTapUp");
            return false;
        }
    }
}
