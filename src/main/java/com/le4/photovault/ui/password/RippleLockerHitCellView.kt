/*
 * Draws a pattern-lock cell in its touched state as two filled circles: a faint full-size disc and
 * a stronger inner disc. Each draw call's isError flag picks between the hit color and the error
 * color. The colors are set through chainable setters, and one Paint, configured once in init, is
 * reused for every draw.
 */
package com.le4.photovault.ui.password

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.ColorInt

import com.github.ihsg.patternlocker.CellBean
import com.github.ihsg.patternlocker.IHitCellView

class RippleLockerHitCellView : IHitCellView {
    private val paint: Paint

    /**
     * Both colors default to 0, which stays fully transparent after masking until a setter is
     * called.
     */
    var hitColor = 0
        private set
    var errorColor = 0
        private set

    /**
     * Returns this, so the two setters can be chained when building the view.
     */
    fun setHitColor(@ColorInt color: Int): RippleLockerHitCellView {
        hitColor = color
        return this
    }

    fun setErrorColor(@ColorInt color: Int): RippleLockerHitCellView {
        errorColor = color
        return this
    }

    override fun draw(canvas: Canvas, cellBean: CellBean, isError: Boolean) {
        // The draw calls do not transform the canvas; save and restoreToCount just keep the canvas
        // state balanced for the caller.
        val count = canvas.save()
        // ANDing with the mask keeps the RGB bits and limits alpha to the mask's top byte, so an
        // opaque 0xFFFF0000 becomes 0x14FF0000.
        paint.color = getColor(isError) and 0x14ffffff
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius, paint)
        // The inner disc uses a higher alpha byte, 0x43, at a quarter of the radius, so it shows
        // stronger on top of the outer disc.
        paint.color = getColor(isError) and 0x43ffffff
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius / 4f, paint)
        canvas.restoreToCount(count)
    }

    private fun getColor(isError: Boolean) = if (isError) errorColor else hitColor

    init {
        paint = Paint()
        paint.isDither = true
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.FILL
    }
}
