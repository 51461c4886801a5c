package com.ab.video.player.music.utils

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A SeekBar drawn and dragged bottom (0) to top (max). Its listener is set with setListener and
 * hears drags with fromUser = true and setProgress calls with fromUser = false.
 */
class VerticalSeekBar : AppCompatSeekBar {
    private var listener: SeekBar.OnSeekBarChangeListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setListener(listener: SeekBar.OnSeekBarChangeListener?) {
        this.listener = listener
    }

    // The bar lays itself out as a horizontal one of height x width, then is drawn turned by -90 degrees.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        canvas.rotate(-90f)
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                listener?.onStartTrackingTouch(this)
                trackTouch(event)
            }
            MotionEvent.ACTION_MOVE -> trackTouch(event)
            MotionEvent.ACTION_UP -> {
                trackTouch(event)
                isPressed = false
                listener?.onStopTrackingTouch(this)
            }
            MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                listener?.onStopTrackingTouch(this)
            }
        }
        return true
    }

    private fun trackTouch(event: MotionEvent) {
        val available = height - paddingLeft - paddingRight
        if (available <= 0) return
        val fromBottom = height - paddingLeft - event.y
        val progress = Math.round(max * fromBottom / available).coerceIn(0, max)
        if (progress == this.progress) return
        super.setProgress(progress)
        onSizeChanged(width, height, 0, 0)
        listener?.onProgressChanged(this, progress, true)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Places the thumb along the height again (the base class would place it along the width).
        onSizeChanged(width, height, 0, 0)
        listener?.onProgressChanged(this, getProgress(), false)
    }
}
