/*
 * Request for getCashOutRule; it adds no fields and needs the access token.
 */
package com.alnoren.quizgame.net.bean

class CashOutRuleRequestBean : BaseRequestBean()
