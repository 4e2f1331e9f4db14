/*
 * Shows a modal hint dialog that displays a path passed in the "old_path" argument and reports
 * which of its two buttons was pressed to the hosting activity. The activity is expected to
 * implement CancelHintDialogCallBack. Cancel sends an empty string and confirm sends "true".
 * Touching outside and the back key are both ignored, so the buttons are the only way out. Neither
 * button dismisses the dialog here, which leaves closing it to the activity's callback.
 */
package com.le4.photovault.ui.photo

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.le4.photovault.R

class CancelHintDialogFragment : DialogFragment(), View.OnClickListener {
    private lateinit var cancelHintCancel: TextView
    private lateinit var cancelHintSure: TextView
    private lateinit var cancelHintPath: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_cancel_hint, container, false)
        cancelHintCancel = view.findViewById(R.id.cancel_hint_cancel)
        cancelHintSure = view.findViewById(R.id.cancel_hint_sure)
        cancelHintPath = view.findViewById(R.id.cancel_hint_path)
        cancelHintCancel.setOnClickListener(this)
        cancelHintSure.setOnClickListener(this)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog can only be closed through its buttons
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })

        // Without arguments, the path text keeps its layout default.
        val bundle = arguments
        if (bundle != null) {
            val oldPath = bundle.getString("old_path")
            cancelHintPath.setText(oldPath)
        }

        return view
    }

    override fun onClick(view: View?) {
        // When the fragment has no activity, the nullable cast yields null and the safe calls
        // below do nothing.
        val activity = activity as CancelHintDialogCallBack?

        when (view?.id) {
            R.id.cancel_hint_cancel -> {
                activity?.cancelHintCancelData("")
            }
            R.id.cancel_hint_sure -> {
                activity?.cancelHintSureData("true")
            }
        }
    }
}
