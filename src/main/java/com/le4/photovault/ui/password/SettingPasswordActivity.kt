/*
 * Runs the first-launch screen where the user draws an unlock pattern or skips it. Until the
 * "isAgree" preference is true it shows WelcomeDialogFragment and handles its four button
 * callbacks, and agreeing stores that flag and dismisses the dialog. Each completed pattern goes
 * to PatternHelper, whose isOk and message drive the locker status and the text under it. When the
 * locker clears after the helper reports isFinish, or the user taps set up later, startAction
 * leaves the screen.
 */
package com.le4.photovault.ui.password

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.le4.photovault.MainActivity
import com.le4.photovault.R
import com.le4.photovault.ui.webview.WebViewActivity

class SettingPasswordActivity : AppCompatActivity(), WelcomeDialogCallBack, View.OnClickListener {
    /**
     * Nullable, but assigned at the end of onCreate, before any touch can reach the pattern
     * listener that dereferences it with !!.
     */
    private var patternHelper: PatternHelper? = null
    private lateinit var setUpLater: TextView
    private lateinit var logo: ImageView
    /**
     * Initialized only when the agreement flag is unset; the sure callback that dismisses it can
     * only come from this dialog, so it is set by then.
     */
    private lateinit var welcomeDialogFragment: WelcomeDialogFragment
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_password)
        setUpLater = findViewById(R.id.setting_password_set_up_later)
        logo = findViewById(R.id.xiaoji_logo)
        Glide.with(this@SettingPasswordActivity).load(R.mipmap.xiaoji)
            .transform(CircleCrop()).into(logo)
        setUpLater.setOnClickListener(this@SettingPasswordActivity)
        // The default is false, so on a fresh install the dialog appears until getWelcomeSureData
        // stores true.
        if (!SPStaticUtils.getBoolean("isAgree", false)) {
            // After a rotation the restored dialog is kept instead of showing a second one.
            welcomeDialogFragment = supportFragmentManager.findFragmentByTag("welcome") as WelcomeDialogFragment?
                ?: WelcomeDialogFragment()
            if (!welcomeDialogFragment.isAdded) welcomeDialogFragment.show(supportFragmentManager, "welcome")
        }
        //初始化密码控件
        val patternLockerView =
            findViewById<PatternLockerView>(R.id.setting_password_patternLockerView)
        // Hit and error colors come from the same resources updateMsg uses for the message text.
        patternLockerView.hitCellView = RippleLockerHitCellView().setHitColor(ContextCompat.getColor(this, R.color.colorAccent)).setErrorColor(ContextCompat.getColor(this, R.color.error))
        patternLockerView.setOnPatternChangedListener(object :
            OnPatternChangeListener {
            override fun onStart(view: PatternLockerView) {}
            override fun onChange(
                view: PatternLockerView,
                hitIndexList: List<Int>
            ) {
            }

            override fun onComplete(
                view: PatternLockerView,
                hitIndexList: List<Int>
            ) {
                // updateStatus gets an error flag, so a rejected pattern is shown as an error and
                // an accepted one normally; updateMsg then reads the same validation result.
                view.updateStatus(!settingPatternOk(hitIndexList))
                updateMsg()
            }

            override fun onClear(view: PatternLockerView) {
                // Leaving waits for the clear event instead of happening in onComplete, so the
                // final message is set before the screen may close.
                finishIfNeeded()
            }
        })
        val textMsg = findViewById<TextView>(R.id.setting_password_textMsg)
        textMsg.text = getString(R.string.set_unlock_pattern)
        patternHelper = PatternHelper()
    }

    /**
     * validateForSetting updates the helper's state in place; the result is its isOk read
     * afterward.
     */
    private fun settingPatternOk(hitIndexList: List<Int>): Boolean {
        patternHelper!!.validateForSetting(hitIndexList)
        return patternHelper!!.isOk
    }

    /**
     * Looks the TextView up again on each call and colors the helper's message accent when isOk,
     * error otherwise.
     */
    private fun updateMsg() {
        val textMsg = findViewById<TextView>(R.id.setting_password_textMsg)
        textMsg.text = patternHelper!!.message
        textMsg.setTextColor(
            if (patternHelper!!.isOk
            ) ContextCompat.getColor(this, R.color.colorAccent) else ContextCompat.getColor(
                this,
                R.color.error
            )
        )
    }

    private fun finishIfNeeded() {
        // Only when the helper reports isFinish is setup counted as done; otherwise a clear just
        // lets the user draw again.
        if (patternHelper!!.isFinish) {
            startAction(true, "setting_password_ok", "")
        }
    }

    /**
     * @param passwordState，true：设置密码 false ：跳过。如果是true,把首次安装app的标志变量设置为false

     * @param putKey，1、setting_password_ok 表示设置密码成功
     *                2、break_setting_password 表示跳过设置密码
     * @param putValue，默认为空
     *
     */
    private fun startAction(passwordState: Boolean, putKey: String, putValue: String) {
        // Only a set password writes isFirst as false; skipping leaves that preference untouched.
        if (passwordState) {
            SPStaticUtils.put("isFirst", false)
        }
        // Opened from settings with to_home=false, it returns there instead of opening MainActivity.
        if (intent.getBooleanExtra("to_home", true)) {
            startActivityIntent(
                this@SettingPasswordActivity,
                MainActivity::class.java
            ) {
                it.putExtra("AllFolder", "")
            }
        }
        // finish runs whether or not MainActivity was started.
        finish()
    }

    /**
     * Builds an explicit Intent for clazz, lets action add extras before the launch, and does
     * nothing for a null context.
     */
    private fun <T> startActivityIntent(context: Context?, clazz: Class<T>, action: (Intent) -> Unit) {
        if (context == null) return
        val intent= Intent(context, clazz)
        action.invoke(intent)
        context.startActivity(intent)
    }

    /**
     * WelcomeDialogFragment回调 getWelcomeCancelData

     */
    override fun getWelcomeCancelData(data: String?) {
        // Declining only shows a toast; the dialog stays open and isAgree stays false, so it
        // reappears on the next launch.
        ToastUtils.showShort(getString(R.string.get_agree_dialog))
    }

    /**
     * WelcomeDialogFragment回调 getWelcomeSureData

     */
    override fun getWelcomeSureData(data: String?) {
        // Agreement is stored before dismissing, so a later onCreate skips the dialog.
        SPStaticUtils.put("isAgree", true)
        welcomeDialogFragment.dismiss()
    }

    /**
     * WelcomeDialogFragment回调 getUserAgreementData

     */
    override fun getUserAgreementData(data: String?) {
        // Both document callbacks open WebViewActivity with a title and a fixed page address,
        // leaving the dialog in place beneath it.
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("title", getString(R.string.user_agreement))
        intent.putExtra("webView_url", "http://vault-docs.example/api/index/xy")
        startActivity(intent)
    }

    /**
     * WelcomeDialogFragment回调 getPrivacyStatementData

     */
    override fun getPrivacyStatementData(data: String?) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("title", getString(R.string.privacy_statement))
        intent.putExtra("webView_url", "http://vault-docs.example/api/index/ys")
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        // Only the set-up-later view is registered with this listener; skipping passes false, so
        // isFirst is not changed.
        when(v?.id) {
            R.id.setting_password_set_up_later ->
                startAction(passwordState = false, putKey = "break_setting_password", putValue = "")
        }
    }
}
