/*
 * Request for getCoinInfo; it adds no fields and needs the access token.
 */
package com.alnoren.quizgame.net.bean

class CoinInfoRequestBean : BaseRequestBean()
