/*
 * Keeps IrisVideo rows in the Room database in step with the files each video owns on disk, and
 * exports decrypted videos to the device gallery. Writes go through videoDao, and any reflection
 * attached to the video is saved through reflectionDao right after. Reads through videoById fill
 * in that reflection using IrisReflectionDataManager. Deleting clears the disk files first and
 * then the row. Gallery export decrypts the video, writes it through MediaStore (pending entry on
 * Android Q and later, DCIM copy plus a MediaStore row before that), and then removes the
 * decrypted copy.
 */
package com.draronor.discoverykit.data

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import android.content.ContentValues
import androidx.annotation.RequiresApi
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.database.dao.ReflectionDao
import com.draronor.discoverykit.database.dao.VideoDao
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.isFileProcessing
import com.draronor.discoverykit.utils.EncryptorManager
import com.draronor.discoverykit.utils.randomString
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class IrisVideoDataManager(val context: Context) {

    private val videoDao: VideoDao = AppDatabase.getInstance(context).videoDao()
    private val reflectionDao: ReflectionDao = AppDatabase.getInstance(context).reflectionDao()

    private val reflectionDataManager = IrisReflectionDataManager(context)

    /**
     * Inserts a blank record and reads it back, so the caller gets the id the database assigned;
     * insertAll's Long row id is narrowed to Int, and the !! throws if the new row cannot be
     * loaded.
     */
    suspend fun new(): IrisVideo {
        val video = IrisVideo(null, null, null, null, false, null, null, null, null, null, null, null, null)
        val videoId = videoDao.insertAll(video).toInt()

        return videoDao.loadVideoById(videoId)!!
    }
    
    /**
     * Only the reflection already attached to video is saved here; the reflection argument
     * supplies just the id written into reflectionId.
     */
    suspend fun updateVideoWithReflection(video: IrisVideo, reflection: IrisReflection){
        video.reflectionId = reflection.id
        videoDao.updateVideos(video)
        video.reflection?.let { reflectionDao.updateReflections(it) }
    }

    suspend fun updateVideo(video: IrisVideo) {
        videoDao.updateVideos(video)
        video.reflection?.let { reflectionDao.updateReflections(it) }
    }

    /**
     * Gives the result of deleting the main file only; the encrypted, decrypted, mixed and audio
     * siblings are removed best-effort, and any exception along the way yields false.
     */
    fun deleteVideoOnlyFromDisk(video: IrisVideo): Boolean {
        try {

            IrisLogger.logInfo(video.reflection, "deleteVideoOnlyFromDisk")

            val file = video.getFile()
            val encryptedPath = File(Uri.parse(video.localPath + EncryptorManager.encryptedFileExtension).path!!)
            val decryptedPath = File(Uri.parse(video.localPath + EncryptorManager.decryptedFileExtension).path!!)
            val mixedPath = File(Uri.parse(video.localPath + EncryptorManager.mixedFileExtension).path!!)

            if (encryptedPath.exists()) encryptedPath.delete()
            if (decryptedPath.exists()) decryptedPath.delete()
            if (mixedPath.exists()) mixedPath.delete()

            video.audioFiles?.forEach {
                val audioPath = File(it)
                if (audioPath.exists()) audioPath.delete()
            }

            // Returns false when getFile() gives null.
            return file?.delete() ?: false
        } catch (ex: Exception) {

        }
        return false
    }

    /**
     * Clears the key and persists it through updateVideo, so the attached reflection is saved
     * again as well.
     */
    suspend fun removeEncrtyptionKey(video: IrisVideo) {
        IrisLogger.logInfo(video.reflection, "removeEncrtyptionKey")
        video.encryptionKey = null
        updateVideo(video)
    }

    /**
     * The disk cleanup result is ignored; success depends only on the DAO reporting at least one
     * deleted row.
     */
    suspend fun deleteVideo(video: IrisVideo): Boolean {
        deleteVideoOnlyFromDisk(video)
        val videosDeleted = videoDao.delete(video)
        return videosDeleted > 0
    }
    suspend fun videoById(videoId: Int): IrisVideo? {
        val video = videoDao.loadVideoById(videoId) ?: return null
        // Attaches the reflection so later calls such as updateVideo and the logger see it.
        video.reflection = reflectionDataManager.reflectionFromVideo(video)
        return video
    }
    suspend fun videoByUserId(user: Int): List<IrisVideo> {
        return videoDao.loadVideosByUserId(user)
    }

    suspend fun videos(): List<IrisVideo> {
        return videoDao.videos(10)
    }
    /**
     * Nothing runs until subscription; the Observable emits decryption progress values, then
     * completes after export or fails with the decryption error or one of the two errors below.
     */
    fun saveVideoToGallery(irisVideo: IrisVideo): Observable<Int> {
        IrisLogger.logInfo(irisVideo, "saveVideoToGallery")
        return Observable.create { emitter ->
            val encryptionManager = EncryptorManager()
            // Export only proceeds for an encrypted video whose upload status is not still
            // processing.
            if (irisVideo.isVideoEncrypted() && irisVideo.uploadStatus.isFileProcessing().not()) {
                encryptionManager.decryptVideo(irisVideo, { progress ->
                    emitter.onNext(progress)
                }) { result ->
                    val path = when (result) {
                        is Result.Ok -> result.value
                        // A failed decryption ends the export; the encrypted original is left alone.
                        is Result.Err -> return@decryptVideo emitter.onError(result.error)
                    }
                    val filePath = File(path)

                    if (filePath.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val resolver = context.contentResolver
                            val contentUri =
                                MediaStore.Video.Media.getContentUri(
                                    MediaStore.VOLUME_EXTERNAL_PRIMARY
                                )
                            val newVideo = ContentValues()
                            // The suffix follows the video id in the display name, e.g. id 42
                            // gives 42_<suffix>.mp4, so repeated exports of one video get separate
                            // entries.
                            val iristoFilename = ('a'..'z').randomString(4)
                            newVideo.put(MediaStore.Video.Media.DISPLAY_NAME, "${irisVideo.id}_${iristoFilename}.mp4")
                            // IS_PENDING set to 1 keeps the entry hidden from other apps while its
                            // bytes are written.
                            newVideo.put(MediaStore.Video.Media.IS_PENDING, 1)
                            val newVideoUri =
                                resolver.insert(contentUri, newVideo)


                            // When insert returns null, the copy and the pending release are
                            // skipped, yet the flow still deletes the decrypted file and
                            // completes.
                            if (newVideoUri != null) {
                                copyFileData(newVideoUri, filePath)

                                newVideo.clear()
                                // Now that we're finished, release the "pending" status, and allow other apps to view the video.
                                newVideo.put(MediaStore.Video.Media.IS_PENDING, 0)
                                resolver.update(newVideoUri, newVideo, null, null)
                            }
                        } else {
                            val irisTmpFolder = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                            val irisTmpFile = File("${irisTmpFolder?.absolutePath}/${irisVideo.id}.mp4")

                            // With a single file as source, copyRecursively copies just that file;
                            // overwrite replaces an earlier export saved under the same id.
                            filePath.copyRecursively(irisTmpFile, overwrite = true)

                            val mediaScanIntent = ContentValues()
                            // The DATA column points the new MediaStore row at the copied file, so
                            // the gallery can index it.
                            mediaScanIntent.put(MediaStore.Video.Media.DATA, irisTmpFile.absolutePath)
                            mediaScanIntent.put(MediaStore.Images.Media.MIME_TYPE, "video/*")
                            context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaScanIntent)

                        }
                        // Runs after either branch, so the decrypted copy is removed once exported.
                        filePath.delete()
                        emitter.onComplete()
                    } else {
                        emitter.onError(IOException("Decrypted video file not found"))
                    }
                }
            } else {
                emitter.onError(IllegalStateException("Video is not encrypted or is still processing"))
            }

        }
    }
    /**
     * Opens the MediaStore entry for writing and streams the file into it; each use block closes
     * its stream or descriptor even when the copy throws, and FileUtils.copy needs Android Q.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun copyFileData(destinationContentUri: Uri, fileToExport: File) {
        context.contentResolver.openFileDescriptor(destinationContentUri, "w").use { parcelFileDescriptor ->
            FileInputStream(fileToExport).use {
                FileOutputStream(parcelFileDescriptor!!.fileDescriptor).use { fileOutputStream ->
                    FileUtils.copy(it, fileOutputStream)
                }
            }
        }
    }

    /**
     * Copies all bytes between two content URIs; if either stream fails to open and comes back
     * null, nothing is copied and no error is raised.
     */
    @Throws(IOException::class)
    fun copyUri(destinationUri: Uri, originUri: Uri) {
        context.contentResolver.openInputStream(originUri).use { input ->
            context.contentResolver.openOutputStream(destinationUri, "w").use { output ->
                if (output != null && input != null) {
                    input.copyTo(output, DEFAULT_BUFFER_SIZE)
                }
                input?.close()
                output?.close()
            }
        }
    }
}
