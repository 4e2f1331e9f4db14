/*
 * A dialog shows the stored mobile number, a get-code button and a code field, and passes both
 * clicks to the hosting activity as ForgetPasswordDialogCallBack, which sends the requests and
 * closes the dialog on success.
 */
package com.le4.photovault.ui.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.le4.photovault.R

class ForgetPasswordFragment : DialogFragment(), View.OnClickListener {

    private lateinit var number: TextView
    private lateinit var getCode: Button
    private lateinit var inputCode: EditText
    private lateinit var sure: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_forget_password, container, false)
        number = view.findViewById(R.id.forget_password_number)
        getCode = view.findViewById(R.id.forget_password_get_code)
        inputCode = view.findViewById(R.id.forget_password_input_code)
        sure = view.findViewById(R.id.forget_password_sure)

        getCode.setOnClickListener(this)
        sure.setOnClickListener(this)

        // Back presses and outside touches cannot close the dialog, so it stays until the host
        // dismisses it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        val bundle = arguments
        if (bundle != null) number.text = bundle.getString("mobile")
        return view
    }

    override fun onClick(v: View?) {
        // With no attached activity the callback is null and the click is ignored; a host that
        // does not implement the interface makes this cast throw.
        val callback = activity as ForgetPasswordDialogCallBack?
        when (v?.id) {
            R.id.forget_password_get_code -> {
                //发送验证码
                callback?.getCode(getCode)
            }
            R.id.forget_password_sure -> {
                callback?.getSureData(inputCode.text.toString())
            }
        }
    }
}
