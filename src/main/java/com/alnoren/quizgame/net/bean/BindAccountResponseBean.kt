/*
 * Answer of bindAccount; data reuses the user-info shape of UserInfoResponseBean.
 */
package com.alnoren.quizgame.net.bean

class BindAccountResponseBean : BaseResponseBean() {
    var data: UserInfoResponseBean.UserInfoData? = null
}
