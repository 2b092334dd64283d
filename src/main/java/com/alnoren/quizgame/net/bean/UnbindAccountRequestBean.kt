/*
 * Unbinds the account of the given type; BindAccountRequestBean lists the type codes.
 */
package com.alnoren.quizgame.net.bean

class UnbindAccountRequestBean : BaseRequestBean() {
    var type: Int = 0
}
