package com.alnoren.quizgame.net

import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.net.bean.CommonActivityRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean

/** Hands a request bean to the app's one NetManager. */
object NetRequester {

    fun request(bean: CommonActivityRequestBean, callback: ResponseCallback<CommonActivityResponseBean>) {
        NetRequestManager.instance.getCommonActivity(bean, callback)
    }
}
