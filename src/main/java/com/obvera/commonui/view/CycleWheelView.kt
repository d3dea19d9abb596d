/*
 * Selection and the fractional drag offset are the shared state. onTouchEvent adds each move to
 * offset and trades whole row heights for selection steps. onDraw paints rows around selection,
 * shifted by offset. Release hands the rounded result to setSelection, which zeroes offset and
 * posts the listener call. Setters store their value and redraw, and normalize keeps selection a
 * valid index when labels change.
 */
package com.obvera.commonui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.pow

/**
 * A vertical wheel of text labels. It shows wheelSize rows with the selected label in the middle
 * row; dragging turns the wheel one row per row height, and on release it settles on the nearest
 * row. With cycling on, the labels repeat endlessly; otherwise the wheel stops at the first and
 * last label. The listener hears the selected position and label each time the wheel settles.
 */
class CycleWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    class CycleWheelViewException(message: String) : Exception(message)

    interface WheelItemSelectedListener {
        fun onItemSelected(position: Int, label: String?)
    }

    private val labels = mutableListOf<String>()
    /**
     * Must stay odd so that one row sits exactly in the middle; setWheelSize rejects other values.
     */
    private var wheelSize = 5
    private var cycleEnable = false
    private var selection = 0
    private var alphaGradual = 0.7f
    private var dividerColor = Color.BLACK
    private var dividerHeight = 1
    private var solidColor = Color.TRANSPARENT
    private var selectedSolidColor = Color.TRANSPARENT
    private var unit = ""
    private var labelColor = Color.GRAY
    private var labelSelectColor = Color.BLACK
    private var listener: WheelItemSelectedListener? = null

    // Drag distance not yet turned into whole rows; positive when the wheel is pulled down.
    private var offset = 0f
    private var lastY = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
    }
    /**
     * Kept as one Runnable instance so removeCallbacks can drop a pending report before a new one
     * is posted; it does nothing while there are no labels.
     */
    private val notifySelected = Runnable {
        if (labels.isNotEmpty()) listener?.onItemSelected(selection, labels[selection])
    }

    fun setLabels(labels: List<String>) {
        this.labels.clear()
        this.labels.addAll(labels)
        // The old selection is re-fitted to the new list: with 3 labels, 7 becomes 2 without
        // cycling, or 7 mod 3 = 1 with it.
        selection = normalize(selection)
        invalidate()
    }

    @Throws(CycleWheelViewException::class)
    fun setWheelSize(wheelSize: Int) {
        if (wheelSize < 3 || wheelSize % 2 == 0) {
            throw CycleWheelViewException("Wheel size must be an odd number of at least 3")
        }
        this.wheelSize = wheelSize
        requestLayout()
        invalidate()
    }

    fun setCycleEnable(cycleEnable: Boolean) {
        this.cycleEnable = cycleEnable
        selection = normalize(selection)
        invalidate()
    }

    /** Selects a position (wrapped round when cycling, else kept within the labels). */
    fun setSelection(position: Int) {
        selection = normalize(position)
        offset = 0f
        invalidate()
        // Reported once the current work on the main thread is done, as when the wheel settles.
        removeCallbacks(notifySelected)
        post(notifySelected)
    }

    /** Each row away from the middle is drawn with this factor more transparency. */
    fun setAlphaGradual(alphaGradual: Float) {
        this.alphaGradual = alphaGradual
        invalidate()
    }

    fun setDivider(dividerColor: Int, dividerHeight: Int) {
        this.dividerColor = dividerColor
        this.dividerHeight = dividerHeight
        invalidate()
    }

    fun setSolid(unselectedSolidColor: Int, selectedSolidColor: Int) {
        this.solidColor = unselectedSolidColor
        this.selectedSolidColor = selectedSolidColor
        invalidate()
    }

    fun setUnit(unit: String) {
        this.unit = unit
        invalidate()
    }

    fun setLabelColor(labelColor: Int) {
        this.labelColor = labelColor
        invalidate()
    }

    fun setLabelSelectColor(labelSelectColor: Int) {
        this.labelSelectColor = labelSelectColor
        invalidate()
    }

    fun setOnWheelItemSelectedListener(listener: WheelItemSelectedListener?) {
        this.listener = listener
    }

    private fun normalize(position: Int): Int {
        if (labels.isEmpty()) return 0
        // floorMod keeps negative positions in range: -1 with 5 labels becomes 4, the last label.
        return if (cycleEnable) Math.floorMod(position, labels.size) else position.coerceIn(0, labels.size - 1)
    }

    /**
     * Row height follows the laid-out height rather than the text size.
     */
    private fun itemHeight(): Float = height.toFloat() / wheelSize

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The wished row height is twice the font's line spacing; resolveSize lets an exact or
        // at-most parent size win.
        val rowHeight = (paint.fontSpacing * 2).toInt()
        setMeasuredDimension(
            resolveSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(rowHeight * wheelSize, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = itemHeight()
        if (itemHeight <= 0f) return
        // Top of the middle row: with wheelSize 5 and rows of 40 px, half is 2 and it starts at
        // 80.
        val middleTop = itemHeight * (wheelSize / 2)
        paint.style = Paint.Style.FILL
        paint.color = solidColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = selectedSolidColor
        canvas.drawRect(0f, middleTop, width.toFloat(), middleTop + itemHeight, paint)
        paint.color = dividerColor
        canvas.drawRect(0f, middleTop - dividerHeight, width.toFloat(), middleTop, paint)
        canvas.drawRect(0f, middleTop + itemHeight, width.toFloat(), middleTop + itemHeight + dividerHeight, paint)
        if (labels.isEmpty()) return
        val half = wheelSize / 2
        // Ascent is negative, so half of ascent plus descent is usually negative; subtracting it
        // lowers the baseline so the text is centred on centerY.
        val textOffset = (paint.descent() + paint.ascent()) / 2
        // One extra row beyond each edge is drawn so that a label slides in from outside while
        // dragging.
        for (row in -half - 1..half + 1) {
            val index = selection + row
            // Without cycling, rows past the list ends stay blank; with it, floorMod wraps the
            // index.
            if (!cycleEnable && (index < 0 || index >= labels.size)) continue
            val label = labels[Math.floorMod(index, labels.size)]
            val centerY = middleTop + itemHeight / 2 + row * itemHeight + offset
            paint.color = if (row == 0) labelSelectColor else labelColor
            // Alpha is set after the color, which would otherwise reset it; with alphaGradual 0.7,
            // a row two away gets 255 * 0.49 = 124.
            paint.alpha = (255 * alphaGradual.pow(abs(row))).toInt()
            canvas.drawText(label, width / 2f, centerY - textOffset, paint)
            if (row == 0 && unit.isNotEmpty()) {
                paint.textAlign = Paint.Align.LEFT
                // The unit is drawn left-aligned 8 px past the selected label's right edge;
                // alignment is then restored so the next rows stay centred.
                canvas.drawText(unit, width / 2f + paint.measureText(label) / 2 + 8, centerY - textOffset, paint)
                paint.textAlign = Paint.Align.CENTER
            }
        }
        paint.alpha = 255
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (labels.isEmpty()) return false
        val itemHeight = itemHeight()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                // Keeps a parent such as a scroll container from taking over the vertical drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                // Pulling down by a full row brings the previous label into the middle.
                while (offset >= itemHeight && canTurn(-1)) {
                    offset -= itemHeight
                    selection = normalize(selection - 1)
                }
                // Pushing up by a full row moves to the next label; at a list end without cycling,
                // offset keeps growing instead.
                while (offset <= -itemHeight && canTurn(1)) {
                    offset += itemHeight
                    selection = normalize(selection + 1)
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                var target = selection
                // A leftover of more than half a row rounds to the neighbour: with rows of 40 px,
                // an offset of 25 selects the previous label, while 15 snaps back.
                if (offset > itemHeight / 2 && canTurn(-1)) target--
                if (offset < -itemHeight / 2 && canTurn(1)) target++
                setSelection(target)
                performClick()
            }
        }
        return true
    }

    private fun canTurn(step: Int): Boolean = cycleEnable || (selection + step) in labels.indices
}
