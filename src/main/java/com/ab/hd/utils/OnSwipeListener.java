/*
 * Turns a fling into one of four swipe directions and hands it to the subclass through onSwipe.
 * onFling measures the angle from the gesture's start point to its end point, ignoring velocity,
 * and Direction.get maps that angle to a 90-degree sector.
 */
package com.ab.hd.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {


    public enum Direction {
        up,
        down,
        left,
        right;

        /**
         * Ranges are half-open, so 45 gives up and 135 falls to left; left covers 135 up to 225.
         */
        public static Direction get(double angle) {
            if (inRange(angle, 45, 135)) {
                return Direction.up;
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return Direction.right;
            } else if (inRange(angle, 225, 315)) {
                return Direction.down;
            } else {
                return Direction.left;
            }

        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Whatever onSwipe returns is reported as whether the fling was consumed.
        return onSwipe(getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()));
    }

    abstract boolean onSwipe(Direction direction);


    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.get(angle);
    }

    public double getAngle(float x1, float y1, float x2, float y2) {
        // Screen y grows downward, so y1 - y2 makes upward movement positive; adding PI shifts
        // atan2's (-PI, PI] range to (0, 2PI].
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        // Adding 180 and taking modulo 360 gives a value in [0, 360); for example, a straight
        // rightward drag gives 0+180+180=360, which becomes 0 (right), and a straight upward drag
        // gives 90 (up).
        return (rad * 180 / Math.PI + 180) % 360;
    }
}
