/*
 * Encrypts UTF-8 text to DES bytes and decrypts such bytes back to text. Each direction builds its
 * own cipher through cipher(), so the same key text must be passed to both.
 */
package com.alnoren.quizgame.common.crypto

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/** DES (ECB, PKCS5 padding) with a key taken from the first 8 bytes of the key text. */
object QuizDesUtils {

    private const val TRANSFORMATION = "DES/ECB/PKCS5Padding"

    fun encrypt(plain: String, key: String): ByteArray {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.toByteArray(Charsets.UTF_8))
    }

    fun decryptToString(data: ByteArray, key: String): String {
        return String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), Charsets.UTF_8)
    }

    /**
     * Builds a new key and Cipher on every call, so no cipher state is shared between calls. The
     * key text must give at least 8 UTF-8 bytes, or DESKeySpec throws InvalidKeyException.
     */
    private fun cipher(mode: Int, key: String): Cipher {
        val secret = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8)))
        return Cipher.getInstance(TRANSFORMATION).apply { init(mode, secret) }
    }
}
