/*
 * Prepares a local IrisVideo for upload, encrypts it in place, and decrypts it again into a
 * sibling file. encryptVideo runs on the IO dispatcher. It merges pending audio tracks, trims the
 * video and computes a hash. It then streams the file through a password-based AES-256 writer and
 * keeps the random password in the video's encryptionKey. decryptVideo reads that key and path on
 * a background thread and writes plaintext next to the encrypted file. Both move uploadStatus
 * through processing states and set it back on failure.
 */
package com.draronor.discoverykit.utils

import android.util.Log
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.managers.smartMike.AudioTracksEditorImpl
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.model.isFileProcessing
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.cryptonode.jncryptor.AES256JNCryptorInputStream
import org.cryptonode.jncryptor.AES256JNCryptorOutputStream
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class EncryptorManager {

    companion object {
        /**
         * Suffixes added to a video's absolute path to name working files beside it; for example
         * clip.mp4 is encrypted into clip.mp4.encrypted, which is then renamed back to clip.mp4.
         */
        val encryptedFileExtension = ".encrypted"
        val decryptedFileExtension = ".decrypted"
        val mixedFileExtension = ".mixed.mp4"
        val audioSilencedExtension = ".silenced.m4a"
        val concatSilenceExtension = ".silence.txt"
        val silenceExtension = ".silence.m4a"
        val syncVideoExtension = ".syncVideo.mp4"

        val TAG = "EncryptorManager"
    }

    private val audioTrackEditor = AudioTracksEditorImpl()
    private val videoEditor = VideoEditorImpl()

    suspend fun encryptVideo(
        irisVideo: IrisVideo,
        progressCallback: ((progress: Int)->Unit)? = null
    ): Result<IrisVideo, Error> = withContext(Dispatchers.IO) {
        Log.d(TAG, "Encrypting...")

        // Both guards return before any file is touched; the second rejects a video whose status
        // already marks it as being processed.
        if (irisVideo.isVideoEncrypted()) {
            return@withContext Result.err(Error("File is already encrypted"))
        }

        if (irisVideo.uploadStatus.isFileProcessing()) {
            return@withContext Result.err(Error("Encrypting already"))
        }

        IrisLogger.logInfo(irisVideo, "encryptVideo")

        val file = irisVideo.getFile() ?: return@withContext Result.err(Error("No local path"))

        // Runs only when audioFiles is non-null. A successful mix replaces the video with the
        // mixed file under the same name and deletes the audio sources. A failed mix deletes only
        // the partial output, so the video and its audio files are left for another try.
        irisVideo.audioFiles?.run {
            irisVideo.uploadStatus = UploadStatus.addingAudioTracks
            IrisLogger.logInfo(irisVideo, "ADDING_AUDIO_TRACKS ${this.size}")
            Log.d(TAG, "audiofiles $this")
            val mixedFilePath = file.absolutePath + mixedFileExtension
            val mixedFile = File(mixedFilePath)
            val succeed = audioTrackEditor.addAudioTrackToVideo(file.absolutePath, this, mixedFilePath)
            IrisLogger.logInfo(irisVideo, "ADDING_AUDIO_TRACKS_SUCCEED $succeed")
            if (succeed) {
                this.forEach { path -> File(path).delete() }
                val oldFile = File(file.absolutePath)
                oldFile.delete()
                val newFile = mixedFile
                newFile.renameTo(oldFile)
            } else {
                mixedFile.delete()
            }
        }

        // The trimmed copy replaces the original; when trimming fails the original is kept.
        // trimSeconds is cleared so a later call does not trim again.
        irisVideo.trimSeconds?.run {
            val seconds:Double = this.toDouble()
            IrisLogger.logInfo(irisVideo, "Trim video: $seconds")
            Log.d(TAG, "Trim video: " + seconds)
            val oSync = file.absolutePath + syncVideoExtension
            val syncFile = File(oSync)
            if (videoEditor.reduceTime(file.absolutePath, seconds, oSync)) {
                val oldFile = File(file.absolutePath)
                oldFile.delete()
                syncFile.renameTo(oldFile)
            } else {
                syncFile.delete()
            }
            irisVideo.trimSeconds = null
        }

        // The hash is taken after mixing and trimming, so it describes the bytes that are
        // encrypted next; a stored hash is reused as is.
        irisVideo.uploadStatus = UploadStatus.encrypting
        if (irisVideo.sha256.isNullOrEmpty()) {
            try {
                irisVideo.sha256 = VideoUtils.calculateMD5(irisVideo.getFile())
            } catch (e: RuntimeException) {
                // Leaves encrypting (which the status setter would keep) so the caller's error shows.
                irisVideo.resetStatus()
                return@withContext Result.err(Error(e.localizedMessage))
            }
        }
        // A fresh password for each run; it is written to encryptionKey only after encrypt
        // returns, so a failed run leaves encryptionKey unchanged.
        val randomPassword = ('a'..'z').randomString(32)

        try {
            encrypt(file, randomPassword) {
                // Called on the IO thread for every 32 KiB chunk.
                irisVideo.videoProgress.encryptionProgress = it
                progressCallback?.invoke(it)
            }
            irisVideo.encryptionKey = randomPassword

            Log.d(TAG, "Encrypted!! path: ${file.absolutePath}")
            return@withContext Result.ok(irisVideo)
        } catch (e: Exception) {
            Log.d(TAG, "Error Encrypting!!! $e")
            irisVideo.resetStatus()
            return@withContext Result.err(Error("Error Encrypting!!! $e"))
        }
    }

    /**
     * The checks run synchronously and may call callback on the caller's thread. Otherwise
     * decryption runs in doAsync, progress is posted to the UI thread, and the final callback is
     * invoked from the background thread.
     */
    fun decryptVideo(irisVideo: IrisVideo,
                     progressCallback: ((progress: Int)->Unit)? = null,
                     callback: (Result<String, Error>) -> Unit
    ) {
        Log.d("IRIS", "Decrypting...")

        if (!irisVideo.isVideoEncrypted()) {
            return callback(Result.err(Error("File is not encrypted")))
        }

        if (irisVideo.uploadStatus == UploadStatus.encrypting) {
            return callback(Result.err(Error("File is being encrypted")))
        }
        if (irisVideo.uploadStatus == UploadStatus.decrypting) {
            return callback(Result.err(Error("File is being decrypted")))
        }
        // Status moves to decrypting before the background work starts, so a second call made
        // meanwhile is rejected by the check above.
        val statusBefore = irisVideo.uploadStatus
        irisVideo.uploadStatus = UploadStatus.decrypting
        IrisLogger.logInfo(irisVideo, "decryptVideo")
        // Puts back the status from before decrypting, unless it was changed meanwhile; an
        // uploaded video must stay completed so that the queue does not upload it again.
        val restoreStatus = {
            if (irisVideo.uploadStatus == UploadStatus.decrypting) {
                irisVideo.uploadStatus = statusBefore
            }
        }

        doAsync {
            val inputPath = irisVideo.localPath
            val randomPassword = irisVideo.encryptionKey

            if (inputPath == null || randomPassword == null) {
                restoreStatus()
                return@doAsync callback(Result.err(Error("local path or encryption key is null" )))
            }

            // The encrypted file is kept; the result is the path of the new decrypted sibling.
            val outputPath = try {
                decrypt(inputPath, randomPassword) { progress ->
                    uiThread {
                        irisVideo.videoProgress.encryptionProgress = progress
                        progressCallback?.invoke(progress)
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "Error Decrypting!!! $e")
                restoreStatus()
                return@doAsync callback(Result.err(Error("Error Decrypting!!! $e")))
            }
            restoreStatus()
            return@doAsync callback(Result.ok(outputPath))
        }
    }

    /**
     * Streams inputFile through the encrypting writer into a sibling file in 32 KiB chunks,
     * reporting percent done as processed*100/length; for example 32768 of 100000 bytes gives 32.
     * On any failure the partial output is deleted and the input stays; on success the input is
     * deleted and the output takes its name.
     */
    @Throws(RuntimeException::class)
    private fun encrypt(
            inputFile: File,
            password: String,
            progress: (progress: Int)->Unit
                   ) {
        val encrypted = inputFile.absolutePath + encryptedFileExtension
        val outputFile = File(encrypted)

        val fileInputStream = FileInputStream(inputFile)
        val len = inputFile.length()

        try {
            val cryptorOutputStream = AES256JNCryptorOutputStream(FileOutputStream(outputFile), password.toCharArray())
            try {
                val buf = ByteArray(1024 * 32)
                var numRead = 0
                var processed = 0L
                // read returns -1 at end of file, and an empty file never enters the loop, so the
                // division by a zero length is not reached.
                while (fileInputStream.read(buf).apply { numRead = this } > 0) {
                    cryptorOutputStream.write(buf, 0, numRead)
                    processed += numRead
                    progress(((processed * 100)/len).toInt())
                }
                // Closed inside the try so that an error while closing also removes the partial
                // output.
                cryptorOutputStream.close()
            } catch (e: Exception) {
                // runCatching keeps a second failure from replacing the original exception.
                runCatching { cryptorOutputStream.close() }
                throw e
            }
        } catch (e: Exception) {
            outputFile.delete()
            throw e
        } finally {
            fileInputStream.close()
        }
        inputFile.delete()
        outputFile.renameTo(inputFile)
    }

    /**
     * Works like encrypt but replaces nothing: plaintext is written to input plus .decrypted, and
     * progress is measured against the encrypted file's length.
     */
    private fun decrypt(input: String, password: String, progress: (progress: Int)->Unit): String {
        val inputFile = File(input)

        val outputFile = File(input + decryptedFileExtension)
        val len = inputFile.length()
        val fileOutputStream = FileOutputStream(outputFile)

        try {
            val cryptorInputStream = AES256JNCryptorInputStream(FileInputStream(inputFile), password.toCharArray())
            try {
                val buf = ByteArray(1024 * 32)
                var numRead = 0
                var processed = 0L
                while (cryptorInputStream.read(buf).apply { numRead = this } > 0) {
                    fileOutputStream.write(buf, 0, numRead)
                    processed += numRead
                    progress(((processed * 100)/len).toInt())
                }
            } finally {
                cryptorInputStream.close()
            }
        } finally {
            fileOutputStream.close()
        }
        return input + decryptedFileExtension
    }
}
