/*
 * Robolectric tests of the account screens against an ApiServer started before each test and
 * stopped after it. They cover SMS-code login, the splash-time refresh of account fields, the
 * forgotten-pattern reset, invite codes and account deletion. Each test starts with token, mobile,
 * invitecode, activecode and noads removed from SharedPreferences, and most first log in through
 * register. The checks read toasts, SPStaticUtils values, view states and the next started
 * activity.
 */
package com.le4.photovault

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import apiserver.ApiServer
import com.blankj.utilcode.util.SPStaticUtils
import com.github.ihsg.patternlocker.PatternLockerView
import com.le4.photovault.TestSupport.apiServer
import com.le4.photovault.TestSupport.app
import com.le4.photovault.TestSupport.idle
import com.le4.photovault.TestSupport.launch
import com.le4.photovault.TestSupport.toast
import com.le4.photovault.TestSupport.nextStarted
import com.le4.photovault.TestSupport.waitFor
import com.le4.photovault.ui.password.ChangePasswordActivity
import com.le4.photovault.ui.password.ForgetPasswordFragment
import com.le4.photovault.ui.password.RegisterActivity
import com.le4.photovault.ui.setting.DeleteAccountActivity
import com.le4.photovault.ui.setting.InviteCodeActivity
import com.le4.photovault.ui.setting.InviteFriendsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = apiServer()
        // These keys decide whether the app sees a logged-in account, so each test clears them
        // first. Other keys, such as gesture_pattern or isFirst, are left as they are.
        listOf("token", "mobile", "invitecode", "activecode", "noads").forEach { SPStaticUtils.remove(it) }
    }

    @After
    fun stop() = server.stop()

    /** Text of the latest toast, also of utilcode's ToastUtils, which sets it on the toast's view. */
    private fun <T : android.view.View> RegisterActivity.v(id: Int) = findViewById<T>(id)

    /** Logs in through RegisterActivity opened from settings; the app stores the account. */
    private fun register(mobile: String): RegisterActivity {
        // to_home false is the settings entry point: after login the activity only finishes, and
        // registerRefusesBadNumberEmptyOrWrongCodeAndFromSettingsReturns checks that no other
        // activity starts.
        val activity = launch(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java).putExtra("to_home", false))
        activity.v<EditText>(R.id.register_phone).setText(mobile)
        activity.v<Button>(R.id.register_get_code).performClick()
        // The code is read back from the server once the send request has reached it, rather than
        // being guessed.
        waitFor { server.smsCode(mobile) != null }
        activity.v<EditText>(R.id.register_input_code).setText(server.smsCode(mobile))
        activity.v<Button>(R.id.register_complete).performClick()
        // Finishing marks a successful login; a refused code would leave the activity open.
        waitFor { activity.isFinishing }
        return activity
    }

    @Test
    fun registerSendsCodeCountsDownAndLoginStoresAccount() {
        // Launched without the to_home extra, so a successful login is expected to start
        // MainActivity.
        val activity = launch(RegisterActivity::class.java)
        val getCode = activity.v<Button>(R.id.register_get_code)
        activity.v<EditText>(R.id.register_phone).setText("13800138000")
        getCode.performClick()
        idle()
        // Right after the click the button is disabled and shows the full 30 seconds; CountTimer
        // rounds (30000+999)/1000 to 30.
        assertFalse(getCode.isEnabled)
        assertEquals("30秒后重新获取", getCode.text.toString())
        waitFor { toast() == "发送成功" }
        // Runs past the 30-second countdown, so onFinish has restored the original text and
        // enabled the button again.
        idle(31)
        assertTrue(getCode.isEnabled)
        assertEquals("获取验证码", getCode.text.toString())

        activity.v<EditText>(R.id.register_input_code).setText(server.smsCode("13800138000"))
        activity.v<Button>(R.id.register_complete).performClick()
        // Login completes asynchronously; a non-empty token shows the response has been stored.
        waitFor { SPStaticUtils.getString("token").isNotEmpty() }
        assertEquals("登录成功", toast())
        assertEquals("13800138000", SPStaticUtils.getString("mobile"))
        assertTrue(SPStaticUtils.getString("invitecode").isNotEmpty())
        // The "none" default proves the key exists with an empty value rather than being absent.
        assertEquals("", SPStaticUtils.getString("activecode", "none"))
        // The -1 default likewise shows that noads was written as 0.
        assertEquals(0, SPStaticUtils.getInt("noads", -1))
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registerRefusesBadNumberEmptyOrWrongCodeAndFromSettingsReturns() {
        val activity = launch(RegisterActivity::class.java)
        // A seven-digit number is refused before any request, so the countdown never starts and
        // the button stays enabled.
        activity.v<EditText>(R.id.register_phone).setText("1380013")
        activity.v<Button>(R.id.register_get_code).performClick()
        assertEquals("手机号为空或不正确", toast())
        assertTrue(activity.v<Button>(R.id.register_get_code).isEnabled)

        activity.v<EditText>(R.id.register_phone).setText("13800138000")
        // A valid number with no code is refused locally with a combined message.
        activity.v<Button>(R.id.register_complete).performClick()
        assertEquals("手机号不正确或验证码为空", toast())

        // A wrong code reaches the server, whose refusal leaves no token and keeps the screen
        // open.
        activity.v<EditText>(R.id.register_input_code).setText("12")
        activity.v<Button>(R.id.register_complete).performClick()
        waitFor { toast() == "验证码不正确" }
        assertEquals("", SPStaticUtils.getString("token"))
        assertFalse(activity.isFinishing)

        // From settings, login finishes without starting another activity.
        register("13900139000")
        assertEquals("13900139000", SPStaticUtils.getString("mobile"))
        assertNull(nextStarted())
    }

    @Test
    fun initRequestWithTokenStoresAccountFields() {
        // After a login, the stored fields are overwritten with wrong values. SplashActivity, with
        // isFirst false and storage permission granted, must then write back the server's mobile,
        // invitecode, activecode and noads.
        register("13800138000")
        val code = SPStaticUtils.getString("invitecode")
        SPStaticUtils.put("isFirst", false)
        SPStaticUtils.put("mobile", "none")
        SPStaticUtils.put("invitecode", "none")
        SPStaticUtils.put("activecode", "none")
        SPStaticUtils.put("noads", 7)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        launch(SplashActivity::class.java)
        // mobile goes back from "none" only once the response has been applied, and the other
        // fields are checked after that.
        waitFor { SPStaticUtils.getString("mobile") == "13800138000" }
        assertEquals(code, SPStaticUtils.getString("invitecode"))
        assertEquals("", SPStaticUtils.getString("activecode"))
        assertEquals(0, SPStaticUtils.getInt("noads"))
    }

    /**
     * Opens the pattern screen and picks the forget-password menu item. The returned dialog is
     * null when the app does not show it, as happens with no account.
     */
    private fun openForgetPassword(): Pair<ChangePasswordActivity, ForgetPasswordFragment?> {
        val activity = launch(ChangePasswordActivity::class.java)
        idle()
        // The item is chosen by calling onOptionsItemSelected directly with the toolbar's menu
        // item.
        activity.onOptionsItemSelected(activity.toolBar.menu.findItem(R.id.action_forget_password))
        idle()
        return activity to activity.supportFragmentManager.findFragmentByTag("forget_password") as ForgetPasswordFragment?
    }

    @Test
    fun forgotPasswordRightCodeSwitchesToSettingNewPattern() {
        register("13800138000")
        // An existing pattern that the reset must replace.
        SPStaticUtils.put("gesture_pattern", "0,1,2,5")
        val (activity, dialog) = openForgetPassword()
        val view = dialog!!.requireView()
        assertEquals("13800138000", view.findViewById<TextView>(R.id.forget_password_number).text.toString())
        view.findViewById<Button>(R.id.forget_password_get_code).performClick()
        // Reset codes are looked up under "resetpwd", apart from login codes.
        waitFor { server.smsCode("13800138000", "resetpwd") != null }
        view.findViewById<EditText>(R.id.forget_password_input_code).setText(server.smsCode("13800138000", "resetpwd"))
        view.findViewById<TextView>(R.id.forget_password_sure).performClick()
        // A right code closes the dialog, and the screen switches from checking the old pattern to
        // setting a new one with a new title.
        waitFor { activity.supportFragmentManager.findFragmentByTag("forget_password") == null }
        assertEquals("请绘制解锁图案", activity.findViewById<TextView>(R.id.textMsg).text.toString())
        assertEquals("重置密码", activity.supportActionBar?.title)

        val pattern = activity.findViewById<PatternLockerView>(R.id.patternLockerView)
        // Setting needs the same four-cell pattern drawn twice. After the second drawing the saved
        // value is replaced and the screen finishes.
        repeat(2) { TestSupport.drawPattern(pattern, 6, 7, 8, 5); idle(1) }
        assertEquals("6,7,8,5", SPStaticUtils.getString("gesture_pattern"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forgotPasswordNeedsAccountAndRefusesEmptyOrWrongCode() {
        // Without a stored account the dialog is not shown, and a toast asks the user to register.
        assertNull(openForgetPassword().second)
        assertEquals("未注册，请先注册", toast())

        register("13800138000")
        val (activity, dialog) = openForgetPassword()
        val view = dialog!!.requireView()
        view.findViewById<Button>(R.id.forget_password_get_code).performClick()
        waitFor { server.smsCode("13800138000", "resetpwd") != null }
        view.findViewById<TextView>(R.id.forget_password_sure).performClick()
        // An empty code is refused locally, before any request is sent.
        assertEquals("验证码为空", toast())
        // Picks a four-digit code that is sure to differ from the real one.
        val wrong = if (server.smsCode("13800138000", "resetpwd") == "1000") "1001" else "1000"
        view.findViewById<EditText>(R.id.forget_password_input_code).setText(wrong)
        view.findViewById<TextView>(R.id.forget_password_sure).performClick()
        waitFor { toast() == "验证码不正确" }
        // After a wrong code the dialog stays open and the screen is still at its old-pattern
        // check.
        assertTrue(dialog.isAdded)
        assertEquals("请绘制原解锁图案", activity.findViewById<TextView>(R.id.textMsg).text.toString())
    }

    @Test
    fun inviteFriendsFetchesCodeCopiesItAndSharesToWeChat() {
        register("13800138000")
        val code = SPStaticUtils.getString("invitecode")
        // With the stored code removed, the screen must fetch it from the server, show it and
        // store the same value again.
        SPStaticUtils.remove("invitecode")
        val activity = launch(InviteFriendsActivity::class.java)
        waitFor { activity.inviteFriendsCode.text.toString() == code }
        assertEquals(code, SPStaticUtils.getString("invitecode"))

        activity.inviteFriendsCodeCopy.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("邀请码已复制", toast())

        // The share attempt is expected to end with the failure toast.
        activity.inviteWeChat.performClick()
        assertEquals("分享失败", toast())
    }

    @Test
    fun inviteCodeAcceptedIsStoredAndLocksTheField() {
        register("13800138000")
        // The first account's own code serves as the invite code for the second account, whose
        // login replaces the stored account.
        val inviterCode = SPStaticUtils.getString("invitecode")
        register("13900139000")
        val activity = launch(InviteCodeActivity::class.java)
        val input = activity.findViewById<EditText>(R.id.invite_code_input)
        input.setText(inviterCode)
        activity.findViewById<Button>(R.id.invite_code_post).performClick()
        waitFor { SPStaticUtils.getString("activecode") == inviterCode }
        assertEquals("激活成功", toast())
        // An accepted code locks the field. Reopening the screen shows the stored code, still
        // locked, along with a toast saying one was already entered.
        assertFalse(input.isFocusable)
        assertEquals(inviterCode, input.text.toString())
        val reopened = launch(InviteCodeActivity::class.java).findViewById<EditText>(R.id.invite_code_input)
        assertEquals("您已填写过邀请码", toast())
        assertFalse(reopened.isFocusable)
        assertEquals(inviterCode, reopened.text.toString())
    }

    @Test
    fun inviteCodeRefusesEmptyAndUnknownCodes() {
        register("13800138000")
        val activity = launch(InviteCodeActivity::class.java)
        val input = activity.findViewById<EditText>(R.id.invite_code_input)
        // Posting with an empty field is refused locally.
        activity.findViewById<Button>(R.id.invite_code_post).performClick()
        assertEquals("邀请码为空", toast())
        input.setText("NOSUCH")
        activity.findViewById<Button>(R.id.invite_code_post).performClick()
        // An unknown code is refused by the server; nothing is stored and the field stays
        // editable.
        waitFor { toast() == "邀请码无效" }
        assertEquals("", SPStaticUtils.getString("activecode"))
        assertTrue(input.isFocusable)
    }

    @Test
    fun deleteAccountClearsKeysOnlyWithTheBoxTicked() {
        // The account keys are set directly rather than through a login.
        mapOf("token" to "t", "invitecode" to "I", "activecode" to "A", "mobile" to "13800138000").forEach { (k, v) -> SPStaticUtils.put(k, v) }
        val activity = launch(DeleteAccountActivity::class.java)
        assertEquals("您将注销的账号：13800138000", activity.findViewById<TextView>(R.id.delete_account_number).text.toString())
        // Without the agree box ticked, nothing is cleared and the screen stays open.
        activity.findViewById<Button>(R.id.delete_account_ok).performClick()
        assertEquals("请先阅读删除须知并勾选", toast())
        assertEquals("t", SPStaticUtils.getString("token"))
        assertFalse(activity.isFinishing)

        activity.findViewById<CheckBox>(R.id.delete_account_agree).isChecked = true
        activity.findViewById<Button>(R.id.delete_account_ok).performClick()
        // Deletion removes token, invitecode and activecode but keeps mobile.
        listOf("token", "invitecode", "activecode").forEach { assertFalse(SPStaticUtils.contains(it)) }
        assertEquals("13800138000", SPStaticUtils.getString("mobile"))
        assertTrue(activity.isFinishing)
        assertEquals("账号已删除", toast())
    }
}
