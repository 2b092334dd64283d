package com.alnoren.quizgame.function.user

/** Coins held now and coins earned in total. */
data class CoinInfo(val existingCoin: Int, val totalCoin: Int)
