/*
 * Shows the user's invite code and lets them copy it or share it as a web page link through
 * WeChat. On creation the code is read from the shared-preferences cache. Only when that is empty
 * and a login token is cached does it fetch the code from the server, which also refills the
 * cache. The activity is both the click listener for all four buttons and the listener for share
 * results, which it reports as toasts.
 */
package com.le4.photovault.ui.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.kongqw.wechathelper.WeChatHelper
import com.kongqw.wechathelper.enums.Scene
import com.kongqw.wechathelper.listener.OnWeChatShareListener
import com.le4.photovault.R
import com.le4.photovault.bean.InitDataRepository
import com.le4.photovault.net.InitDataService
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class InviteFriendsActivity : AppCompatActivity(),View.OnClickListener ,OnWeChatShareListener{


    lateinit var toolBar:Toolbar

    lateinit var inviteFriendsCode:TextView
    lateinit var inviteFriendsCodeCopy:TextView

    lateinit var inviteWeChat:LinearLayout
    lateinit var inviteMoments:LinearLayout
    lateinit var inviteQQ:LinearLayout

    /**
     * Holds the code used by every copy and share action. It is set in onCreate from the cache and
     * replaced when the server answers with code 1.
     */
    lateinit var inviteCode :String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friends)
        toolBar=findViewById(R.id.invite_friends_toolbar)

        inviteFriendsCode=findViewById(R.id.invite_friends_code)
        inviteFriendsCodeCopy=findViewById(R.id.invite_friends_copy)
        inviteFriendsCodeCopy.setOnClickListener(this)

        inviteWeChat=findViewById(R.id.invite_friends_wechat)
        inviteWeChat.setOnClickListener(this)

        inviteMoments=findViewById(R.id.invite_friends_moments)
        inviteMoments.setOnClickListener(this)

        inviteQQ=findViewById(R.id.invite_friends_qq)
        inviteQQ.setOnClickListener(this)

        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.invite_friends)

        // Blankj SPUtils returns an empty string for a missing key, so a user with no cached code
        // falls through to the token check below.
        inviteCode= SPUtils.getInstance().getString("invitecode");
        val token=SPStaticUtils.getString("token")

        // A cached code wins, so once a server call has stored one, later openings of this screen
        // make no request. With neither a code nor a token, the code view keeps its layout text.
        if (inviteCode.isNotEmpty()) {
            inviteFriendsCode.text= inviteCode
        } else if(!token.isNullOrEmpty()){
            initNetData()
        }

    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and simply closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId==android.R.id.home){
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the token again instead of taking it from onCreate, and posts only when it is
     * non-empty.
     */
    private fun initNetData(){
        val token=SPStaticUtils.getString("token")
        if (!token.isNullOrEmpty()) {
            initNetDataPost(token);
        }
    }

    // Loads the user's codes from the server, caches them and shows the invite code
    private fun initNetDataPost(token:String){
        // The base URL comes from preferences under api_base_url, falling back to a built-in
        // default. Retrofit requires it to end with a slash.
        val retrofit = Retrofit.Builder()
                .baseUrl(SPStaticUtils.getString("api_base_url", "https://photovault.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val initDataService = retrofit.create(InitDataService::class.java)
        val initDataPosts = initDataService.sendPosts(token)
        // enqueue runs the request in the background, and on Android Retrofit delivers these
        // callbacks on the main thread, which lets them update views directly.
        initDataPosts.enqueue(object : Callback<InitDataRepository> {
            override fun onResponse(call: Call<InitDataRepository>, response: Response<InitDataRepository>) {
                // The server's msg is toasted for every response that reaches here, whatever its
                // code.
                Toast.makeText(applicationContext,response.body()?.msg, Toast.LENGTH_SHORT).show()
                if (response.body() != null) {
                    // Only code 1 counts as success; any other code leaves both the cache and the
                    // view untouched.
                    when (response.body()!!.code) {
                        1 -> {
                            // Caching invitecode means the next onCreate takes the cached branch.
                            // activecode and noads are stored alongside it but are not read in
                            // this class.
                            SPUtils.getInstance().put("invitecode",response.body()!!.data.invitecode)
                            SPUtils.getInstance().put("activecode",response.body()!!.data.activecode)
                            SPUtils.getInstance().put("noads",response.body()!!.data.noads)

                            inviteCode= response.body()!!.data.invitecode
                            inviteFriendsCode.text=inviteCode

                        }
                        else -> { }
                    }
                }
            }

            // A network failure is toasted; the code field keeps whatever it showed before.
            override fun onFailure(call: Call<InitDataRepository>, t: Throwable) {
                Toast.makeText(applicationContext, "网络请求失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Each button passes the current inviteCode, so a share made after a successful fetch uses the
     * fetched code.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.invite_friends_copy-> codeCopy(inviteCode)
            R.id.invite_friends_wechat->inviteWeChat(inviteCode)
            R.id.invite_friends_moments->inviteMoments(inviteCode)
            R.id.invite_friends_qq->inviteFavorite(inviteCode)
        }
    }

    private fun codeCopy(code:String){
        val clipboardManager=getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData =ClipData.newPlainText("Label",code)
        clipboardManager.setPrimaryClip(clipData)
        ToastUtils.showShort(getString(R.string.invite_code_copy))
    }

    /**
     * Shares a web page to a WeChat chat (Scene.Session). The page link carries the code as a
     * query parameter, and the image is decoded from R.mipmap.xiaoji. Results come back through
     * the OnWeChatShareListener methods below.
     */
    private fun inviteWeChat(code:String){
        val bmp = BitmapFactory.decodeResource(this.resources, R.mipmap.xiaoji)
        val instance = WeChatHelper.getInstance(applicationContext)
        instance.shareWebPage(bmp,
            Scene.Session,"http://photovault.example/api/index/share?code=$code","小鸡相册","邀请码[${code}]邀请好友，应用内免广告体验更好，快去邀请好友吧",this)
    }

    /**
     * Sends the same page, title and description as inviteWeChat, but to the WeChat Timeline
     * scene.
     */
    private fun inviteMoments(code:String){
        val bmp = BitmapFactory.decodeResource(this.resources, R.mipmap.xiaoji)
        val instance = WeChatHelper.getInstance(applicationContext)
        instance.shareWebPage(bmp,
            Scene.Timeline,"http://photovault.example/api/index/share?code=$code","小鸡相册","邀请码[${code}]邀请好友，应用内免广告体验更好，快去邀请好友吧",this)
    }

    /**
     * Although it is wired to the invite_friends_qq view, it shares through WeChat with
     * Scene.Favorite.
     */
    fun inviteFavorite(code:String){
        val bmp = BitmapFactory.decodeResource(this.resources, R.mipmap.xiaoji)
        val instance = WeChatHelper.getInstance(applicationContext)
        instance.shareWebPage(bmp,
            Scene.Favorite,"http://photovault.example/api/index/share?code=$code","小鸡相册","邀请码[${code}]邀请好友，应用内免广告体验更好，快去邀请好友吧",this)
    }

    /**
     * Nothing is shown when a share starts; only the outcome callbacks below show a toast.
     */
    override fun onWeChatShareStart() {

    }

    /**
     * Each outcome callback ignores resp and shows a fixed toast for its kind of result.
     */
    override fun onWeChatShareCancel(resp: SendMessageToWX.Resp?) {
        Toast.makeText(applicationContext, "取消分享", Toast.LENGTH_SHORT).show()
    }

    override fun onWeChatShareAuthDenied(resp: SendMessageToWX.Resp?) {
        Toast.makeText(applicationContext, "授权拒绝", Toast.LENGTH_SHORT).show()
    }

    override fun onWeChatShareError(resp: SendMessageToWX.Resp?) {
        Toast.makeText(applicationContext, "分享异常", Toast.LENGTH_SHORT).show()
    }

    override fun onWeChatShareSentFailed(resp: SendMessageToWX.Resp?) {
        Toast.makeText(applicationContext, "分享失败", Toast.LENGTH_SHORT).show()
    }

    override fun onWeChatShareSuccess(resp: SendMessageToWX.Resp?) {
        Toast.makeText(applicationContext, "分享成功", Toast.LENGTH_SHORT).show()
    }
}
