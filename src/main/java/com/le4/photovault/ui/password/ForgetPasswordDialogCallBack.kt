/*
 * Carries the fragment's code request and entered code back to its host activity.
 */
package com.le4.photovault.ui.password

import android.widget.Button

interface ForgetPasswordDialogCallBack {
    fun getCode(button: Button)
    fun getSureData(data: String?)
}
