/*
 * Answer of uploadFeedback; url defaults to empty when the server omits it.
 */
package com.alnoren.quizgame.net.bean

class FeedbackUploadResponseBean : BaseResponseBean() {
    var data: UploadData? = null

    class UploadData {
        var url: String = ""
    }
}
