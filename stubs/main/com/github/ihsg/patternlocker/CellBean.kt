// Stand-in for the unserved library com.github.ihsg:PatternLocker: one cell of the 3x3 grid.
package com.github.ihsg.patternlocker

/**
 * A cell of the pattern grid: id 0..8 row by row, centre (x, y) and radius in view pixels.
 */
class CellBean(val id: Int, val x: Float, val y: Float, val radius: Float) {
    var isHit = false
}
