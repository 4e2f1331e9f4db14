/*
 * Lets the user replace the unlock pattern on one PatternLockerView: the old pattern is checked
 * first, then a new one is drawn, with PatternHelper judging each attempt and supplying the prompt
 * text. Two flags steer the flow: isSettingState picks which PatternHelper check onComplete runs,
 * and checkPatternOk lets the next onClear switch from checking to setting. A user who forgot the
 * old pattern opens ForgetPasswordFragment from the menu, which calls getCode and getSureData back
 * through ForgetPasswordDialogCallBack to request and verify a code over Retrofit. A response with
 * code 1 sets both flags, so the next drawn pattern is taken as the new one without checking the
 * old.
 */
package com.le4.photovault.ui.password

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.le4.photovault.R
import com.le4.photovault.bean.RegisterRepository
import com.le4.photovault.net.RegisterPostService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ChangePasswordActivity : AppCompatActivity(), ForgetPasswordDialogCallBack {

    /**
     * Result of the last setting attempt; together with mPatternHelper.isFinish it decides whether
     * a clear closes the screen.
     */
    private var settingPatternOk = false
    /**
     * Becomes true after a correct old pattern or a verified code; once true, the next onClear
     * moves into setting state.
     */
    private var checkPatternOk = false
    private lateinit var logo: ImageView
    /**
     * False means onComplete checks the old pattern, true means it validates a new one; this class
     * never sets it back to false.
     */
    private var isSettingState = false
    lateinit var toolBar: Toolbar
    private lateinit var forgetPasswordFragment: ForgetPasswordFragment
    private lateinit var forgetPassword: MenuItem
    /**
     * Assigned in forgetPasswordDialog, so getCode and getSureData depend on the dialog having
     * been opened through that method.
     */
    private lateinit var token: String
    private lateinit var mobile: String
    /**
     * Assigned at the end of onCreate; every !! below relies on pattern and dialog callbacks
     * arriving only after that.
     */
    private var mPatternHelper: PatternHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        //标题栏设置
        toolBar = findViewById(R.id.change_password_toolbar)
        logo = findViewById(R.id.xiaoji_logo)
        //设置logo
        Glide.with(this)
            .load(R.mipmap.xiaoji)
            .transform(CircleCrop()).into(logo)
        setSupportActionBar(toolBar)
        val pattern = findViewById<PatternLockerView>(R.id.patternLockerView)
        // The hit colour marks a normal drawing, and the error colour is what updateStatus(true)
        // shows after a failed attempt.
        pattern.hitCellView = RippleLockerHitCellView().setHitColor(ContextCompat.getColor(this, R.color.colorPrimaryDark)).setErrorColor(ContextCompat.getColor(this, R.color.error))
        pattern.setOnPatternChangedListener(object : OnPatternChangeListener {
            override fun onStart(view: PatternLockerView) {
            }

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {
            }

            // The locker shows an error when the check or the setting step fails.
            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                if (!isSettingState) {
                    //校验原始密码
                    checkPatternOk = checkPatternOk(hitIndexList)
                    //更新密码状态
                    view.updateStatus(!checkPatternOk)
                } else {
                    settingPatternOk = settingPatternOk(hitIndexList)
                    view.updateStatus(!settingPatternOk)
                }
                updateMsg()
            }

            // Example: a correct old pattern sets checkPatternOk, so the first clear shows the set
            // prompt and sets isSettingState. Later clears close the activity once the new pattern
            // passed and PatternHelper reports isFinish.
            override fun onClear(view: PatternLockerView) {
                if (checkPatternOk) {
                    // The prompt is replaced only on that switch, so later clears leave
                    // PatternHelper's message from updateMsg on screen.
                    if (!isSettingState) {
                        findViewById<TextView>(R.id.textMsg).text = getString(R.string.set_unlock_pattern)
                    }
                    isSettingState = true
                    if (settingPatternOk && mPatternHelper!!.isFinish) {
                        finish()
                    }
                }
            }
        })
        findViewById<TextView>(R.id.textMsg).text = getString(R.string.draw_your_unlock_pattern)
        mPatternHelper = PatternHelper()
    }

    /**
     * The result is read from isOk after the validate call, so the call must run first for isOk to
     * reflect this attempt.
     */
    private fun checkPatternOk(hitIndexList: List<Int>): Boolean {
        mPatternHelper!!.validateForChecking(hitIndexList)
        return mPatternHelper!!.isOk
    }

    private fun settingPatternOk(hitIndexList: List<Int>): Boolean {
        mPatternHelper!!.validateForSetting(hitIndexList)
        return mPatternHelper!!.isOk
    }

    /**
     * Text and colour both follow the latest validation: the primary dark colour if isOk, the
     * error colour otherwise.
     */
    private fun updateMsg() {
        findViewById<TextView>(R.id.textMsg).text = mPatternHelper!!.message
        findViewById<TextView>(R.id.textMsg).setTextColor(
            if (mPatternHelper!!.isOk) ContextCompat.getColor(this, R.color.colorPrimaryDark
            ) else ContextCompat.getColor(this, R.color.error)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.check_password_item, menu)
        // The item is kept so a successful verification can hide it; a null menu throws here.
        forgetPassword = menu?.findItem(R.id.action_forget_password) ?: throw NullPointerException()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_forget_password -> {
                forgetPasswordDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * An empty stored token is taken as not registered. Otherwise the stored mobile goes to the
     * dialog under the "mobile" key, which the fragment reads.
     */
    private fun forgetPasswordDialog() {
        token = SPUtils.getInstance().getString("token")
        if (token.isNotEmpty()) {
            forgetPasswordFragment = ForgetPasswordFragment()
            val bundle = Bundle()
            mobile = SPUtils.getInstance().getString("mobile")
            bundle.putString("mobile", mobile)
            forgetPasswordFragment.arguments = bundle
            forgetPasswordFragment.show(supportFragmentManager, "forget_password")
        } else {
            ToastUtils.showShort("未注册，请先注册")
        }
    }

    /**
     * The countdown starts before the request is sent, so a failed send still locks the button for
     * 30 s, ticking every 1 s; the failure is toasted.
     */
    override fun getCode(button: Button) {
        //已注册时才开始计时
        if (token.isNotEmpty()) {
            CountTimer(this, button, 30000, 1000).start()
            sendCodePost(token)
        } else {
            ToastUtils.showShort("手机号为空或不正确")
        }
    }

    /**
     * A null or empty code is toasted and never sent.
     */
    override fun getSureData(data: String?) {
        if (!data.isNullOrEmpty()) {
            verifyPost(token,data)
        } else {
            ToastUtils.showShort("验证码为空")
        }
    }

    /**
     * A failed request is toasted. A delivered response shows its msg, which may be null.
     */
    private fun sendCodePost(token: String) {
        // The base URL comes from the "api_base_url" preference, falling back to a built-in
        // default, and a new Retrofit instance is built on each call.
        val retrofit = Retrofit.Builder().baseUrl(SPStaticUtils.getString("api_base_url", "https://vault-api.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(RegisterPostService::class.java)
        // The stored token goes out with the fixed value "resetpwd".
        val call = service.sendForgetPasswordCode(token, "resetpwd")

        call.enqueue(object : Callback<RegisterRepository> {
            override fun onResponse(
                call: Call<RegisterRepository>,
                response: Response<RegisterRepository>
            ) {
                Toast.makeText(applicationContext, response.body()?.msg, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onFailure(call: Call<RegisterRepository>, t: Throwable) {
                ToastUtils.showShort("网络请求失败")
            }
        })
    }

    private fun verifyPost(token: String, code: String) {
        val retrofit = Retrofit.Builder().baseUrl(SPStaticUtils.getString("api_base_url", "https://vault-api.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(RegisterPostService::class.java)
        val call = service.sendForgetPasswordVerify(token, code, "resetpwd")

        call.enqueue(object : Callback<RegisterRepository> {
            override fun onResponse(
                call: Call<RegisterRepository>,
                response: Response<RegisterRepository>
            ) {
                // Only a body with code 1 counts as success; a null body or any other code changes
                // nothing and only toasts msg.
                if (response.body()?.code == 1) {
                    forgetPasswordFragment.dismiss()
                    // The up button shown here leads to android.R.id.home in
                    // onOptionsItemSelected, which finishes the activity.
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    supportActionBar?.setDisplayShowHomeEnabled(true)
                    supportActionBar?.title = "重置密码"
                    // This uses the item kept by onCreateOptionsMenu, so the menu must have been
                    // created before a success arrives.
                    forgetPassword.isVisible = false
                    findViewById<TextView>(R.id.textMsg).text = getString(R.string.set_unlock_pattern)
                    // Since isSettingState is now already true, onClear will not overwrite the
                    // prompt set just above.
                    checkPatternOk = true
                    isSettingState = true
                }
                Toast.makeText(applicationContext, response.body()?.msg, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onFailure(call: Call<RegisterRepository>, t: Throwable) {
                ToastUtils.showShort("网络请求失败")
            }
        })
    }
}
