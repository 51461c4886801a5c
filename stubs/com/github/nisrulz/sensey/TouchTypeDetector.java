// Stand-in for Sensey's TouchTypeDetector (com.github.nisrulz.sensey, not served): reads MotionEvents with
// android.view.GestureDetector (on the main looper). Confirmed single tap, double tap and long press as the
// detector reports them; each scroll step by its dominant axis (SCROLL_DIR_*); a fling is a swipe, its
// direction (same numbers) by the dominant velocity; a gesture of two or three fingers that ends within the
// long-press timeout is a two- or three-finger tap.
package com.github.nisrulz.sensey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchTypeDetector {
    public static final int SCROLL_DIR_UP = 1;
    public static final int SCROLL_DIR_RIGHT = 2;
    public static final int SCROLL_DIR_DOWN = 3;
    public static final int SCROLL_DIR_LEFT = 4;

    private final TouchTypListener listener;
    private final GestureDetector gestureDetector;
    private int fingers;

    TouchTypeDetector(Context context, final TouchTypListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distance is the previous point minus the current one: positive Y means the finger went up.
                listener.onScroll(direction(-distanceX, -distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.onSwipe(direction(velocityX, velocityY));
                return true;
            }
        }, new Handler(Looper.getMainLooper()));
    }

    // dx, dy: the movement in screen coordinates (y grows downwards)
    private static int direction(float dx, float dy) {
        if (Math.abs(dy) > Math.abs(dx)) {
            return dy < 0 ? SCROLL_DIR_UP : SCROLL_DIR_DOWN;
        }
        return dx > 0 ? SCROLL_DIR_RIGHT : SCROLL_DIR_LEFT;
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fingers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                fingers = Math.max(fingers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_UP:
                if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    if (fingers == 2) {
                        listener.onTwoFingerSingleTap();
                    } else if (fingers == 3) {
                        listener.onThreeFingerSingleTap();
                    }
                }
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    public interface TouchTypListener {
        void onDoubleTap();

        void onLongPress();

        void onScroll(int scrollDirection);

        void onSingleTap();

        void onSwipe(int swipeDirection);

        void onThreeFingerSingleTap();

        void onTwoFingerSingleTap();
    }
}
