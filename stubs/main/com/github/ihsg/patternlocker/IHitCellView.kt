// Stand-in for the unserved library com.github.ihsg:PatternLocker: draws a hit cell.
package com.github.ihsg.patternlocker

import android.graphics.Canvas

interface IHitCellView {
    fun draw(canvas: Canvas, cellBean: CellBean, isError: Boolean)
}
