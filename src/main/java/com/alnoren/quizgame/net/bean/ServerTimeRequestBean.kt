/*
 * Request for getServerTime; all four strings default to empty.
 */
package com.alnoren.quizgame.net.bean

class ServerTimeRequestBean : BaseRequestBean() {
    var cid: String = ""
    var aid: String = ""
    var country: String = ""
    var timezone: String = ""
}
