/*
 * Sets up app-wide libraries when the process starts and publishes the Application object through
 * a companion property set in onCreate. The database, ads, analytics, silent updater and WeChat
 * helper are initialised in one pass. switchExitState builds a shake sensor helper that kills the
 * process on a shake when the stored exitState flag is true; it is public, so it can run again to
 * apply a changed flag.
 */
package com.le4.photovault

import android.app.Application

import com.blankj.utilcode.util.SPStaticUtils
import com.kongqw.wechathelper.WeChatHelper
import com.le4.photovault.util.SensorManagerHelper
import com.le4.photovault.util.TTAdManagerHolder
import com.pmm.silentupdate.SilentUpdate
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import kotlin.properties.Delegates
import kotlin.system.exitProcess

import org.litepal.LitePal

class PhotoApplication : Application() {
    companion object {
        /**
         * The notNull delegate throws if this is read before onCreate assigns it.
         */
        var instance: PhotoApplication by Delegates.notNull()

        //单例模式获取实例
        fun instance() = instance
    }

    override fun onCreate() {//程序启动时调用此方法
        super.onCreate()
        LitePal.initialize(this)
        // Assigned before the other library setup, so code those calls reach can already read
        // instance.
        instance = this
        switchExitState()
        TTAdManagerHolder.init(this)
        UMConfigure.init(this, "YOUR_UMENG_APPKEY",
            "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        SilentUpdate.init(this);//初始化

        WeChatHelper.getInstance(applicationContext).apply {
            init(false)
        }
    }



    /**
     * 切换exitstate
     */
    fun switchExitState() {
        //读取配置文件中的值
        var exitState = SPStaticUtils.getBoolean("exitState", false)
        // The helper is always created, so sensorHelper is initialised even when shake-to-exit is
        // off; the previous one stops listening, so its exit listener goes with it.
        if (::sensorHelper.isInitialized) sensorHelper.stop()
        sensorHelper = SensorManagerHelper(this)

        // With the flag false, the new helper gets no listener, so shakes do nothing.
        if (exitState) {
            sensorHelper.setOnShakeListener(object : SensorManagerHelper.OnShakeListener {
                override fun onShake() {
                    // Ends the whole process at once, without finishing activities.
                    exitProcess(0)
                }
            })
        }
    }

    lateinit var sensorHelper: SensorManagerHelper
}
