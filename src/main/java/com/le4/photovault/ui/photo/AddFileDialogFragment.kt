/*
 * Shows a dialog, closable only by its buttons, that reports the count from the "file_number"
 * argument and forwards each button click to the hosting activity through AddFileDialogCallBack.
 */
package com.le4.photovault.ui.photo

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.le4.photovault.R

class AddFileDialogFragment : DialogFragment(),View.OnClickListener {
    private lateinit var addFileCancel:TextView
    private lateinit var addFileSure:TextView
    private lateinit var addFileNumber:TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view= inflater.inflate(R.layout.fragment_add_file_dialog, container, false)
        addFileCancel=view.findViewById(R.id.add_file_cancel)
        addFileSure=view.findViewById(R.id.add_file_sure)
        addFileNumber=view.findViewById(R.id.add_file_number)
        addFileCancel.setOnClickListener(this)
        addFileSure.setOnClickListener(this)
        // Together with the key listener, outside touches and the back key cannot close the
        // dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog can't be dismissed with it
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        // Without arguments, the count text keeps its layout value.
        arguments?.let {
            val number=it.getString("file_number")
            addFileNumber.text="新增"+number+"个隐私文件被成功保护！"
        }
        return view
    }

    override fun onClick(view: View?) {
        // The hosting activity must implement AddFileDialogCallBack, or this cast throws; with no
        // activity, callBack is null and clicks do nothing.
        val callBack=activity as AddFileDialogCallBack?
        when(view?.id){
            R.id.add_file_cancel->{
                callBack?.addFileCancelData("")
            }

            R.id.add_file_sure->{
                // Confirm sends the literal "true" and cancel an empty string; neither click
                // dismisses the dialog here.
                callBack?.addFileSureData("true")
            }
        }

    }

    /**
     * Committing without the state check means showing after the activity saved its state does not
     * throw, though the add may be lost on restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft=manager.beginTransaction()
        ft.add(this,tag)
        ft.commitAllowingStateLoss()
    }
}
