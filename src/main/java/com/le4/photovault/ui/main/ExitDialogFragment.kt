/*
 * Shows an exit confirmation dialog with two buttons and a banner container. It sends the button
 * that was tapped to the host activity through ExitDialogCallBack. onCreateView binds the views
 * and blocks every other way to dismiss the dialog. It loads the banner only when the container
 * and the activity both exist.
 */
package com.le4.photovault.ui.main

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.le4.photovault.R
import com.le4.photovault.util.BannerAdUtils

class ExitDialogFragment : DialogFragment(), View.OnClickListener {
    private lateinit var exitCancel: TextView
    private lateinit var exitSure: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_exit_dialog, container, false)

        exitCancel = root.findViewById(R.id.exit_cancel)
        exitSure = root.findViewById(R.id.exit_sure)
        mExpressContainer = root.findViewById(R.id.banner_container)
        exitCancel.setOnClickListener(this)
        exitSure.setOnClickListener(this)
        // Without these, the dialog could be dismissed by a cancel or an outside tap, and neither
        // callback would fire.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Swallow the back key so the dialog can only be closed with its buttons
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK })
        // The container is nullable, so the banner loads only when the layout provides it and the
        // fragment is attached.
        if (mExpressContainer !== null && activity !== null) {
            BannerAdUtils.initTTSDKConfig(activity!!,mExpressContainer!!,"YOUR_BANNER_AD_ID",600,150)
        }
        return root
    }

    //信息  底部广告
    private var mExpressContainer: FrameLayout? = null

    override fun onClick(v: View?) {
        // The cast throws if the host activity does not implement ExitDialogCallBack. A detached
        // fragment gives null, and the click is ignored.
        val activity = activity as ExitDialogCallBack?
        when (v?.id) {
            R.id.exit_cancel -> {
                if (activity != null) {
                    activity.getExitCancelData("")
                }
            }
            R.id.exit_sure -> {
                if (activity != null) {
                    activity.getExitSureData("true")
                }
            }
        }
    }
}
