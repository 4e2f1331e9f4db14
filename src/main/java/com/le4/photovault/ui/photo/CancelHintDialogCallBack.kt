/*
 * Receives the two button results of the cancel hint dialog.
 */
package com.le4.photovault.ui.photo

interface CancelHintDialogCallBack {
    fun cancelHintCancelData(data: String)

    fun cancelHintSureData(data: String)
}
