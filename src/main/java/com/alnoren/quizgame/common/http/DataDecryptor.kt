package com.alnoren.quizgame.common.http

/** Turns an encrypted response body into its plain text. */
interface DataDecryptor {
    fun decrypt(data: ByteArray): String
}
