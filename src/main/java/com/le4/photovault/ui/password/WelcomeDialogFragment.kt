/*
 * Shows a welcome dialog with cancel, agree, user agreement and privacy buttons and forwards each
 * tap to the host activity through WelcomeDialogCallBack. The dialog cannot be closed by back, an
 * outside touch or cancel, so it closes only when the host dismisses it, as
 * SettingPasswordActivity does on agreement.
 */
package com.le4.photovault.ui.password

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.le4.photovault.R

class WelcomeDialogFragment : DialogFragment(), View.OnClickListener {
    private lateinit var  welcomeCancel: TextView
    private lateinit var welcomeSure: TextView
    private lateinit var userAgreement: TextView
    private lateinit var privacyStatement: TextView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_welcome_dialog, container, false)
        welcomeCancel = view.findViewById(R.id.welcome_cancel)
        welcomeSure = view.findViewById(R.id.welcome_sure)
        userAgreement = view.findViewById(R.id.welcome_user_agreement)
        privacyStatement = view.findViewById(R.id.welcome_privacy_statement)
        welcomeCancel.setOnClickListener(this)
        welcomeSure.setOnClickListener(this)
        userAgreement.setOnClickListener(this)
        privacyStatement.setOnClickListener(this)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK consumes it on both press and release; other keys return
        // false and keep their default handling.
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        return view
    }

    override fun onClick(v: View?) {
        // The host activity must implement WelcomeDialogCallBack; while detached, activity is null
        // and every call below is skipped.
        val callback = activity as WelcomeDialogCallBack?
        when (v?.id){
            // Only the sure button passes a non-empty value, and closing is left to the host.
            R.id.welcome_cancel -> { callback?.getWelcomeCancelData("")}
            R.id.welcome_sure -> { callback?.getWelcomeSureData("true")}
            R.id.welcome_user_agreement -> { callback?.getUserAgreementData("")}
            R.id.welcome_privacy_statement -> { callback?.getPrivacyStatementData("") }
        }
    }
}
