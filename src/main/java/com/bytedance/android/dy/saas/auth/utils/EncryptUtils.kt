/*
 * String helpers for uppercase hex digests and for AES encryption whose ciphertext travels as
 * Base64 text; SecStorage builds on them.
 */
package com.bytedance.android.dy.saas.auth.utils

import android.util.Base64

import java.nio.charset.Charset
import java.security.MessageDigest

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    fun md5Hex(input: String): String {
        return hashString("MD5", input)
    }

    fun sha1Hex(input: String): String {
        return hashString("SHA-1", input)
    }

    fun decrypt(content: String, key: String): String {
        // The key is the UTF-8 bytes of the string, so AES needs it to be 16, 24 or 32 bytes;
        // SecStorage passes 16 hex characters.
        val keySpec: SecretKey = SecretKeySpec(key.toByteArray(Charset.forName("UTF8")), "AES")
        val byteArray: ByteArray = Base64.decode(content, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        return String(cipher.doFinal(byteArray), Charset.forName("UTF8"))
    }

    fun encrypt(content: String, key: String): String {
        val keySpec: SecretKey = SecretKeySpec(key.toByteArray(Charset.forName("UTF8")), "AES")
        val input: ByteArray = content.toByteArray(Charset.forName("UTF8"))
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
        return Base64.encodeToString(cipher.doFinal(input), Base64.NO_WRAP)
    }

    /**
     * Hashes the bytes of input in the platform default charset. The two lookups write each byte
     * as two uppercase hex digits, so byte 0x3A gives "3A". Masking with 0xf after shr keeps
     * sign-extended negative bytes in 0..15.
     */
    private fun hashString(type: String, input: String): String {
        val bytes = MessageDigest
            .getInstance(type)
            .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            result.append("0123456789ABCDEF"[(b.toInt() shr 4) and 0xf])
            result.append("0123456789ABCDEF"[b.toInt() and 0xf])
        }
        return result.toString()
    }
}
