package com.draronor.discoverykit.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256 (CBC, PKCS5 padding) of short texts with a fresh random IV per call, keyed by the
 * SHA-256 of a shared key string. The cipher text is the Base64 of the IV followed by the
 * encrypted bytes, so the other end needs only the same key to decrypt it.
 */
class CryptLib {

    /** Null in gives null out. */
    fun encryptPlainTextWithRandomIV(plainText: String?, key: String): String? {
        plainText ?: return null
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = cipher(Cipher.ENCRYPT_MODE, key, iv)
        val encrypted = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
    }

    /**
     * Throws when the text is not Base64 or was encrypted under another key
     * (GeneralSecurityException, IllegalArgumentException).
     */
    fun decryptCipherTextWithRandomIV(cipherText: String, key: String): String {
        val bytes = Base64.decode(cipherText, Base64.NO_WRAP)
        require(bytes.size > IV_SIZE) { "Cipher text too short" }
        val cipher = cipher(Cipher.DECRYPT_MODE, key, bytes.copyOfRange(0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    private fun cipher(mode: Int, key: String, iv: ByteArray): Cipher {
        val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(iv))
        }
    }

    private companion object {
        const val IV_SIZE = 16
    }
}
