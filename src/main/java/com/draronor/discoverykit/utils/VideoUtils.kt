/*
 * Provides hashing and random helpers: calculateMD5 streams a file through a SHA-256 digest in 8
 * KB chunks and hex-encodes the result with bytesToHex, while the extension functions build random
 * strings from a character range or list and random UUIDs.
 */
package com.draronor.discoverykit.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random
import java.util.UUID

class VideoUtils {

    companion object {
        fun bytesToHex(bytes: ByteArray): String {
            val result = StringBuilder()
            for (byte in bytes) {
                // %02x on a Byte gives two lowercase hex digits, treating the byte as unsigned, so
                // -1 becomes ff.
                result.append(String.format("%02x", byte))
            }
            return result.toString()
        }

        // computes a SHA-256 hex digest of the file
        fun calculateMD5(updateFile: File?): String? {
            if (updateFile == null) return null
            val digest: MessageDigest
            try {
                digest = MessageDigest.getInstance("SHA-256")
            } catch (e: NoSuchAlgorithmException) {
                return null
            }

            // A missing file throws FileNotFoundException here, before the try, so it reaches the
            // caller.
            val `is` = FileInputStream(updateFile)
            val buffer = ByteArray(8192)
            try {
                var read: Int
                // read returns -1 at end of stream, which ends the loop; a zero-length read adds
                // nothing.
                do {
                    read = `is`.read(buffer)
                    if (read > 0)
                        digest.update(buffer, 0, read)
                } while (read != -1)
                // SHA-256 yields 32 bytes, which become 64 hex characters.
                return bytesToHex(digest.digest())
            } catch (e: IOException) {
                throw RuntimeException("Unable to process file for MD5", e)
            } finally {
                try {
                    `is`.close()
                } catch (e: IOException) {
                    // Because this return is in finally, a failed close makes the method return
                    // null even after a digest was computed.
                    return null
                }
            }
        }
    }
}

/**
 * Each character is drawn uniformly from start to endInclusive inclusive, so 'a'..'c' gives
 * nextInt(3) plus 97; length 0 gives an empty string.
 */
fun ClosedRange<Char>.randomString(length: Int) : String {
    return (1..length).map {
        (Random().nextInt(endInclusive.code - start.code + 1) + start.code).toChar()
    }.joinToString("")
}

fun List<Char>.randomString(length: Int) : String {
    // random throws NoSuchElementException when the list is empty.
    return (1..length).map {
        random()
    }.joinToString("")
}

fun ClosedRange<Char>.randomUUID() : UUID {
    // Only the four placeholder characters vary within the Bluetooth base UUID; each must be a hex
    // digit, or fromString throws.
    return UUID.fromString("0000{XXXX}-0000-1000-8000-00805F9B34FB".replace("{XXXX}", (1..4).map {
        (Random().nextInt(endInclusive.code - start.code + 1) + start.code).toChar()
    }.joinToString("")))
}
