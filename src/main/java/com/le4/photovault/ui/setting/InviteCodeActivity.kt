/*
 * Lets the user submit an invite code and locks the form once a code is active. At start, a
 * non-empty "activecode" in preferences locks the form right away. Otherwise the button reads the
 * input and the stored token, and posts both through a Retrofit InviteService. A response code of
 * 1 saves the code as "activecode" and locks the form. The activeCode field is shared between
 * start-up, the callback and setButtonState, which puts that field's value into the input.
 */
package com.le4.photovault.ui.setting

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.le4.photovault.R
import com.le4.photovault.bean.InviteRepository
import com.le4.photovault.net.InviteService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class InviteCodeActivity : AppCompatActivity(), View.OnClickListener{

    private lateinit var inviteCode: String
    private lateinit var activeCode:String
    private lateinit var inviteCodeInput:EditText
    private lateinit var inviteCodePost:Button
    lateinit var toolBar:Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        toolBar = findViewById(R.id.invite_toolbar)
        inviteCodeInput = findViewById(R.id.invite_code_input)
        inviteCodePost = findViewById(R.id.invite_code_post)
        inviteCodePost.setOnClickListener(this)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.invitation_code)
        //判断是否有激活码
        activeCode = SPUtils.getInstance().getString("activecode")
        // An empty stored value leaves the input and button usable.
        if (activeCode.isNotEmpty()){
            setButtonState()
            ToastUtils.showShort(getString(R.string.invite_code_got))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.invite_code_post -> {
                getCode()
            }
        }
    }

    /**
     * Only an empty input is refused: a code of two spaces has length 2 and is posted as is. The
     * token is sent whatever it holds.
     */
    private fun getCode() {
        inviteCode = inviteCodeInput.text.toString()
        val token = SPStaticUtils.getString("token")
        if (inviteCode.isNotEmpty()) {
            codePost(token, inviteCode)
        } else {
            Toast.makeText(this.applicationContext, "邀请码为空", Toast.LENGTH_SHORT).show()
        }
    }


    private fun codePost(token: String, inviteCode: String) {

        // A new Retrofit client is built on each submit, using the "api_base_url" preference when
        // set and the built-in base URL otherwise.
        val retrofit = Retrofit.Builder()
            .baseUrl(SPStaticUtils.getString("api_base_url", "https://api.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service: InviteService = retrofit.create(InviteService::class.java)


        val call = service.sendPosts(token, inviteCode)


        // The request runs in the background, and Retrofit on Android delivers these callbacks on
        // the main thread, so the views can be changed here.
        call.enqueue(object : Callback<InviteRepository> {



            override fun onResponse(call: Call<InviteRepository>, response: Response<InviteRepository>) {
                // The server message is shown whatever the code. With no body, msg is null.
                Toast.makeText(applicationContext,response.body()?.msg,Toast.LENGTH_SHORT).show()

                // Any other code, or a missing body, leaves the form open for another try.
                if (response.body()?.code == 1) {
                    SPUtils.getInstance().put("activecode",inviteCode)
                    // Set before setButtonState, which writes this field into the input.
                    activeCode = inviteCode
                    setButtonState()
                }
            }

            // Network failures are toasted, and the button stays usable for another try.
            override fun onFailure(call: Call<InviteRepository>, t: Throwable) {
                Toast.makeText(applicationContext, "网络请求失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Greys and locks the button and the input, then fills the input with activeCode, so
     * activeCode must hold the code to show before this is called.
     */
    private fun setButtonState() {
        //按钮灰色不可点击
        inviteCodePost.isClickable = false
        inviteCodePost.background = getDrawable(R.drawable.invite_code_grey)
        inviteCodeInput.setTextColor(getColor(R.color.colorPrimaryDark))
        inviteCodeInput.isClickable = false
        inviteCodeInput.clearFocus()
        // Removing focusability as well keeps the locked input from being edited.
        inviteCodeInput.isFocusable = false
        inviteCodeInput.setText(activeCode)
    }

}
