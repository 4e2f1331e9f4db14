/*
 * Tests the lock-screen flow: the welcome agreement dialog, setting a pattern, unlocking with it,
 * changing it, and PatternHelper's rules on their own. All screens share state through
 * SPStaticUtils, so @Before resets the agreement, pattern and first-launch flags before every
 * test. A drawing is fed through TestSupport.drawPattern as a list of cell indices. After a
 * refused drawing, idle(1) lets the error look clear before the next drawing. Results are read
 * from the message text and colour, the locker's private error flag, the saved pattern string, and
 * the next started intent.
 */
package com.le4.photovault

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.SPStaticUtils
import com.github.ihsg.patternlocker.PatternLockerView
import com.le4.photovault.TestSupport.app
import com.le4.photovault.TestSupport.drawPattern
import com.le4.photovault.TestSupport.idle
import com.le4.photovault.TestSupport.launch
import com.le4.photovault.TestSupport.toast
import com.le4.photovault.TestSupport.launchNext
import com.le4.photovault.TestSupport.nextStarted
import com.le4.photovault.ui.password.ChangePasswordActivity
import com.le4.photovault.ui.password.CheckPasswordActivity
import com.le4.photovault.ui.password.PatternHelper
import com.le4.photovault.ui.password.SettingPasswordActivity
import com.le4.photovault.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    /**
     * Defaults to "", so "no pattern saved" and "empty pattern" read the same in the assertions.
     */
    private val pattern get() = SPStaticUtils.getString(PatternHelper.KEY_PATTERN, "")
    private fun color(id: Int) = ContextCompat.getColor(app, id)

    /** The result look the app last set on the pattern view (read before the 1 s clear). */
    private fun errorShown(view: View) =
        PatternLockerView::class.java.getDeclaredField("isError").apply { isAccessible = true }.getBoolean(view)

    /** Latest toast text; utilcode's ToastUtils sets it on the toast's view. */
    private fun Activity.msg(id: Int) = findViewById<TextView>(id)
    private fun Activity.draw(id: Int, vararg cells: Int) = drawPattern(findViewById(id), *cells)

    @Before
    fun clearState() {
        // isAgree true keeps the other tests past the welcome dialog. Only the welcome test sets
        // it back to false.
        SPStaticUtils.put("isAgree", true)
        SPStaticUtils.remove(PatternHelper.KEY_PATTERN)
        SPStaticUtils.put("isFirst", true)
        // Drains intents left by earlier tests, so each later nextStarted() sees only this test's
        // own starts.
        while (nextStarted() != null) Unit
    }

    @Test
    fun welcomeDialogDisagreeToastsLinksOpenWebPagesAgreeStoresIsAgree() {
        SPStaticUtils.put("isAgree", false)
        // After a rotation the restored dialog is the only one.
        val activity = Robolectric.buildActivity(SettingPasswordActivity::class.java).setup().recreate().get()
        idle()
        // Exactly one DialogFragment must exist, so recreating the activity must not stack a
        // second welcome dialog on the restored one.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is DialogFragment })
        val dialog = activity.supportFragmentManager.findFragmentByTag("welcome") as DialogFragment
        val view = dialog.requireView()

        // Refusing keeps isAgree false and leaves the dialog showing; the user cannot get past it
        // without agreeing.
        view.findViewById<View>(R.id.welcome_cancel).performClick()
        idle()
        assertEquals("请先同意用户协议和隐私声明", toast())
        assertFalse(SPStaticUtils.getBoolean("isAgree", false))
        assertTrue(dialog.dialog!!.isShowing)

        // The privacy link is checked only by the extras of the intent it starts: the title and
        // the webView_url.
        view.findViewById<View>(R.id.welcome_privacy_statement).performClick()
        val privacy = nextStarted()!!
        assertEquals("隐私声明", privacy.getStringExtra("title"))
        assertEquals("http://vault-docs.example/api/index/ys", privacy.getStringExtra("webView_url"))

        view.findViewById<View>(R.id.welcome_user_agreement).performClick()
        // The agreement link is followed into a real WebViewActivity. Its action-bar title and
        // loaded URL must come from the same extras.
        val page = launchNext() as AppCompatActivity
        assertTrue(page is WebViewActivity)
        assertEquals("用户协议", page.supportActionBar!!.title)
        assertEquals("http://vault-docs.example/api/index/xy",
            shadowOf(page.findViewById<WebView>(R.id.webview_activity_web)).lastLoadedUrl)
        page.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(page.isFinishing)

        // Agreeing stores isAgree and removes the "welcome" fragment, while the activity itself
        // stays open.
        view.findViewById<View>(R.id.welcome_sure).performClick()
        idle()
        assertTrue(SPStaticUtils.getBoolean("isAgree", false))
        assertNull(activity.supportFragmentManager.findFragmentByTag("welcome"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun settingPatternRefusesShortAndMismatchThenSavesTwiceTheSameAndOpensMain() {
        val activity = launch(SettingPasswordActivity::class.java)
        val lockerId = R.id.setting_password_patternLockerView
        val locker = activity.findViewById<View>(lockerId)
        val msg = activity.msg(R.id.setting_password_textMsg)

        // Three cells fall short of the four-cell minimum, so the message turns to the error
        // colour and the locker shows its error look.
        activity.draw(lockerId, 0, 1, 2)
        assertEquals("至少连接4个点，请重新绘制", msg.text.toString())
        assertEquals(color(R.color.error), msg.currentTextColor)
        assertTrue(errorShown(locker))
        idle(1)

        // Four cells pass as a first drawing. The screen asks for a second drawing without the
        // error look.
        activity.draw(lockerId, 0, 1, 2, 5)
        assertEquals("请再次绘制解锁图案", msg.text.toString())
        assertFalse(errorShown(locker))
        idle(1)
        // The second drawing differs in its last cell (4 instead of 5). The mismatch is refused,
        // nothing is saved, the screen stays open and no activity starts.
        activity.draw(lockerId, 0, 1, 2, 4)
        assertEquals("与上次绘制不一致，请重新设置", msg.text.toString())
        assertEquals(color(R.color.error), msg.currentTextColor)
        assertTrue(errorShown(locker))
        idle(1)
        assertEquals("", pattern)
        assertFalse(activity.isFinishing)
        assertNull(nextStarted())

        // Two equal drawings save the pattern as comma-joined cell indices, "3,4,5,8". The save,
        // the cleared isFirst flag and the start of Main (with an empty AllFolder extra) are read
        // only after idle(1).
        activity.draw(lockerId, 3, 4, 5, 8)
        idle(1)
        activity.draw(lockerId, 3, 4, 5, 8)
        assertEquals("解锁图案设置成功", msg.text.toString())
        idle(1)
        assertEquals("3,4,5,8", pattern)
        assertFalse(SPStaticUtils.getBoolean("isFirst", true))
        val main = nextStarted()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("", main.getStringExtra("AllFolder"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun setUpLaterOpensMainWithoutPatternAndFromSettingsNoSecondMain() {
        val later = launch(SettingPasswordActivity::class.java)
        // Set-up-later starts Main and finishes without a pattern, and it leaves isFirst true.
        later.findViewById<View>(R.id.setting_password_set_up_later).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(later.isFinishing)
        assertTrue(SPStaticUtils.getBoolean("isFirst", false))
        assertEquals("", pattern)

        // Settings open it with to_home=false when no pattern exists: it sets one and returns.
        val fromSettings = launch(SettingPasswordActivity::class.java,
            Intent(app, SettingPasswordActivity::class.java).putExtra("to_home", false))
        fromSettings.draw(R.id.setting_password_patternLockerView, 6, 7, 8, 5)
        idle(1)
        fromSettings.draw(R.id.setting_password_patternLockerView, 6, 7, 8, 5)
        idle(1)
        assertEquals("6,7,8,5", pattern)
        assertTrue(fromSettings.isFinishing)
        // With to_home false, saving the pattern only finishes the screen; no Main is started.
        assertNull(nextStarted())
    }

    @Test
    fun unlockWrongPatternStaysSavedOneOpensMain() {
        SPStaticUtils.put(PatternHelper.KEY_PATTERN, "0,4,8,7")
        val activity = launch(CheckPasswordActivity::class.java)
        val locker = activity.findViewById<View>(R.id.patternLockerView)
        val msg = activity.msg(R.id.textMsg)

        // Same first three cells as the saved "0,4,8,7" but a different last cell, so the whole
        // drawing is refused.
        activity.draw(R.id.patternLockerView, 0, 4, 8, 5)
        assertEquals("解锁图案错误，请重试", msg.text.toString())
        assertEquals(color(R.color.error), msg.currentTextColor)
        assertTrue(errorShown(locker))
        idle(1)
        assertFalse(activity.isFinishing)
        assertNull(nextStarted())

        // The right pattern starts Main and finishes the screen straight away, with no idle
        // needed.
        activity.draw(R.id.patternLockerView, 0, 4, 8, 7)
        assertFalse(errorShown(locker))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun changePatternNeedsOldPatternThenNewOneTwice() {
        SPStaticUtils.put(PatternHelper.KEY_PATTERN, "2,4,6,7")
        val activity = launch(ChangePasswordActivity::class.java)
        val locker = activity.findViewById<View>(R.id.patternLockerView)
        val msg = activity.msg(R.id.textMsg)

        // A wrong old pattern keeps the check stage: new drawings are checked, not saved.
        activity.draw(R.id.patternLockerView, 0, 1, 2, 5)
        assertEquals("解锁图案错误，请重试", msg.text.toString())
        assertEquals(color(R.color.error), msg.currentTextColor)
        assertTrue(errorShown(locker))
        idle(1)
        // A second wrong drawing is still compared with "2,4,6,7", so the saved value stays
        // unchanged.
        activity.draw(R.id.patternLockerView, 0, 1, 2, 5)
        idle(1)
        assertEquals("2,4,6,7", pattern)
        assertFalse(activity.isFinishing)

        // The correct old pattern shows in colorPrimaryDark. After idle(1) the screen prompts for
        // the new pattern.
        activity.draw(R.id.patternLockerView, 2, 4, 6, 7)
        assertFalse(errorShown(locker))
        assertEquals(color(R.color.colorPrimaryDark), msg.currentTextColor)
        idle(1)
        assertEquals("请绘制解锁图案", msg.text.toString())

        // The new pattern follows the setting rules: two equal drawings replace the saved value
        // and finish the screen.
        activity.draw(R.id.patternLockerView, 0, 1, 2, 5)
        assertEquals("请再次绘制解锁图案", msg.text.toString())
        idle(1)
        assertFalse(activity.isFinishing)
        activity.draw(R.id.patternLockerView, 0, 1, 2, 5)
        idle(1)
        assertEquals("0,1,2,5", pattern)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun patternHelperRules() {
        // Drives the helper directly, without a view. Its isOk, isFinish and message reflect the
        // latest call, and a finished setting writes to the same SPStaticUtils key the screens
        // read.
        val helper = PatternHelper()
        // A mismatch starts over: the third drawing is a new first one, not compared with the first.
        helper.validateForSetting(listOf(0, 1, 2, 3))
        helper.validateForSetting(listOf(0, 1, 2, 4))
        assertFalse(helper.isOk)
        // The third drawing is taken as a new first one, so it is accepted (isOk) but not
        // finished, and nothing is saved yet.
        helper.validateForSetting(listOf(0, 1, 2, 3))
        assertTrue(helper.isOk)
        assertFalse(helper.isFinish)
        assertEquals("", pattern)
        helper.validateForSetting(listOf(0, 1, 2, 3))
        assertTrue(helper.isFinish)
        assertEquals("0,1,2,3", pattern)
        // The order of the points counts; the saved pattern is what checking compares with.
        helper.validateForChecking(listOf(3, 2, 1, 0))
        assertFalse(helper.isOk)
        helper.validateForChecking(listOf(0, 1, 2, 3))
        assertTrue(helper.isOk)
        assertEquals("解锁图案正确", helper.message)
        // With no saved pattern nothing unlocks.
        SPStaticUtils.remove(PatternHelper.KEY_PATTERN)
        helper.validateForChecking(listOf(0, 1, 2, 3))
        assertFalse(helper.isOk)
    }
}
