/*
 * Lets the host activity take the exit dialog's result, which is "" on cancel and "true" on
 * confirm.
 */
package com.le4.photovault.ui.main

interface ExitDialogCallBack {

    fun getExitCancelData(data: String)
    fun getExitSureData(data: String)

}
