// Stand-in for 10clouds' GaugeSeekBar (com.tenclouds.gaugeseekbar, not served): a View drawing a 270-degree
// gauge arc (open at the bottom) filled to its 0..1 progress. Touching or dragging sets the progress from the
// touch's angle around the centre (in the gap: the nearer end) and passes it to the progress-changed callback.
package com.tenclouds.gaugeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Draws with fixed colours, a stroke a tenth of the smaller side, and no thumb; the AttributeSet
 * only goes to View, so the library's XML styling attributes have no effect here.
 */
public class GaugeSeekBar extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float progress;
    private Function1<Float, Unit> progressChangedCallback;

    public GaugeSeekBar(Context context) {
        this(context, null);
    }

    public GaugeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GaugeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x03, 0xA9, 0xF4));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressChangedCallback(Function1<Float, Unit> progressChangedCallback) {
        this.progressChangedCallback = progressChangedCallback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        arc.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE * progress, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Canvas angles: 0 at three o'clock, growing clockwise (y grows downwards), as atan2 gives them here.
            float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
            float fromStart = (angle - START_ANGLE + 720f) % 360f;
            if (fromStart > SWEEP_ANGLE) {
                fromStart = fromStart > SWEEP_ANGLE + (360f - SWEEP_ANGLE) / 2 ? 0f : SWEEP_ANGLE;
            }
            setProgress(fromStart / SWEEP_ANGLE);
            if (progressChangedCallback != null) {
                progressChangedCallback.invoke(progress);
            }
        }
        return true;
    }
}
