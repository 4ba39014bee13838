package com.bytedance.android.dy.saas.auth.utils

import android.content.SharedPreferences

/**
 * Wraps SharedPreferences so that entry names are SHA-1 hex digests and values are AES
 * ciphertexts. Each value's key is the first 16 hex characters of sha1(key + secKey). Reads must
 * use the same plain key name and secKey as the write, because both the entry name and the cipher
 * key come from them.
 */
class SecStorage(private val sp: SharedPreferences, private val secKey: String) {
    companion object {
        fun hash(key: String) = EncryptUtils.sha1Hex(key)

        fun encode(value: String?, key: String, secKey: String): String? {
            // A null value stays null, and SharedPreferences treats putString with null as
            // removing the entry.
            return if (value != null) EncryptUtils.encrypt(value, EncryptUtils.sha1Hex("$key$secKey").substring(0, 16)) else null
        }

        fun decode(encodedValue: String?, key: String, secKey: String): String? {
            return if (encodedValue != null) EncryptUtils.decrypt(encodedValue, EncryptUtils.sha1Hex("$key$secKey").substring(0, 16)) else null
        }
    }

    class Editor(private val edit: SharedPreferences.Editor, private val secKey: String) {
        fun apply() {
            edit.apply()
        }

        fun putString(key: String, value: String?): Editor {
            edit.putString(hash(key), encode(value, key, secKey))
            return this
        }

        fun putLong(key: String, value: Long?): Editor {
            // Longs are stored as decimal strings, which getLong turns back into numbers with
            // toLong.
            edit.putString(hash(key), encode(value?.toString(), key, secKey))
            return this
        }
    }

    fun edit(): Editor {
        return Editor(sp.edit(), secKey)
    }

    fun getLong(key: String, defVal: Long): Long {
        val encodedValue = sp.getString(hash(key), null)
        // A missing or empty entry gives defVal; a decoded string that is not a number makes
        // toLong throw.
        return if (encodedValue.isNullOrEmpty()) defVal else decode(encodedValue, key, secKey)?.toLong() ?: defVal
    }

    fun getString(key: String, defVal: String): String? {
        val encodedValue = sp.getString(hash(key), null)
        return if (encodedValue.isNullOrEmpty()) defVal else decode(encodedValue, key, secKey)
    }
}
