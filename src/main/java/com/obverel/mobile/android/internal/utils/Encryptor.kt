/*
 * Hashes a string with SHA-256 after wrapping it in two fixed, character-shifted strings, and
 * returns the digest as lowercase hex.
 */
package com.obverel.mobile.android.internal.utils

import java.security.MessageDigest

internal object Encryptor {
    private fun hashString(input: String, algorithm: String): String {
        // Each digest byte becomes two hex digits, so a 32-byte SHA-256 digest yields 64
        // characters; byte 0x0a gives 0a.
        return MessageDigest
            .getInstance(algorithm)
            .digest(input.toByteArray())
            .fold(StringBuilder()) { stringBuilder, it -> stringBuilder.append("%02x".format(it)) }
            .toString()
    }

    fun encrypt(value: String): String {
        // Any exception is logged, and an empty string is returned in place of the hash.
        return kotlin.runCatching {
            sha256(encrypt("96bwEi", -1) + value + encrypt("JO4wQ*", -1))
        }.onFailure {
            Logger.e(it, "Fail encrypt string")
        }.getOrDefault("")
    }

    private fun encrypt(text: String, shift: Int): String {
        val sb = StringBuilder()
        for (element in text) {
            val v = element + shift
            sb.append(v)
        }
        return sb.toString()
    }

    private fun sha256(input: String): String = hashString(input, "SHA-256")
}
