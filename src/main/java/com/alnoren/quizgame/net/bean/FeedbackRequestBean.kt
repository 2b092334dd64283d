/*
 * Feedback text and contact details; params builds the form fields and adds the stored user id.
 */
package com.alnoren.quizgame.net.bean

import com.alnoren.quizgame.net.TokenRefreshManager

class FeedbackRequestBean : BaseRequestBean() {
    var content: String = ""
    var contact: String = ""

    /**
     * Rebuilt on each access; userId is an empty string when none is stored.
     */
    val params: Map<String, String>
        get() = mapOf("content" to content, "contact" to contact, "userId" to (TokenRefreshManager.userId ?: ""))
}
