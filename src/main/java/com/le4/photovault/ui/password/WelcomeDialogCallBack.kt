package com.le4.photovault.ui.password

interface WelcomeDialogCallBack {
    /**
     * @param data，跳过欢迎
     */
    fun getWelcomeCancelData(data: String?)

    /**
     * @param data，同意欢迎
     */
    fun getWelcomeSureData(data: String?)

    /**
     * @param data， “用户协议”
     */
    fun getUserAgreementData(data: String?)

    /**
     * @param data， “隐私声明”
     */
    fun getPrivacyStatementData(data: String?)
}
