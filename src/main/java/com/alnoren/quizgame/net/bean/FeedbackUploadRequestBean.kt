package com.alnoren.quizgame.net.bean

/** A file sent with a feedback; content is its text (e.g. a log). */
class FeedbackUploadRequestBean : BaseRequestBean() {
    var fileName: String = ""
    var content: String = ""

    val params: Map<String, String>
        get() = mapOf("fileName" to fileName, "content" to content)
}
