/*
 * Answer of getCoinOpt; data has CoinInfoResponseBean's coin-balance shape.
 */
package com.alnoren.quizgame.net.bean

class CoinOptResponseBean : BaseResponseBean() {
    var data: CoinInfoResponseBean.CoinInfoData? = null
}
