/*
 * Answer of unbindAccount; data reuses UserInfoResponseBean's user-info shape.
 */
package com.alnoren.quizgame.net.bean

class UnbindAccountResponseBean : BaseResponseBean() {
    var data: UserInfoResponseBean.UserInfoData? = null
}
