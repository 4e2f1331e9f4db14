/*
 * Shows a launch screen that either goes straight on or first shows a splash ad from the openadsdk
 * library, then opens the password setup or password check screen. At the same time it posts the
 * stored token to an init endpoint and saves the returned fields into shared preferences. The
 * "noads" value saved there only takes effect on the next launch, when onCreate reads it to decide
 * whether to load the ad. Ad errors, timeouts, skips, time-overs and a return after onStop all
 * lead to goToMainActivity, which starts the next screen and finishes this one.
 */
package com.le4.photovault

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.le4.photovault.bean.InitDataRepository
import com.le4.photovault.net.InitDataService
import com.le4.photovault.ui.password.CheckPasswordActivity
import com.le4.photovault.ui.password.SettingPasswordActivity
import com.le4.photovault.util.TTAdManagerHolder
import com.le4.photovault.util.UIUtils

import kotlin.properties.Delegates

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SplashActivity : AppCompatActivity() {

    /**
     * Stays null when ads are off; onCreate creates it before loadSplashAd uses it.
     */
    private var mTTAdNative: TTAdNative? = null

    var mSplashContainer: FrameLayout? = null

    /**
     * Set in onStop and read in onResume, so coming back to this screen moves on instead of
     * showing the ad again.
     */
    private var mForceGoMain: Boolean = false

    private var mIsExpress = false

    /**
     * Read again from preferences in goToMainActivity; true selects the password setup screen.
     */
    private var isFirst = true

    /**
     * Passed to loadSplashAd as the load timeout; when it runs out, onTimeout moves on to the next
     * screen.
     */
    private val AD_TIME_OUT = 2000
    /**
     * Default ad slot id, replaced by the "splash_rit" extra when that extra is non-empty.
     */
    private var mCodeId = "YOUR_SPLASH_CODE_ID"

    /**
     * With the notNull delegate, reading this before onCreate assigns it throws
     * IllegalStateException.
     */
    private var noAds by Delegates.notNull<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mSplashContainer = findViewById(R.id.splash_container)
        //穿山甲相关入口
        noAds = SPStaticUtils.getInt("noads", 0)
        // Only a stored 1, written by an earlier init response, skips the ad; any other value,
        // including the default 0, loads it. initNetData runs in both branches.
        if (noAds==1){
            goToMainActivity()
        }else{
            mTTAdNative = TTAdManagerHolder.get().createAdNative(this)
            getExtraInfo()
            loadSplashAd()
        }
        //获取个人信息
        initNetData()

    }

    /**
     * Builds the intent, lets the caller add extras, then starts it; a null receiver returns
     * without starting anything.
     */
    private fun <T> Context?.startActivityIntent(clazz: Class<T>,
                                                 action: (Intent) -> Unit
    ) {
        if (this == null) {
            return
        }
        val intent = Intent(this, clazz)
        action(intent)
        startActivity(intent)
    }

    fun goToMainActivity() {
        // Several callbacks can reach this method (error, timeout, skip, time over, resume after
        // stop); only the first one moves on.
        if (isFinishing) return
        // Defaults to true when nothing is stored, so a fresh install goes to
        // SettingPasswordActivity; only a stored false leads to CheckPasswordActivity.
        isFirst = SPStaticUtils.getBoolean("isFirst",true)
        if (isFirst) {
            this.startActivityIntent(SettingPasswordActivity::class.java){
                it.putExtra("AllFolder", "")

            }
        }else{
            this.startActivityIntent(CheckPasswordActivity::class.java){
                it.putExtra("AllFolder", "")

            }
        }
        // Removes any ad view before finishing; the container was found in onCreate.
        mSplashContainer!!.removeAllViews()
        finish()
    }

    /**
     * 读取启动参数中的广告位id和是否为个性化模板广告
     */
    private fun getExtraInfo() {
        if (intent == null) {
            return
        }

        val codeId = intent.getStringExtra("splash_rit")

        // isEmpty is true for both null and "", so a missing extra keeps the default slot id.
        if (!TextUtils.isEmpty(codeId)) {
            mCodeId = codeId
        }

        // Decides which AdSlot shape loadSplashAd builds.
        mIsExpress = intent.getBooleanExtra("is_express", false)
    }

    /**
     * 加载开屏广告
     */
    private fun loadSplashAd() {
        val adSlot: AdSlot
        // Both shapes request 1080x1920 images; the template shape also passes an expected view
        // size from the screen width in dp and UIUtils.getHeight.
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高，单位dp,请传入实际需要的大小，
            val width = UIUtils.getScreenWidthDp(this)
            val height = UIUtils.getHeight(this)
            adSlot = AdSlot.Builder()
                .setCodeId(mCodeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(width.toFloat(), height.toFloat())
                .build()
        } else {
            adSlot = AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build()
        }

        //设置广告事件监听
        mTTAdNative?.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                goToMainActivity()
            }

            override fun onTimeout() {
                goToMainActivity()
            }

            override fun onSplashAdLoad(ad: TTSplashAd) {
                //获取SplashView
                val view = ad.splashView
                //判断当前activity是否已经结束
                if (view != null && mSplashContainer != null && !this@SplashActivity.isFinishing) {
                    mSplashContainer!!.removeAllViews()
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer!!.addView(view)
                } else {
                    goToMainActivity()
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {

                    override fun onAdClicked(view: View, type: Int) {
                    }

                    override fun onAdShow(view: View, type: Int) {
                    }

                    // Skip and time-over both leave the screen; click and show do nothing here.
                    override fun onAdSkip() {
                        LogUtils.d(1111111111)
                        goToMainActivity()
                    }

                    override fun onAdTimeOver() {
                        goToMainActivity()
                    }
                })
                //下载类广告
                if (ad.interactionType == 4) {
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        var hasShow = false

                        override fun onIdle() {
                        }

                        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            if (!hasShow) {
                                hasShow = true
                            }
                        }

                        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                        }

                        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                        }

                        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                        }

                        override fun onInstalled(fileName: String, appName: String) {
                        }
                    })
                }
            }
        }, AD_TIME_OUT)
    }

    override fun onResume() {
        // Checked before super.onResume so a return after onStop moves on immediately; the
        // isFinishing guard stops a second start if the activity is already finishing.
        if (mForceGoMain) {
            goToMainActivity()
        }
        super.onResume()
    }

    /**
     * 离开页面后再回来时直接进入下一页
     */
    override fun onStop() {
        super.onStop()
        // onStop also runs after finish(); goToMainActivity's isFinishing check makes that
        // harmless.
        mForceGoMain = true
    }

    /**
     *   信息获取接口
     */
    private fun initNetData() {
        // An empty token still sends the request; onResponse then stores only the version fields.
        val token = SPStaticUtils.getString("token")
        initNetDataPost(token)
    }
    /**
     *   发送初始化请求并保存返回的数据
     */
    private fun initNetDataPost(token: String) {
        // A new Retrofit instance is built on each call; the base URL comes from the
        // "api_base_url" preference, and Gson parses the body into InitDataRepository.
        val service = Retrofit.Builder()
            .baseUrl(SPStaticUtils.getString("api_base_url", "https://photovault-api.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(InitDataService::class.java)
        // enqueue returns at once and the callback arrives later, possibly after this activity has
        // finished; it only writes preferences and never touches views.
        service.sendPosts(token).enqueue(object : Callback<InitDataRepository?> {
            override fun onResponse(call: Call<InitDataRepository?>,
                                    response: Response<InitDataRepository?>) {
                // Retrofit gives a null body for non-2xx responses, so those are ignored just like
                // failures.
                val bean: InitDataRepository? = response.body()
                if (bean != null) {
                    // Example: code 1 with token "" stores only versionName, versionCode, apkFile
                    // and contxt; with a non-empty token it also stores invitecode, activecode,
                    // noads and mobile.
                    if (bean.code == 1){
                        if (token.isNotEmpty()){
                            SPStaticUtils.put("invitecode",bean.data.invitecode)
                            SPStaticUtils.put("activecode",bean.data.activecode)
                            SPStaticUtils.put("noads",bean.data.noads)
                            SPStaticUtils.put("mobile",bean.data.mobile)

                        }

                        SPStaticUtils.put("versionName",bean.data.versionname)
                        SPStaticUtils.put("versionCode",bean.data.versioncode)
                        SPStaticUtils.put("apkFile",bean.data.apkfile)
                        SPStaticUtils.put("contxt",bean.data.contxt)
                    }
                }
            }

            // A failed request leaves every stored preference unchanged, so values from the last
            // successful response, such as noads, stay in effect.
            override fun onFailure(call: Call<InitDataRepository?>,
                                   t: Throwable) {
            }
        }
        )
    }
}
