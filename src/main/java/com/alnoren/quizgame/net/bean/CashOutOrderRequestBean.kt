/*
 * Request for getCashOutOrder; it has no fields beyond the inherited access token.
 */
package com.alnoren.quizgame.net.bean

class CashOutOrderRequestBean : BaseRequestBean()
