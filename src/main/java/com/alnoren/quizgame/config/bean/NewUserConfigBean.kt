package com.alnoren.quizgame.config.bean

import org.json.JSONObject

/** Config 976: how the new-user "claim again" dialog reacts to back and to taps on its root. */
class NewUserConfigBean : AdConfigBean() {

    private var backBlocked = false
    private var rootClickable = false

    fun isBackBlocked(): Boolean = backBlocked

    fun isRootClickable(): Boolean = rootClickable

    override fun parse(data: JSONObject) {
        backBlocked = data.optBoolean("backBlocked", backBlocked)
        rootClickable = data.optBoolean("rootClickable", rootClickable)
    }
}
