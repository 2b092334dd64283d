/*
 * Lists the activity type codes to ask about; NetRequester sends it to getCommonActivity.
 */
package com.alnoren.quizgame.net.bean

class CommonActivityRequestBean : BaseRequestBean() {
    var activityType: List<Int> = emptyList()
}
