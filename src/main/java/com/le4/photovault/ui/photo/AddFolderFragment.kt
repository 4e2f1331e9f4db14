/*
 * Shows a dialog, closable only by its buttons, that asks for a folder name and passes either the
 * typed text or a cancel signal to the hosting activity through AddFolderDialogCallBack.
 */
package com.le4.photovault.ui.photo

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.le4.photovault.R

class AddFolderFragment : DialogFragment(),View.OnClickListener {
    private lateinit var addPhotoEditFolderName:EditText
    private lateinit var addPhotoCancel:TextView
    private lateinit var addPhotoSure:TextView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view= inflater.inflate(R.layout.fragment_add_folder, container, false)
        addPhotoEditFolderName=view.findViewById(R.id.add_folder_name)
        addPhotoCancel=view.findViewById(R.id.add_folder_cancel)
        addPhotoSure=view.findViewById(R.id.add_folder_sure)

        addPhotoCancel.setOnClickListener(this)
        addPhotoSure.setOnClickListener(this)
        // With the key listener, neither outside touches nor the back key can close it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog can't be dismissed with it
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        return view
    }

    override fun onClick(view: View?) {
        // This throws if the activity doesn't implement AddFolderDialogCallBack; with no activity,
        // callBack is null and nothing happens.
        val callBack=activity as AddFolderDialogCallBack?
        when(view?.id){
            R.id.add_folder_cancel->{
                // Cancel always reports an empty string.
                callBack?.getAddFolderCancelData("")
            }

            R.id.add_folder_sure->{
                // The typed name is passed unchanged, so it may be empty or blank.
                callBack?.getAddFolderSureData(addPhotoEditFolderName.editableText.toString())
            }
        }
    }
}
