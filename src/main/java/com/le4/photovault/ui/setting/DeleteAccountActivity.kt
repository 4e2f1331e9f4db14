/*
 * Shows the stored mobile number on an account-deletion screen and, once the user ticks the
 * agreement checkbox and confirms, removes the stored token, invite code and active code from the
 * default preferences and closes. Cancel and the toolbar up arrow both just close the screen. The
 * checkbox is read only at confirm time, so it has no listener of its own.
 */
package com.le4.photovault.ui.setting

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ToastUtils
import com.le4.photovault.R

class DeleteAccountActivity : AppCompatActivity(), View.OnClickListener{
    private lateinit var mobile:String
    private lateinit var toolBar:Toolbar
    private lateinit var deleteAccountNumber: TextView
    private lateinit var deleteAccountCancel: Button
    private lateinit var deleteAccountOk:Button
    private lateinit var deleteAccountAgree:CheckBox
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)
        toolBar = findViewById(R.id.delete_account_toolbar)
        deleteAccountNumber = findViewById(R.id.delete_account_number)
        deleteAccountCancel = findViewById(R.id.delete_account_cancel)
        deleteAccountOk = findViewById(R.id.delete_account_ok)
        deleteAccountAgree = findViewById(R.id.delete_account_agree)
        deleteAccountCancel.setOnClickListener(this)
        deleteAccountOk.setOnClickListener(this)
        // Read once here, so the label does not change while the screen stays open.
        mobile = SPStaticUtils.getString("mobile")
        deleteAccountNumber.text = "${getString(R.string.you_delete_account)}${mobile}"
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.unsubscribe)
    }

    /**
     * Finishing on the up arrow still falls through to the superclass, whose result is returned
     * for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.delete_account_cancel -> finish()
            R.id.delete_account_ok ->deleteToken()
        }
    }
    /**
     * Only these three keys are removed; "mobile" and any other stored values stay. With the box
     * unticked, nothing is removed and the screen stays open.
     */
    private fun deleteToken() {
        if (deleteAccountAgree.isChecked){
            SPStaticUtils.remove("token")
            SPStaticUtils.remove("invitecode")
            SPStaticUtils.remove("activecode")
            finish()
            ToastUtils.showShort("账号已删除")
        }else{
            ToastUtils.showShort("请先阅读删除须知并勾选")
        }
    }
}
