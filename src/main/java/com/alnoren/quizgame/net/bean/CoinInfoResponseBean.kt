/*
 * Answer of getCoinInfo; CoinOptResponseBean reuses the CoinInfoData shape.
 */
package com.alnoren.quizgame.net.bean

class CoinInfoResponseBean : BaseResponseBean() {
    var data: CoinInfoData? = null

    class CoinInfoData {
        var existingCoin: Int = 0
        var totalCoin: Int = 0
    }
}
