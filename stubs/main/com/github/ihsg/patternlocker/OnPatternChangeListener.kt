// Stand-in for the unserved library com.github.ihsg:PatternLocker: gesture callbacks.
package com.github.ihsg.patternlocker

interface OnPatternChangeListener {
    /** 手指按下 */
    fun onStart(view: PatternLockerView)

    /** 每连上一个新的点 */
    fun onChange(view: PatternLockerView, hitIndexList: List<Int>)

    /** 手指抬起，至少连上一个点时 */
    fun onComplete(view: PatternLockerView, hitIndexList: List<Int>)

    /** 结果展示结束后清除图案 */
    fun onClear(view: PatternLockerView)
}
