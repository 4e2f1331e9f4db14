/*
 * Callback for the add-folder dialog's confirm and cancel results.
 */
package com.le4.photovault.ui.photo

interface AddFolderDialogCallBack{
    fun getAddFolderSureData(data:String)
    fun getAddFolderCancelData(data:String)
}
