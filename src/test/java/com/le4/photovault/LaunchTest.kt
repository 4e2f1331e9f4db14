/*
 * Runs the splash screen under Robolectric and checks which password screen it opens and what its
 * start-up request stores. Each test seeds the SPStaticUtils values the splash reads, then goes
 * through launchSplash.
 */
package com.le4.photovault

import android.Manifest
import com.blankj.utilcode.util.SPStaticUtils
import com.le4.photovault.TestSupport.apiServer
import com.le4.photovault.TestSupport.app
import com.le4.photovault.TestSupport.launch
import com.le4.photovault.TestSupport.nextStarted
import com.le4.photovault.TestSupport.waitFor
import com.le4.photovault.ui.password.CheckPasswordActivity
import com.le4.photovault.ui.password.SettingPasswordActivity
import apiserver.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * Grants the storage permission before launching and idles before reading the next started
     * intent. Returns null when the splash started nothing.
     */
    private fun launchSplash(): String? {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        launch(SplashActivity::class.java)
        TestSupport.idle(3)
        return nextStarted()?.component?.className
    }

    @Test
    fun firstLaunchSetsPatternThenLaterLaunchesCheckIt() {
        // With no isFirst value the splash counts as a first launch and routes to pattern setting.
        // With isFirst false it routes to checking.
        SPStaticUtils.remove("isFirst")
        SPStaticUtils.put("noads", 0)
        assertEquals(SettingPasswordActivity::class.java.name, launchSplash())
        SPStaticUtils.put("isFirst", false)
        assertEquals(CheckPasswordActivity::class.java.name, launchSplash())
    }

    @Test
    fun initRequestStoresVersionAndWithTokenAccountFields() {
        // A local ApiServer serves the version fields, and the splash stores each one as text.
        // waitFor holds until versionCode arrives, because the request finishes after launchSplash
        // returns.
        val server = apiServer(ApiServer(versionName = "1.3", versionCode = "3", apkFile = "http://127.0.0.1/a.apk", contxt = "新版本"))
        SPStaticUtils.put("token", "")
        SPStaticUtils.put("mobile", "none")
        launchSplash()
        waitFor { SPStaticUtils.getString("versionCode") == "3" }
        assertEquals("1.3", SPStaticUtils.getString("versionName"))
        assertEquals("http://127.0.0.1/a.apk", SPStaticUtils.getString("apkFile"))
        assertEquals("新版本", SPStaticUtils.getString("contxt"))
        // With an empty token the stored mobile value stays as it was.
        assertEquals("none", SPStaticUtils.getString("mobile"))
        server.stop()
    }
}
