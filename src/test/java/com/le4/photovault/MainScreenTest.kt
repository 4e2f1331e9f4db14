/*
 * Tests MainActivity and the screens it opens: tab and pager sync, back handling with the web tab
 * and the exit dialog, shake detection and the shake-exit switch, update downloads, the home
 * folder counts, launcher-icon aliases and the settings rows. start() records every
 * ActivityController, and @After destroys the recorded controllers that are still alive, newest
 * first. settings() selects tab 1 and returns the single SettingsFragment. clickRow lays out the
 * preference list by hand so that a view holder exists for the row it clicks.
 */
package com.le4.photovault

import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroupAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPStaticUtils
import com.google.android.material.tabs.TabLayout
import com.le4.photovault.TestSupport.app
import com.le4.photovault.TestSupport.idle
import com.le4.photovault.TestSupport.nextStarted
import com.le4.photovault.event.ImageEvent
import com.le4.photovault.ui.main.ExitDialogFragment
import com.le4.photovault.ui.photo.PhotoActivity
import com.le4.photovault.ui.photo.PhotoHomeFragment
import com.le4.photovault.ui.photo.VideoActivity
import com.le4.photovault.ui.setting.ReplaceIconActivity
import com.le4.photovault.ui.setting.SettingsFragment
import com.le4.photovault.ui.webview.WebViewActivity
import com.le4.photovault.ui.webview.WebViewFragment
import com.le4.photovault.ui.wifi.ComputerImageActivity
import com.le4.photovault.util.SensorManagerHelper
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Controllers are added before setup(), so tearDown also reaches an activity whose setup later
     * failed part way.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() = controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    private fun <T : android.app.Activity> start(cls: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get().also { idle() }

    private fun main() = start(MainActivity::class.java)

    /**
     * single() throws if the fragment manager holds none, or more than one, fragment of type F.
     */
    private inline fun <reified F> MainActivity.page(): F =
        supportFragmentManager.fragments.filterIsInstance<F>().single()

    /**
     * Robolectric does not lay out views by itself. A fixed 1080×6000 exact size gives every row
     * of a short list a bound view holder.
     */
    private fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    /** Clicks a settings row as the user would. */
    private fun PreferenceFragmentCompat.clickRow(key: String) {
        listView.layOut()
        // findViewHolderForAdapterPosition returns only laid-out rows, which is why layOut runs
        // first; a row outside the laid-out area would make the !! throw.
        val position = (listView.adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(key)
        listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun MainActivity.settings(): SettingsFragment {
        // Tab 1 is the settings tab (the titles are checked in the first test).
        findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        idle()
        return page()
    }

    @Test
    fun tabsFollowPagerWebTabTakesBackThenExitDialogCancelsOrExits() {
        val activity = main()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(listOf("首页", "设置", "搜索"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Both directions are checked: moving the pager selects the tab, and selecting tab 2 moves
        // the pager.
        pager.currentItem = 1
        idle()
        assertEquals(1, tabs.selectedTabPosition)
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(2, pager.currentItem)
        val webView = activity.page<WebViewFragment>().webView
        assertEquals("http://search-host.example/api/index/search", shadowOf(webView).lastLoadedUrl)

        // A page followed inside the web tab: back returns to the search page, no dialog.
        shadowOf(webView).pushEntryToHistory("http://search-host.example/api/index/search")
        shadowOf(webView).pushEntryToHistory("http://search-host.example/result")
        activity.onBackPressed()
        idle()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertNull(activity.supportFragmentManager.findFragmentByTag("exit"))

        // On another tab the hidden web page keeps its history: back shows the exit dialog.
        shadowOf(webView).pushEntryToHistory("http://search-host.example/result")
        tabs.getTabAt(0)!!.select()
        idle()
        activity.onBackPressed()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("exit") as ExitDialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        // Cancel removes the dialog and keeps the activity. A second back followed by the sure
        // button finishes it.
        dialog.view!!.findViewById<View>(R.id.exit_cancel).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("exit"))
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        idle()
        (activity.supportFragmentManager.findFragmentByTag("exit") as ExitDialogFragment)
            .view!!.findViewById<View>(R.id.exit_sure).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    /**
     * Reads the app helper's private listener by reflection. It is null while shake-exit is off.
     */
    private fun shakeListener(): Any? = SensorManagerHelper::class.java.getDeclaredField("onShakeListener")
        .apply { isAccessible = true }.get(app.sensorHelper)

    @Test
    fun shakeIsDetectedFromReadingsAndExitSwitchSetsTheShakeExit() {
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Adds an accelerometer, so SensorManagerHelper has a sensor to register with.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)
        SPStaticUtils.put("exitState", false)
        // With exitState false, switchExitState leaves the app helper without a listener.
        app.switchExitState()
        assertNull(shakeListener())

        var shakes = 0
        // A separate helper registers itself with the accelerometer on construction, as the
        // hasListener check shows, so shakes can be counted without touching the app.
        val helper = SensorManagerHelper(app)
        helper.setOnShakeListener(object : SensorManagerHelper.OnShakeListener {
            override fun onShake() { shakes++ }
        })
        assertTrue(shadowOf(sensorManager).hasListener(helper, accelerometer))
        // Each reading first advances the main looper clock by 100 ms, so consecutive readings are
        // spaced in time. The timestamp is the current nanoTime.
        fun read(x: Float, y: Float, z: Float) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(floatArrayOf(x, y, z)).setTimestamp(System.nanoTime()).build())
        }
        // Five readings of gravity alone on z give no shake. The jump to (25, -20, 20) changes the
        // axes by 25, -20 and 10.2, and it gives exactly one shake.
        repeat(5) { read(0f, 0f, 9.8f) }
        assertEquals(0, shakes)
        read(25f, -20f, 20f)
        assertEquals(1, shakes)
        // Stops the test's own helper before the app helper is checked through the settings
        // switch.
        helper.stop()

        val settings = main().settings()
        // Each click on flip_key toggles exitState. When on, it registers the app helper with a
        // listener; when off, it clears the listener again.
        settings.clickRow("flip_key")
        assertTrue(SPStaticUtils.getBoolean("exitState", false))
        assertTrue(shakeListener() is SensorManagerHelper.OnShakeListener)
        assertTrue(shadowOf(sensorManager).hasListener(app.sensorHelper, accelerometer))
        settings.clickRow("flip_key")
        assertFalse(SPStaticUtils.getBoolean("exitState", true))
        assertNull(shakeListener())
    }

    private fun downloads() = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    @Test
    fun newerVersionCodeDownloadsTheApk() {
        SPStaticUtils.put("versionCode", "10")  // compared as a number, not as text
        SPStaticUtils.put("apkFile", "http://127.0.0.1/photovault-10.apk")
        SPStaticUtils.put("contxt", "修复若干问题")
        main()
        // A stored versionCode of 10 counts as newer, so starting Main queues exactly one
        // download. The stored apkFile is the URI, the versionCode is the title and the contxt is
        // the description.
        assertEquals(1, downloads().requestCount)
        val request = shadowOf(downloads().getRequest(0))
        assertEquals("http://127.0.0.1/photovault-10.apk", request.uri.toString())
        assertEquals("10", request.title)
        assertEquals("修复若干问题", request.description)
    }

    @Test
    fun sameOrMissingVersionCodeDownloadsNothing() {
        SPStaticUtils.put("apkFile", "http://127.0.0.1/photovault.apk")
        SPStaticUtils.put("versionCode", "2")
        main()
        // A versionCode of "2" queues nothing, and neither does a missing one; across both starts
        // the request count stays 0.
        SPStaticUtils.remove("versionCode")
        main()
        assertEquals(0, downloads().requestCount)
    }

    @Test
    fun homeCountsVaultFoldersRefreshesOnEventsAndOpensScreens() {
        val pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
        File(pictures, "旅行").mkdirs()
        File(pictures, "a.jpg").writeText("x")
        File(movies, "默认").mkdirs()
        val activity = main()
        val photoNumber = activity.findViewById<TextView>(R.id.import_photo_number)
        val videoNumber = activity.findViewById<TextView>(R.id.import_video_number)
        // The counts take every entry in the folder, files as well: the folder 旅行 plus a.jpg make
        // 2 photos, and one folder makes 1 video.
        assertEquals("2", photoNumber.text.toString())
        assertEquals("1", videoNumber.text.toString())

        File(pictures, "家人").mkdirs()
        File(movies, "b.mp4").writeText("x")
        // Each event refreshes only its own count, and the refreshed text is in brackets. Pictures
        // now hold 3 entries, so "(3)"; videos then give "(2)" from one folder plus b.mp4. The
        // asserts follow the posts with no idle in between.
        EventBus.getDefault().post(ImageEvent("refreshPhotoNumber", ""))
        assertEquals("(3)", photoNumber.text.toString())
        assertEquals("1", videoNumber.text.toString())
        EventBus.getDefault().post(ImageEvent("refreshVideoNumber", ""))
        assertEquals("(2)", videoNumber.text.toString())

        val home = activity.page<PhotoHomeFragment>().view!!
        // Each add button on the home page starts its own screen.
        mapOf(R.id.photo_add to PhotoActivity::class.java, R.id.video_add to VideoActivity::class.java,
            R.id.computer_add to ComputerImageActivity::class.java).forEach { (id, screen) ->
            home.findViewById<View>(id).performClick()
            assertEquals(screen.name, nextStarted()!!.component!!.className)
        }
    }

    /**
     * Aliases are looked up by class name in the app package, with no other flag.
     */
    private fun enabled(name: String) = app.packageManager.getComponentEnabledSetting(ComponentName(app, "com.le4.photovault.$name"))

    @Test
    fun replaceIconEnablesChosenAliasStoresAndShowsItsName() {
        // With no stored icon_name, the summary shows the default name.
        SPStaticUtils.remove("icon_name")
        val settings = main().settings()
        assertEquals("当前图标：默认", settings.findPreference<androidx.preference.Preference>("replace_icon_key")!!.summary)
        settings.clickRow("replace_icon_key")
        val intent = nextStarted()!!
        assertEquals(ReplaceIconActivity::class.java.name, intent.component!!.className)
        val icons = start(ReplaceIconActivity::class.java, intent)
        val list = icons.findViewById<RecyclerView>(R.id.icon_list)
        list.layOut()
        // Counts any full adapter refresh, which proves the selection frame is redrawn and not
        // only changed in the data.
        var redrawn = false
        icons.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { redrawn = true }
        })
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.icon_list_name).text == "计算器" }
            .findViewById<View>(R.id.icon_list_view).performClick()
        // The frame moves to the chosen icon on this screen too.
        assertEquals(listOf("计算器"), icons.adapter.notifIconList.filter { it.isSelect }.map { it.name })
        assertTrue(redrawn)

        // Choosing an icon enables only its alias. The other aliases and SplashActivity itself are
        // disabled, and the chosen name is stored in icon_name.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabled("SplashAliasCalculatorActivity"))
        listOf("SplashAliasCalendarActivity", "SplashAliasCompassActivity", "SplashAliasNoteActivity",
            "SplashAliasWeatherActivity", "SplashActivity").forEach {
            assertEquals(it, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabled(it))
        }
        assertEquals("计算器", SPStaticUtils.getString("icon_name"))

        // A fresh icon screen, started without an intent, reads the stored name back as its
        // selection. A new Main shows the name in the summary.
        val reopened = start(ReplaceIconActivity::class.java)
        assertEquals(listOf("计算器"), reopened.adapter.notifIconList.filter { it.isSelect }.map { it.name })
        assertEquals("当前图标：计算器",
            main().settings().findPreference<androidx.preference.Preference>("replace_icon_key")!!.summary)
    }

    @Test
    fun snapSwitchStoresStateAndInfoRowsOpenTheirPages() {
        SPStaticUtils.put("takePhotoState", false)
        val settings = main().settings()
        // Each click on snap_key flips takePhotoState, false to true and back.
        settings.clickRow("snap_key")
        assertTrue(SPStaticUtils.getBoolean("takePhotoState", false))
        settings.clickRow("snap_key")
        assertFalse(SPStaticUtils.getBoolean("takePhotoState", true))

        // Each info row starts WebViewActivity with its own title and URL in the title and
        // webView_url extras.
        listOf("about_key" to ("关于我们" to "http://vault.example/api/index/about"),
            "contact_us_key" to ("联系我们" to "http://vault.example/api/index/contact"),
            "faq_key" to ("常见问题" to "http://vault.example/api/index/ans")).forEach { (key, page) ->
            settings.clickRow(key)
            val intent = nextStarted()!!
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            assertEquals(page, intent.getStringExtra("title") to intent.getStringExtra("webView_url"))
        }
    }
}
