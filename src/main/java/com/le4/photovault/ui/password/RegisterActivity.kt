/*
 * Signs a user in with a phone number and a verification code. The phone field is checked first;
 * then a code request is posted and a CountTimer is started on the get-code button. The number and
 * code are then posted to a login endpoint. When the server answers with code 1, the returned
 * values are saved to shared preferences and the screen closes. The toHome flag, read from the
 * launching intent, decides whether closing also opens MainActivity. Each network call builds its
 * own Retrofit client and reports its outcome through toasts in its callbacks.
 */
package com.le4.photovault.ui.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.le4.photovault.MainActivity
import com.le4.photovault.R
import com.le4.photovault.bean.LoginRepository
import com.le4.photovault.bean.RegisterRepository
import com.le4.photovault.net.LoginPostService
import com.le4.photovault.net.RegisterPostService
import com.le4.photovault.ui.webview.WebViewActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RegisterActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var registerBreak: TextView
    private lateinit var registerInputPhone: EditText
    private lateinit var registerInputCode: EditText
    private lateinit var registerGetCode: Button
    private lateinit var registerComplete: Button
    private lateinit var privacyStatement: TextView
    private lateinit var userAgreement: TextView
    /**
     * Starts as true and is overwritten in onCreate from the "to_home" extra, which also falls
     * back to true when the extra is absent.
     */
    private var toHome: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        registerBreak = findViewById(R.id.register_break)
        registerInputPhone = findViewById(R.id.register_phone)
        registerInputCode = findViewById(R.id.register_input_code)
        registerGetCode = findViewById(R.id.register_get_code)
        registerComplete = findViewById(R.id.register_complete)
        privacyStatement = findViewById(R.id.register_privacy_statement)
        userAgreement = findViewById(R.id.register_user_agreement)
        privacyStatement.setOnClickListener(this)
        userAgreement.setOnClickListener(this)
        registerBreak.setOnClickListener(this)
        registerGetCode.setOnClickListener(this)
        registerComplete.setOnClickListener(this)

        // Read once at creation; the click handlers only consult it later, through
        // startActivity().
        toHome = intent.getBooleanExtra("to_home", true)
    }

    /**
     * A null view or an id not listed here falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // The break control leaves the screen by the same route as a successful login.
            R.id.register_break -> {
                startActivity()
            }
            R.id.register_get_code -> {
                getCode()
            }
            R.id.register_complete -> {
                login()
            }
            R.id.register_privacy_statement -> {
                startActivityIntent(this, WebViewActivity::class.java) {
                    it.putExtra("title", getString(R.string.privacy_statement))
                    it.putExtra("webView_url", "http://api.example/api/index/ys")
                }
            }
            R.id.register_user_agreement -> {
                startActivityIntent(this, WebViewActivity::class.java) {
                    it.putExtra("title", getString(R.string.user_agreement))
                    it.putExtra("webView_url", "http://api.example/api/index/xy")
                }
            }
        }
    }

    /**
     * With toHome set, MainActivity is launched with an empty "AllFolder" extra before finishing;
     * otherwise the activity only finishes, returning to whatever started it.
     */
    private fun startActivity() = if (toHome) {
        startActivity(Intent(this, MainActivity::class.java).putExtra("AllFolder", ""))
        finish()
    } else {
        finish()
    }

    /**
     * Generic launch helper: a null context skips the launch silently, and the action lambda lets
     * callers add extras before startActivity is called.
     */
    private fun <T> startActivityIntent(context: Context?, clazz: Class<T>, action: (Intent) -> Unit) {
        if (context == null) {
            return
        }
        val intent = Intent(context, clazz)
        action.invoke(intent)
        context.startActivity(intent)
    }

    /**
     * Only numbers accepted by RegexUtils.isMobileExact go on. The CountTimer gets 30 * 1000 =
     * 30000 ms and a 1000 ms step, and it is started before the request is sent, so it runs
     * whatever the network outcome.
     */
    private fun getCode() {
        val phoneText = registerInputPhone.text
        if (RegexUtils.isMobileExact(phoneText)) {
            CountTimer(this, registerGetCode, 30 * 1000, 1000).start()
            sendCodePost(phoneText.toString())
        } else {
            ToastUtils.showShort("手机号为空或不正确")
        }
    }

    /**
     * The base URL comes from the "api_base_url" preference key, with a built-in default when the
     * key is unset.
     */
    private fun sendCodePost(phoneNumber: String) {
        val retrofit = Retrofit.Builder()
                .baseUrl(SPStaticUtils.getString("api_base_url", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        retrofit.create(RegisterPostService::class.java)
                .sendPosts(phoneNumber)
                .enqueue(object : Callback<RegisterRepository> {
                    // Any HTTP response lands here, including error statuses; only the body's msg
                    // is shown, and nothing else is acted on.
                    override fun onResponse(
                            call: Call<RegisterRepository>,
                            response: Response<RegisterRepository>
                    ) {
                        Toast.makeText(applicationContext, response.body()?.msg, Toast.LENGTH_SHORT)
                                .show()
                    }

                    // Reached for transport failures such as no connection, not for server-side
                    // errors.
                    override fun onFailure(call: Call<RegisterRepository>, t: Throwable) {
                        ToastUtils.showShort("网络请求失败")
                    }
                })
    }

    /**
     * The code field only has to be non-empty; its length and content are not checked here.
     */
    private fun login() {
        val phoneNumber = registerInputPhone.text.toString()
        val code = registerInputCode.text.toString()
        if (RegexUtils.isMobileExact(phoneNumber) && code.isNotEmpty()) {
            loginPost(phoneNumber, code)
        } else {
            Toast.makeText(applicationContext, "手机号不正确或验证码为空", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loginPost(phoneNumber: String, code: String) {
        val retrofit = Retrofit.Builder()
                .baseUrl(SPStaticUtils.getString("api_base_url", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        retrofit.create(LoginPostService::class.java)
                .sendPosts(phoneNumber, code)
                .enqueue(object : Callback<LoginRepository> {
                    override fun onResponse(
                            call: Call<LoginRepository>,
                            response: Response<LoginRepository>
                    ) {
                        Toast.makeText(applicationContext, response.body()?.msg, Toast.LENGTH_SHORT)
                                .show()
                        // Only a body code of exactly 1 counts as success; any other value leaves
                        // just the toast and keeps the user on this screen.
                        if (response.body()?.code == 1) {
                            // The token, mobile, invitecode, activecode and noads values are all
                            // stored before startActivity() runs, so the next screen can read them
                            // from preferences.
                            SPStaticUtils.put("token", response.body()?.data?.token)
                            SPStaticUtils.put("mobile", response.body()!!.data.mobile)
                            SPUtils.getInstance()
                                    .put("invitecode", response.body()!!.data.invitecode)
                            SPUtils.getInstance()
                                    .put("activecode", response.body()!!.data.activecode)
                            SPUtils.getInstance().put("noads", response.body()!!.data.noads)
                            startActivity()
                        }
                    }

                    override fun onFailure(call: Call<LoginRepository>, t: Throwable) {
                        ToastUtils.showShort("网络请求失败")
                    }
                })
    }
}
