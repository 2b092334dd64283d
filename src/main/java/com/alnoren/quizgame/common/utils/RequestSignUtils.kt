package com.alnoren.quizgame.common.utils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Builds request URLs and signs requests (HmacSHA256 over method, path, query and body, as hex). */
object RequestSignUtils {

    fun buildUrl(host: String, path: String, queryString: String): String {
        return "${host.trimEnd('/')}$path?$queryString"
    }

    fun sign(signKey: String, method: String, path: String, queryString: String, body: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(signKey.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val bytes = mac.doFinal("$method\n$path\n$queryString\n$body".toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
