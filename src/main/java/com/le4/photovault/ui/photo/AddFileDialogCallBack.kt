/*
 * Callback for the add-file dialog's confirm and cancel button results.
 */
package com.le4.photovault.ui.photo

interface AddFileDialogCallBack{
    fun addFileSureData(data:String)
    fun addFileCancelData(data:String)
}
