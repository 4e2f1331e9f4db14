/*
 * Receives the two button results of the delete file dialog.
 */
package com.le4.photovault.ui.photo

interface DeleteFileDialogCallBack {
    fun getDeleteFileCancelData(data: String)

    fun getDeleteFileSureData(data: String)
}
