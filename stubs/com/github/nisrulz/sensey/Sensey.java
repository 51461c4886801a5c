// Stand-in for Sensey's Sensey (com.github.nisrulz.sensey, not served): the touch-type part only. The
// activity hands every touch to setupDispatchTouchEvent; the detector of the last startTouchTypeDetection
// call reads them.
package com.github.nisrulz.sensey;

import android.content.Context;
import android.view.MotionEvent;

public final class Sensey {
    private static final Sensey INSTANCE = new Sensey();

    private TouchTypeDetector touchTypeDetector;

    private Sensey() {
    }

    public static Sensey getInstance() {
        return INSTANCE;
    }

    public void startTouchTypeDetection(Context context, TouchTypeDetector.TouchTypListener touchTypListener) {
        touchTypeDetector = new TouchTypeDetector(context, touchTypListener);
    }

    public void setupDispatchTouchEvent(MotionEvent event) {
        if (touchTypeDetector != null) {
            touchTypeDetector.onTouchEvent(event);
        }
    }
}
