/*
 * Represents one recorded video as a Room table row and also carries in-memory upload and
 * encryption state that is never stored. The stored columns hold file path, timing, hash,
 * encryption and upload facts; the ignored fields hold the linked reflection, server upload
 * settings, error, status, listeners and Rx subjects. Status changes flow through uploadStatus
 * into statusObservable and the listener. Upload and encryption progress are pushed to both a
 * listener and a PublishSubject. Identity for equals and hashCode is the local path alone.
 */
package com.draronor.discoverykit.model

import android.net.Uri
import android.text.format.DateUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.utils.convertEpochToTime
import com.draronor.discoverykit.utils.convertLongToTime
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.Serializable
import java.util.Date
import kotlin.math.abs
import kotlin.math.max

/**
 * localPath and sha256 are unique indexes, so inserting a second row with the same non-null path
 * or hash violates the constraint; SQLite still allows several NULLs in a unique column.
 */
@Entity(
    tableName = IrisVideo.IrisVideoEntry.TABLE_NAME,
    indices = [
        Index(value = [IrisVideo.IrisVideoEntry.COLUMN_REFLECTION], unique = false),
        Index(value = [IrisVideo.IrisVideoEntry.COLUMN_LOCAL_PATH], unique = true),
        Index(value = [IrisVideo.IrisVideoEntry.COLUMN_SHA256], unique = true)
    ],
    ignoredColumns = ["reflection"]
)
data class IrisVideo(
    @ColumnInfo(IrisVideoEntry.COLUMN_LOCAL_PATH)
    var localPath: String? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_RECORD_START_TIME)
    var recordStartTime: Long? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_LOCAL_ID)
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_RECORD_STOP_TIME)
    var recordStopTime: Long? = null,

    // Is this video fully recorded??
    @ColumnInfo(IrisVideoEntry.COLUMN_IS_RECORDED)
    var isRecorded: Boolean? = null,

    // SHA256 file hash
    @ColumnInfo(IrisVideoEntry.COLUMN_SHA256)
    var sha256: String? = null,

    // Duration of video in milliseconds
    @ColumnInfo(IrisVideoEntry.COLUMN_DURATION_SECONDS)
    var durationSeconds: Long? = null,

    // The app version when the video was recorded.
    @ColumnInfo(IrisVideoEntry.COLUMN_VERSION_RECORDED)
    var versionRecorded: String? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_ENCRYPTION_KEY)
    var encryptionKey: String? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_ENCRYPTED)
    var encrypted: String? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_REFLECTION)
    var reflectionId: Int? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_IS_UPLOADED)
    var uploaded: Int? = null,

    // Date and time the video upload has completed.
    @ColumnInfo(IrisVideoEntry.COLUMN_UPLOADED_TIME)
    var uploadedTime: Long? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_ID_VIDEO)
    var idVideo: Int? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_AUDIO_FILES)
    var audioFiles: ArrayList<String>? = null,

    @ColumnInfo(IrisVideoEntry.COLUMN_TRIM_SECONDS)
    var trimSeconds: Double? = null
) {
    // Not stored, but the setter copies value?.id into reflectionId, so assigning null also clears
    // the stored link.
    @Ignore
    var reflection: IrisReflection? = null
        set(value) {
            reflectionId = value?.id
            field = value
        }

    // AWS Upload settings from the server.
    @Ignore
    var awsDetails: AwsDetails? = null

    // If the upload error is not null, the upload has errored.
    @Ignore
    var error: Error? = null
        set(value) {
            // Only a change from no error to an error uses up an attempt, so repeated errors
            // without a clear in between count once; the floor of 0 keeps the count from going
            // negative.
            if (field == null && value != null) {
                uploadAttempts = max(0, uploadAttempts - 1)
            }
            field = value

            // Routing through the uploadStatus setter also notifies observers; if the status is
            // encrypting, that setter returns early and the status stays unchanged.
            if (value != null) {
                uploadStatus = UploadStatus.error
                videoProgress.uploadProgress = 0f
            }
        }

    @Ignore
    var uploadedDate: Date? = null
        get() {
            // Reads from uploadedTime, not the backing field, so a value loaded from the database
            // shows here even if the setter never ran.
            return uploadedTime?.let { Date(it) }
        }
        set(value) {
            field = value
            uploadedTime = value?.time
        }

    @Ignore
    private var _uploadStatus: UploadStatus = UploadStatus.unknown

    var uploadStatus: UploadStatus
        get() = _uploadStatus
        set(value) {
            // Computed before the encrypting check, so a blocked update sends no notification.
            val changed = value != _uploadStatus

            // Block updating the status whilst encrypting
            if (_uploadStatus == UploadStatus.encrypting) return
            // Once the status is encrypting, this setter can't leave it; only resetStatus, which
            // writes through set_uploadStatus directly, gets out of that state.
            set_uploadStatus(value)

            // Any status other than error clears error; because error goes from set to null here,
            // no attempt is used up.
            if (_uploadStatus != UploadStatus.error) {
                error = null
            }

            if (changed) {
                uploadProgressListener?.onStatusChanged(this)
            }
        }

    // Number of upload attempts remaining.
    @Ignore
    private var uploadAttempts: Int = 2

    // Return whether or not we are able to upload via the uploadAttempts.
    val canUpload: Boolean get() = uploadAttempts > 0

    // Starts at 2, so two separate errors bring canUpload to false until this is called.
    fun restartUploadAttempts() {
        uploadAttempts = 2
    }

    // Format flags for getRecordStartDateString and getUploadedDateString
    @Ignore
    private val dateFormatFlags =
        DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH

    class IrisVideoEntry {
        companion object {
            const val TABLE_NAME = "IrisVideo"
            const val COLUMN_LOCAL_PATH = "localPath"
            const val COLUMN_RECORD_START_TIME = "recordStartTime"
            const val COLUMN_LOCAL_ID = "id"
            const val COLUMN_RECORD_STOP_TIME = "recordStopTime"
            const val COLUMN_IS_RECORDED = "isRecorded"
            const val COLUMN_DURATION_SECONDS = "durationSeconds"
            const val COLUMN_IS_UPLOADED = "isUploaded"
            const val COLUMN_UPLOADED_TIME = "uploadedTime"
            const val COLUMN_SHA256 = "sha256"
            const val COLUMN_VERSION_RECORDED = "versionRecorded"
            const val COLUMN_ENCRYPTION_KEY = "encryptionKey"
            const val COLUMN_ENCRYPTED = "isEncrypted"
            const val COLUMN_REFLECTION = "reflection"
            const val COLUMN_ID_VIDEO = "idVideo"
            const val COLUMN_AUDIO_FILES = "audioFiles"
            const val COLUMN_TRIM_SECONDS = "trimSeconds"
        }
    }

    // Declared after _uploadStatus, so it starts with unknown; as a BehaviorSubject it gives each
    // new subscriber the latest status.
    val statusObservable: BehaviorSubject<UploadStatus> = BehaviorSubject.createDefault(_uploadStatus)

    // Writes the status and emits it with no encrypting guard, error clearing or listener call;
    // those happen only in the uploadStatus setter.
    private fun set_uploadStatus(uploadStatus: UploadStatus) {
        _uploadStatus = uploadStatus
        statusObservable.onNext(uploadStatus)
    }

    val videoProgress = VideoProgress()
    val videoUploadObservable = PublishSubject.create<VideoUploadInfo>()
    val videoEncryptionObservable = PublishSubject.create<VideoEncryptionInfo>()

    /**
     * -- PUBLIC METHODS --
     */

    fun isUploaded(): Boolean {
        // Stored as an Int: 1 means uploaded, while 0 or null both read as false.
        return uploaded?.let { it == 1 } ?: false
    }

    fun setUploaded(hasUploaded: Boolean) {
        uploaded = if (hasUploaded) 1 else 0
    }

    // Emits unknown even when the status is encrypting, and leaves error as it is.
    fun resetStatus() {
        set_uploadStatus(UploadStatus.unknown)
    }

    fun getRecordStartDate(): Date? {
        return recordStartTime?.let { Date(it) }
    }

    fun getUploadedDateString(): String? {
        return uploadedDate?.let {
            DateUtils.formatDateTime(DraroNorApplication.appContext, it.time, dateFormatFlags)
        }
    }

    fun getRecordStartDateString(): String? {
        return getRecordStartDate()?.let {
            DateUtils.formatDateTime(DraroNorApplication.appContext, it.time, dateFormatFlags)
        }
    }

    fun setRecordStartDate(date: Date) {
        recordStartTime = date.time
    }

    fun getRecordStopDate(): Date? {
        return recordStopTime?.let { Date(it) }
    }

    fun setRecordStopDate(date: Date) {
        // Setting the stop time also marks the video as fully recorded; setting the start time has
        // no such effect.
        recordStopTime = date.time
        isRecorded = true
    }

    fun isVideoEncrypted(): Boolean = encryptionKey != null

    fun fileSizeText(): String {
        return localPath?.let {
            val file = File(Uri.parse(it).path!!)
            // Example: 1,572,864 bytes is 1536 KB, above 1024, so the text is 1.50 MB; 512,000
            // bytes gives 500.00 KB. A null path gives an empty string.
            val kbytes: Double = file.length() / 1024.0
            var str: String? = null

            if (kbytes > 1024) {
                val mbytes: Double = kbytes / 1024.0
                str = "${"%.2f".format(mbytes)} MB"
            } else {
                str = "${"%.2f".format(kbytes)} KB"
            }

            str
        } ?: return ""

    }

    fun fileSize(): Long? {
        return getFile()?.length()
    }

    // Returns null when there is no path or when the file is not on disk.
    fun getFile(): File? {
        return localPath?.let {
            val videoFile = File(Uri.parse(it).path!!)
            if (videoFile.exists()) videoFile else null
        }
    }

    fun duration(): String? {
        return durationSeconds?.let {
            // The value is treated as milliseconds. Example: 3,725,000 becomes 3725 s and then
            // 1:02:05; -5000 gives -0:00:05, while -500 divides to 0 and gives 0:00:00 with no
            // sign.
            val seconds: Long = abs(it / 1000)
            val hours = seconds / 3600
            val mins = seconds % 3600 / 60
            val secs = seconds % 3600 % 60
            val out = "%d:%02d:%02d".format(hours, mins, secs)
            if (it / 1000 < 0) "-$out" else out
        }
    }

    // The same progress goes to videoProgress, then the listener, then the subject, so all three
    // see identical values.
    fun updateUploadProgress(progress: Float, bytesSent: Long, bytesTotal: Long) {
        videoProgress.uploadProgress = progress
        uploadProgressListener?.onUploadProgressChanged(progress, bytesSent, bytesTotal)
        videoUploadObservable.onNext(VideoUploadInfo(progress, bytesSent, bytesTotal))
    }

    // Only localPath is compared, so two objects with different ids or timings but the same path
    // are equal; two null paths are also equal.
    override fun equals(other: Any?): Boolean {
        return other.let {
            if (it is IrisVideo) it.localPath == this.localPath else false
        }
    }

    override fun toString(): String {
        return "localPath=$localPath, recordStartTime=${recordStartTime?.convertLongToTime()}, id=$id, " +
                "recordStopTime=${recordStopTime?.convertLongToTime()}, isRecorded=$isRecorded, durationSeconds=$durationSeconds, " +
                "versionRecorded=$versionRecorded, isEncrypted=${isVideoEncrypted()}, " +
                "uploadedTime=$uploadedTime, uploaded=$uploaded, reflectionId=$reflectionId, " +
                "sha256=$sha256, Reflection: ${reflection}, isPrimaryVideo=${isPrimaryVideo()}, " +
                "size=${fileSizeText()} aws=${awsDetails?.uploadKey} idVideo=$idVideo audioFiles=$audioFiles trim=$trimSeconds"
    }

    // A video with no reflection attached counts as primary.
    fun isPrimaryVideo(): Boolean {
        return reflection?.isPrimary ?: true
    }

    @Ignore
    var encryptionProgressListener: EncryptionProgressListener? = null

    // An inner class, so each instance reports to the listener and subject of its own IrisVideo.
    inner class VideoProgress : Serializable {
        var uploadProgress: Float = 0f

        var encryptionProgress: Int = 0
            set(value) {
                // Each assignment, even of the same value, notifies the listener and emits the
                // value as a Float.
                field = value
                encryptionProgressListener?.onEncryptionProgressChanged(value)
                videoEncryptionObservable.onNext(VideoEncryptionInfo(value.toFloat()))
            }
    }

    data class VideoUploadInfo(
        val progress: Float,
        val bytesSent: Long,
        val bytesTotal: Long
    )

    data class VideoEncryptionInfo(
        val progress: Float
    )

    @Ignore
    var uploadProgressListener: UploadProgressListener? = null

    // Holds the server's temporary upload credentials and target for this video; Serializable so
    // it can travel with the video.
    data class AwsDetails(
        val secretKey: String,
        val accessKey: String,
        val tokenTemporary: String,
        val bucket: String,
        val endpoint: String,
        val uploadKey: String,
        val vmk: String,
        val expires: Long
    ) : Serializable {
        /**
         * Set after creation rather than passed to the constructor, so they are not part of the
         * data class equals.
         */
        var etag: String? = null
        var amazonObjectNamePrefix: String? = null

        /**
         * Prints only the expiry, so the key and token fields don't appear in the output.
         */
        override fun toString(): String {
            return "expires= " + expires.convertEpochToTime()
        }
    }

    override fun hashCode(): Int {
        // Hashes localPath alone, as equals compares it alone. A null path counts as 0.
        return localPath?.hashCode() ?: 0
    }
}
