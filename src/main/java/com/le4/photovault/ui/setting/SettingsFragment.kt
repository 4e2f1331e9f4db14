/*
 * Builds the settings screen from the root_preferences XML and connects its entries to stored
 * state and to other screens. onCreate loads the preferences, fills in the icon summary and the
 * two switches from SPStaticUtils storage, and registers this fragment as the click listener for
 * seven entries. A click on one of those entries goes through onPreferenceClick to a handler. The
 * handler either sets an Intent on the clicked preference, which the preference then launches
 * because the listener returns false, or starts an activity itself. A stored "token" decides
 * whether the account entries open their screens or instead lead to RegisterActivity or a toast.
 */
package com.le4.photovault.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ToastUtils
import com.le4.photovault.PhotoApplication
import com.le4.photovault.R
import com.le4.photovault.ui.password.ChangePasswordActivity
import com.le4.photovault.ui.password.RegisterActivity
import com.le4.photovault.ui.password.SettingPasswordActivity
import com.le4.photovault.ui.webview.WebViewActivity

class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {

    companion object {
        /**
         * Factory with no arguments; the fragment is created without a bundle.
         */
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    /**
     * Assigned in onCreate and read by the click handlers, which set or clear the Intent on the
     * same preference that was clicked.
     */
    private lateinit var changePasswordPreference: Preference
    private lateinit var inviteFriendsPreference: Preference
    private lateinit var inviteCodePreference: Preference
    private lateinit var deleteAccountPreference: Preference
    private lateinit var aboutPreference: Preference
    private lateinit var contactUSPreference: Preference
    private lateinit var faqPreference: Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs onCreatePreferences, so the findPreference lookups below only find
        // entries after this call.
        super.onCreate(savedInstanceState)
        val iconName = SPStaticUtils.getString("icon_name", getString(R.string.normal))
        val replaceIconKeyPreference = findPreference<Preference>("replace_icon_key")
        // The summary is the summary text followed by the stored icon name, falling back to the
        // normal string when no name was stored.
        replaceIconKeyPreference?.summary = getString(R.string.replace_icon_summary) + iconName
        val flipExitStatePreference = findPreference<SwitchPreferenceCompat>("flip_key")
        val isOn = SPStaticUtils.getBoolean("exitState", false)
        flipExitStatePreference?.isChecked = isOn
        flipExitStatePreference?.onPreferenceChangeListener =
            object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // The stored value is the inverse of the state before the click, so a switch
                    // that was off writes true; the application is told only after the new value
                    // has been stored.
                    flipExitStatePreference!!.isChecked = !flipExitStatePreference.isChecked
                    SPStaticUtils.put("exitState", flipExitStatePreference.isChecked)
                    PhotoApplication.instance().switchExitState()
                    return true
                }
            }
        val flipTakePhotoSwitchPreference = findPreference<SwitchPreferenceCompat>("snap_key")
        val isTakePhotoOn = SPStaticUtils.getBoolean("takePhotoState", false)
        flipTakePhotoSwitchPreference?.isChecked = isTakePhotoOn
        flipTakePhotoSwitchPreference?.onPreferenceChangeListener =
            object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // Same inversion as the exit switch, stored under "takePhotoState" with no
                    // further callback.
                    flipTakePhotoSwitchPreference!!.isChecked =
                        !flipTakePhotoSwitchPreference.isChecked
                    SPStaticUtils.put(
                        "takePhotoState",
                        flipTakePhotoSwitchPreference.isChecked
                    )
                    return true
                }
            }
        // The non-null assertion throws if the XML lacks this key; the same holds for each lookup
        // below.
        changePasswordPreference = findPreference<Preference>("change_password_key")!!
        changePasswordPreference.onPreferenceClickListener = this
        inviteFriendsPreference = findPreference<Preference>("invite_friends_key")!!
        inviteFriendsPreference.onPreferenceClickListener = this
        inviteCodePreference = findPreference<Preference>("invite_code_key")!!
        inviteCodePreference.onPreferenceClickListener = this
        deleteAccountPreference = findPreference<Preference>("delete_account_key")!!
        deleteAccountPreference.onPreferenceClickListener = this
        aboutPreference = findPreference<Preference>("about_key")!!
        aboutPreference.onPreferenceClickListener = this
        contactUSPreference = findPreference<Preference>("contact_us_key")!!
        contactUSPreference.onPreferenceClickListener = this
        faqPreference = findPreference<Preference>("faq_key")!!
        faqPreference.onPreferenceClickListener = this
    }

    // Returning false lets the preference launch the intent set by the handlers below
    override fun onPreferenceClick(preference: Preference?): Boolean {
        // Keys not listed here, including the two switch keys, fall through with no action.
        when (preference?.key) {
            "change_password_key" -> startChangePassword()
            "invite_friends_key" -> startInviteFriends()
            "invite_code_key" -> startInviteCode()
            "delete_account_key" -> startDeleteAccount()
            "about_key" -> startAbout()
            "contact_us_key" -> startContactUS()
            "faq_key" -> startFAQ()
        }
        return false
    }

    private fun startChangePassword() {
        // When "isFirst" is true (also when the key is absent, as SplashActivity reads it), the
        // user is sent to set a password instead of changing one.
        val setPassword = SPStaticUtils.getBoolean("isFirst", true)
        if (!setPassword) {
            val changePasswordIntent = Intent(context, ChangePasswordActivity::class.java)
            // The intent is only attached here; the preference launches it after onPreferenceClick
            // returns false.
            changePasswordPreference.intent = changePasswordIntent
        } else {
            // In this branch the activity is started directly, with to_home set to false.
            startActivityIntent(context, SettingPasswordActivity::class.java) {
                it.putExtra("to_home", false)
            }
        }
    }

    private fun startInviteFriends() {
        val token = SPStaticUtils.getString("token")
        // isNullOrEmpty treats both a missing token and an empty token as not registered.
        if (!token.isNullOrEmpty()) {
            val intent = Intent(context, InviteFriendsActivity::class.java)
            inviteFriendsPreference.intent = intent
        } else {
            // Clearing the intent stops an intent set by an earlier click, made while a token
            // existed, from launching alongside RegisterActivity.
            inviteFriendsPreference.intent = null
            startActivityIntent(context, RegisterActivity::class.java) {
                it.putExtra("to_home", false)
            }
        }
    }

    private fun startInviteCode() {
        val token = SPStaticUtils.getString("token")
        if (!token.isNullOrEmpty()) {
            val inviteCodeIntent = Intent(context, InviteCodeActivity::class.java)
            inviteCodePreference.intent = inviteCodeIntent
        } else {
            inviteCodePreference.intent = null
            startActivityIntent(context, RegisterActivity::class.java) {
                it.putExtra("to_home", false)
            }
        }
    }

    private fun startDeleteAccount() {
        val token = SPStaticUtils.getString("token")
        if (!token.isNullOrEmpty()) {
            val deleteAccountIntent = Intent(context, DeleteAccountActivity::class.java)
            deleteAccountPreference.intent = deleteAccountIntent
        } else {
            deleteAccountPreference.intent = null
            // Without a token no intent is attached, so the click only shows the short toast.
            ToastUtils.showShort("您还未注册，无法删除账号")
        }
    }

    private fun startAbout() {
        // The three web entries share WebViewActivity and differ only in the title and URL extras.
        val aboutIntent = Intent(context, WebViewActivity::class.java)
        aboutIntent.putExtra("title", getString(R.string.about))
        aboutIntent.putExtra("webView_url", "http://vault.example/api/index/about")
        aboutPreference.intent = aboutIntent
    }

    private fun startContactUS() {
        val contactUSIntent = Intent(context, WebViewActivity::class.java)
        contactUSIntent.putExtra("title", getString(R.string.contact_us))
        contactUSIntent.putExtra("webView_url", "http://vault.example/api/index/contact")
        contactUSPreference.intent = contactUSIntent
    }

    private fun startFAQ() {
        val faqIntent = Intent(context, WebViewActivity::class.java)
        faqIntent.putExtra("title", getString(R.string.faq))
        faqIntent.putExtra("webView_url", "http://vault.example/api/index/ans")
        faqPreference.intent = faqIntent

    }

    private fun <T> startActivityIntent(context: Context?, clazz: Class<T>, action: (Intent) -> Unit) {
        // A null context, such as when the fragment is not attached, skips the launch silently;
        // action runs before startActivity so callers can add extras.
        context ?: return
        val intent = Intent(context, clazz)
        action(intent)
        context.startActivity(intent)
    }

}
