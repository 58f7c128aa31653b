/*
 * Queues videos and uploads them one at a time to S3, moving on to the next queued video whenever
 * one finishes, fails or the network comes back. add puts a video at the front of the list as
 * queued and calls checkAndStartNextUpload, which does nothing while any video is inProgress and
 * otherwise starts the first queued one. startUpload marks it inProgress and asks the reflection
 * manager to authorise it. On success, a TransferUtility built from the video's session
 * credentials resumes an existing transfer with the same key or starts a new one. The transfer
 * listener reports progress, confirms completion with the server through confirmUpload and
 * finished, and on errors lets the queue continue.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.util.Log
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.ObjectMetadata
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.IrisReflectionManager
import com.draronor.discoverykit.data.IrisReflectionManagerInterface
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.regionFromEndpoint
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import io.reactivex.schedulers.Schedulers
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages the upload of videos.
 * Ensures only one video is uploaded at a time, while taking into account the connectivity of the network
 */
class IrisUploader(val context: Context, private val irisReflectionManager: IrisReflectionManagerInterface = IrisReflectionManager(context)) {
    /**
     * Counts every video still in the list, whatever its upload status, so errored videos that
     * were never removed are included.
     */
    val numOfVideos: Int get() {
        return videos.size
    }
    /**
     * Newest first, because add inserts at index 0; a video leaves the list only through remove,
     * which finished calls after the server confirms the upload.
     */
    private var videos = mutableListOf<IrisVideo>() //List of video to be uploaded. NB. May not be started...
    private var transferObservers = arrayListOf<TransferObserver>()

    private val irisVideoData: IrisVideoDataManager = IrisVideoDataManager(context)


    /**
     * Replaced each time uploadVideo builds a utility; onError uses it to delete transfer records,
     * so it refers to the most recent upload's utility.
     */
    var currentTransferUtility: TransferUtility? = null
    private val connectivityManager: ConnectivityManager = ConnectivityManager(context)

    var listener: IrisUploaderListener?  = null

    init {
        // Each true emission means the connection came back; because checkAndStartNextUpload
        // returns while an upload is in progress, repeated emissions cannot start a second upload.
        connectivityManager.connectionActivatedObserver.subscribeOn(Schedulers.io()).subscribe {
            if (it) {
                checkAndStartNextUpload()
            }
        }
    }
    companion object {
        val TAG = "IrisUploader"

        /**
         * Applied to every S3 client in transferUtilityFromAwsDetails; the timeouts are in
         * milliseconds, so 20000 is 20 seconds to connect and 30000 is 30 seconds of socket
         * inactivity.
         */
        val MAX_ERROR_RETRY = 2
        val CONNECTION_TIMEOUT_IN_MS = 20000
        val SOCKET_TIMEOUT_IN_MS = 30000


        /**
         * Volatile lets the unlocked read in getInstance see an instance that another thread has
         * just published.
         */
        @Volatile
        private var _instance: IrisUploader? = null

        fun getInstance(): IrisUploader {
            // Double-checked locking: the second null check inside the lock stops two threads that
            // both missed the fast path from each creating an uploader.
            return _instance ?: synchronized(this) {
                _instance ?: IrisUploader(DraroNorApplication.appContext).also { _instance = it }
            }
        }
    }


    @Synchronized
    fun add(video: IrisVideo) {
        Log.d(TAG,"IrisUploader:add video $video")
        // Equality decides duplicates; a video already in the list keeps its position but is still
        // set back to queued below. Example: add A, then add B, gives [B, A], so B is the next to
        // start.
        if (!videos.contains(video)) {
                videos.add(0, video)
        }
        Log.d(TAG,"IrisUploader:add video num videos ${videos.size}")
        video.uploadStatus = UploadStatus.queued

        checkAndStartNextUpload()
    }


    @Synchronized
    fun remove(video: IrisVideo) {
        if (videos.contains(video)) {
            videos.remove(video)
        }
    }

    /**
     * Synchronized so that add, the connectivity observer and the transfer callbacks cannot both
     * see no active upload and start two videos at once.
     */
    @Synchronized
    fun checkAndStartNextUpload() {
        if(isUploading()) return
        // Takes the first queued video in list order, which is the most recently added;
        // inProgress, completed and errored videos are skipped, and nothing happens when none is
        // queued.
        val videoToStart =
            videos.firstOrNull { video -> video.uploadStatus == UploadStatus.queued} ?: return
        startUpload(videoToStart)
    }

    private fun startUpload(video:IrisVideo) {
        // Set before the asynchronous authorisation, so isUploading already blocks other starts
        // while the server call is pending.
        video.uploadStatus = UploadStatus.inProgress
        authorise(video)
    }


    private fun authorise(video: IrisVideo) {
        Log.d("IrisUploader", "authorise: ${video.reflectionId}")
        // On success, comments are sent on a separate coroutine that is not awaited, so the file
        // upload starts at once. They are cleared only if sending succeeds, so a failed send
        // leaves them on the reflection. On failure the error is stored and the next queued video
        // is tried.
        irisReflectionManager.uploadVideo(video, {
            when (it) {
                is Result.Ok -> {
                    GlobalScope.launch {
                        val response = irisReflectionManager.sendComments(video)
                        when (response) {
                            is Result.Ok -> {
                                video.reflection?.comments = null
                            }
                            is Result.Err -> {
                            }
                        }
                    }
                    IrisLogger.logInfo(video, "IrisUploader:authorise: ok")
                    uploadVideo(video)
                }

                is Result.Err -> {
                    IrisLogger.logInfo(video, "IrisUploader:authorise: error ${it.error}")
                    video.error = it.error
                    checkAndStartNextUpload()
                }
            }
        })
    }

    var currentVideoUpload: IrisVideo? = null
    /**
     * Runs only after authorisation succeeds, which is expected to have filled in the video's AWS
     * details.
     */
    private fun uploadVideo(video: IrisVideo) {
        IrisLogger.logInfo(video, "IrisUploader:uploadVideo")
        video.awsDetails?.let { awsDetails ->
            currentVideoUpload = video
            val transferUtility = transferUtilityFromAwsDetails(awsDetails)
            currentTransferUtility = transferUtility

            // Matching by upload key lets an interrupted transfer resume from its stored state
            // instead of re-uploading the whole file.
            val transferObserver = transferUtility.transferObserverByVideo(video)

            // Used only for new uploads; a resumed transfer keeps the settings it was created
            // with.
            val metadata = ObjectMetadata().apply {
                this.setHeader("x-amz-storage-class", "INTELLIGENT_TIERING")
            }

            if (transferObserver != null) {
                transferUtility.resume(transferObserver.id)
                transferObservers.add(transferObserver)
                setTransferObserverListeners(transferObserver, video)
            } else {
                video.getFile()?.let { file ->
                    val newObserver =
                        transferUtility.upload(
                            awsDetails.bucket,
                            awsDetails.uploadKey,
                            file,
                            metadata,
                        )
                    setTransferObserverListeners(newObserver, video)
                } ?: run {
                    // The error ends the inProgress status, which would block every later upload.
                    video.error = ErrorQueue(context, ErrorQueue.ErrorQueueType.NO_FILE)
                    checkAndStartNextUpload()
                    return
                }
            }
            // Called only once a transfer has been resumed or started; both failure branches
            // return before reaching it.
            CurrentVideoManager.getInstance().currentVideoChanged()
        } ?: run {
            IrisLogger.logInfo(video, "IrisUploader:uploadVideo No AWS details")
            // Nothing can be uploaded without credentials and a bucket, so the video is given an
            // error and the queue moves on.
            video.error = Error("No AWS details")
            checkAndStartNextUpload()
            return
        }
    }

    private fun setTransferObserverListeners(transferObserver: TransferObserver, video: IrisVideo) {
        transferObserver.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                IrisLogger.logInfo(video, "IrisUploader:onStateChanged $state")
                when (state) {
                    // confirmUpload suspends on a server call, so it runs in a coroutine instead
                    // of on the callback thread.
                    TransferState.COMPLETED -> {
                        GlobalScope.launch {
                            confirmUpload(video)
                        }
                    }
                    // Re-asserts inProgress and notifies the listener, for example when a transfer
                    // restarts after a network pause; other states change nothing here.
                    TransferState.IN_PROGRESS -> {
                        video.uploadStatus = UploadStatus.inProgress
                        listener?.onUploadStatusChanged(video)
                    }
                    else -> {}
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                // A fraction from 0 to 1: 5,242,880 of 10,485,760 bytes gives 0.5, logged as 5 MB
                // and 50 percent. Float division by a zero total yields NaN or infinity instead of
                // throwing.
                val percentage = (bytesCurrent.toFloat() / bytesTotal)
                video.updateUploadProgress(
                    percentage,
                    bytesCurrent,
                    bytesTotal
                )

                Log.d(
                    "dk",
                    "IrisUploader:progress: ${bytesCurrent} Bytes, ${bytesCurrent / (1024 * 1024)} MB / ${bytesTotal} percentage: ${(percentage * 100).toInt()}"
                )
            }

            override fun onError(id: Int, ex: Exception) {
                IrisLogger.logErrorVideo(video, ex.localizedMessage)
                // For S3 service errors the transfer record is deleted, so transferObserverByVideo
                // finds nothing on the next attempt and a fresh upload starts. Other errors keep
                // the record so the transfer can be resumed.
                val err = if(ex as? AmazonS3Exception != null) {
                    currentTransferUtility?.deleteTransferRecord(id)
                    Error("Amazon Error ${ex.errorCode}. ${context.resources.getString(R.string.upload_cancelled)}")
                } else {
                    Error(context.resources.getString(R.string.upload_cancelled))
                }
                video.error = err
                listener?.onUploadStatusChanged(video)
                video.restartUploadAttempts()
                checkAndStartNextUpload()
            }
        })
    }

    /**
     * Tells the server the upload is complete. On failure the video stays in the list with its
     * error. The listener is notified on the main thread whatever the outcome.
     */
    private suspend fun confirmUpload(video: IrisVideo) {
        IrisLogger.logInfo(video, "IrisUploader:confirmUpload")
        val response = irisReflectionManager.completed(video)
        when (response) {
            is Result.Ok -> {
                //Remove completed video from list.
                currentVideoUpload = null
                finished(video)
            }
            is Result.Err -> {
                video.error = response.error
            }
        }
        withContext(Dispatchers.Main) {
            listener?.onUploadStatusChanged(video)
        }
        IrisLogger.forceToUpload()
    }

    /**
     * The status becomes completed and the video is removed before checkAndStartNextUpload runs,
     * so it no longer counts as in progress and cannot be picked again.
     */
    private suspend fun finished(irisVideo: IrisVideo) {
        irisVideo.setUploaded(true)
        irisVideo.uploadedDate = Date()
        irisVideo.uploadStatus = UploadStatus.completed
        remove(irisVideo)
        //persist the updated video
        irisVideoData.updateVideo(irisVideo)

        //check if there are any other videos waiting to be uploaded
        checkAndStartNextUpload()
        withContext(Dispatchers.Main) {
            CurrentVideoManager.getInstance().currentVideoChanged()
        }
    }

    fun TransferUtility.transferObserverByVideo(
        video: IrisVideo
    ): TransferObserver? {
        // Returns the first stored upload transfer whose key equals the video's upload key, or
        // null if there is none.
        return getTransfersWithType(TransferType.UPLOAD)
            .firstOrNull {
                it.key == video.awsDetails?.uploadKey
            }
    }

    private fun transferUtilityFromAwsDetails(
        awsDetails: IrisVideo.AwsDetails
    ): TransferUtility {
        // Temporary session credentials taken from the video's own details, so each upload gets a
        // client authorised only for what the server issued.
        val credentials = BasicSessionCredentials(awsDetails.accessKey, awsDetails.secretKey, awsDetails.tokenTemporary)
        val configuration = ClientConfiguration()
            .withMaxErrorRetry(MAX_ERROR_RETRY)
            .withConnectionTimeout(CONNECTION_TIMEOUT_IN_MS)
            .withSocketTimeout(SOCKET_TIMEOUT_IN_MS)

        // The region is derived from the endpoint host, and the endpoint is then set explicitly
        // over HTTPS so requests go to that exact host.
        val client = AmazonS3Client(credentials,
            IrisRegionManager.getInstance(DraroNorApplication.appContext).regionFromEndpoint(awsDetails.endpoint), configuration)
        client.setEndpoint("https://${awsDetails.endpoint}")
        // The transfers pause and resume with the network through this handler, which they need created first.
        TransferNetworkLossHandler.getInstance(DraroNorApplication.appContext)

        // A new utility is built for every upload because the credentials differ per video.
        return TransferUtility.builder()
            .s3Client(client)
            .context(DraroNorApplication.appContext)
            .build()
    }

    @Synchronized
    fun isUploading(): Boolean {
        // Also true for a video still awaiting authorisation, since startUpload marks it
        // inProgress before the server replies.
        return videos.any { video ->
            video.uploadStatus == UploadStatus.inProgress
        }
    }
}
