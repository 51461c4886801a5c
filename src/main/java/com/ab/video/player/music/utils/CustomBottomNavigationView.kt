/*
 * Draws the background of a bottom navigation bar: a filled band along the bottom edge whose top
 * dips in a curve under the selected slot. setItems sets how many equal-width slots the width is
 * split into, and setPosition picks the 1-based slot and redraws. draw rebuilds the path each time
 * from the current view size, slot count and position.
 */
package com.ab.video.player.music.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CustomBottomNavigationView : View {
    private var icons: ArrayList<Int>? = null
    private var names: ArrayList<String>? = null

    private val mPaint = Paint()

    var bgColor = 0xFF000000.toInt()
    /**
     * Index of the selected slot, 1-based; valid values run from 1 to items.
     */
    private var position = 1 // Starts from 1
    private var items = 1 // Starts from 1

    constructor(context: Context) : super(context) { initialize() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { initialize() }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initialize() }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) { initialize() }

    private fun initialize() {
        mPaint.isDither = true
        mPaint.isAntiAlias = true
        items = 5 // Default
        position = 1 // Default first item
    }

    @Throws(Throwable::class)
    fun setPosition(position: Int) {
        // With 5 items, 0 and 6 throw, while 1 to 5 are accepted.
        if (position <= 0 || position > items) {
            throw IllegalArgumentException("Must be > 0 and <= total items")
        }
        this.position = position
        invalidate()
    }

    /**
     * If both lists are null or empty, items keeps its old value; no redraw is requested here.
     */
    fun setItems(names: ArrayList<String>?, icons: ArrayList<Int>?) {
        this.names = names
        this.icons = icons

        // Item count comes from the names, or from the icons when there are no names
        this.items = if ((this.names?.size ?: 0) > 0) {
            this.names!!.size
        } else if ((this.icons?.size ?: 0) > 0) {
            this.icons!!.size
        } else return
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // At density 2 the band is 108 px tall and the curve dips a further 54 px.
        val iconSize = dpToPx(54)
        val iconOverlap = dpToPx(54/2)
        // Top edge of the band; if the view is shorter than iconSize, this is negative and the
        // band starts above the view.
        val minY = height - iconSize
        val maxX = width.toFloat()
        val maxY = height.toFloat()

        val availableRect = RectF(0f, minY.toFloat(), maxX, maxY)
        val eachWidth = availableRect.width() / items
        val eachHeight = availableRect.height()

        // For position 2 of 5 on a 1000 px wide view, the slot spans 200 to 400.
        val currentItemRect = RectF((position - 1) * eachWidth, minY.toFloat(), (position - 1) * eachWidth + eachWidth, maxY)

        val path = Path()
        // The curve runs from the left edge to the slot's right edge, pulled down through the slot
        // centre below the view bottom; the lines then close the shape along the right, bottom and
        // left edges.
        path.moveTo(0f, minY.toFloat()) // Starting point
        path.cubicTo(
            currentItemRect.left,
            minY.toFloat(),
            (currentItemRect.left + currentItemRect.right) / 2,
            maxY + iconOverlap,
            currentItemRect.right,
            minY.toFloat()
        ) // Curve
        path.lineTo(maxX, minY.toFloat())
        path.lineTo(maxX, maxY)
        path.lineTo(0f, maxY)
        path.close()

        mPaint.color = bgColor
        canvas.drawPath(path, mPaint)
    }

    /**
     * Uses the system display density rather than the view's own resources.
     */
    private fun dpToPx(dp: Int): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }
}
