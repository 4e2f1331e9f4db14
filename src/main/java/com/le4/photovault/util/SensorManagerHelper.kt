/*
 * Shake detector. The accelerometer listener is registered as soon as an instance is created and
 * stays registered until stop is called. Each reading is compared with the last one kept, at most
 * once every UPDATE_INTERVAL_TIME ms. A large enough change calls the OnShakeListener, if one is
 * set.
 */
package com.le4.photovault.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock

import kotlin.math.sqrt

/**
 * 摇一摇检测：创建时注册加速度传感器，两次读数间的速度超过阈值即回调 onShake
 */
class SensorManagerHelper(context: Context) : SensorEventListener {

    interface OnShakeListener {
        fun onShake()
    }

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private var onShakeListener: OnShakeListener? = null

    // 上一次读数的时间（0 表示还没有读数）和三轴加速度
    private var lastUpdateTime = 0L
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    init {
        // Without an accelerometer getDefaultSensor gives null and registerListener refuses it.
        sensorManager.registerListener(this,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_GAME)
    }

    fun setOnShakeListener(listener: OnShakeListener) {
        onShakeListener = listener
    }

    /**
     * 停止检测
     */
    fun stop() {
        // Until this is called, the sensor keeps delivering events to this object.
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val now = SystemClock.uptimeMillis()
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // The first reading only becomes the base for later comparisons.
        if (lastUpdateTime == 0L) {
            lastUpdateTime = now
            lastX = x
            lastY = y
            lastZ = z
            return
        }
        // interval is in ms, from uptimeMillis. Readings less than 70 ms after the base are
        // dropped without moving the base, so each comparison spans at least 70 ms.
        val interval = now - lastUpdateTime
        // 读数间隔太短时不计算
        if (interval < UPDATE_INTERVAL_TIME) {
            return
        }
        val deltaX = x - lastX
        val deltaY = y - lastY
        val deltaZ = z - lastZ
        lastUpdateTime = now
        lastX = x
        lastY = y
        lastZ = z
        // This is the change in acceleration per ms, scaled by 10000. For example, deltas of 3, 4
        // and 0 over 100 ms give 5/100*10000 = 500, so there is no shake. A change of 25 over 70
        // ms gives about 3571 and calls onShake.
        val speed = sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble()) / interval * 10000
        if (speed >= SPEED_THRESHOLD) {
            // This fires for each qualifying pair of readings, so one long shake can call it
            // several times.
            onShakeListener?.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    companion object {
        // 两次检测的最小间隔（毫秒）
        private const val UPDATE_INTERVAL_TIME = 70
        // 速度阈值，越大越难触发
        private const val SPEED_THRESHOLD = 3000
    }
}
