/*
 * Shows a modal delete confirmation dialog and passes the pressed button to the hosting activity
 * through DeleteFileDialogCallBack: an empty string for cancel and "true" for confirm. Touching
 * outside and the back key are both ignored, so the buttons are the only way to answer. Closing
 * the dialog afterwards is left to the activity.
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

class DeleteFileDialogFragment : DialogFragment(), View.OnClickListener {
    private lateinit var deletePhotoCancel: TextView
    private lateinit var deletePhotoSure: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_delete_file, container, false)
        deletePhotoCancel = view.findViewById(R.id.delete_file_cancel)
        deletePhotoSure = view.findViewById(R.id.delete_file_sure)
        deletePhotoCancel.setOnClickListener(this)
        deletePhotoSure.setOnClickListener(this)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog can only be closed through its buttons
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })

        return view
    }

    override fun onClick(view: View?) {
        // A detached fragment has a null activity, so the cast yields null and the safe calls
        // below do nothing.
        val activity = activity as DeleteFileDialogCallBack?

        when (view?.id) {
            R.id.delete_file_cancel -> {
                activity?.getDeleteFileCancelData("")
            }
            R.id.delete_file_sure -> {
                activity?.getDeleteFileSureData("true")
            }
        }
    }
}
