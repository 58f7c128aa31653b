/*
 * Runs an upload system check: it creates a sample video record, logs in a test user, asks for
 * upload authorization, then sends a bundled sample file to S3 through TransferUtility. run starts
 * startUpload in a coroutine, whose authorization callback feeds prepareForUpload, which builds an
 * S3 client from the video's awsDetails and attaches a TransferListener. The outcome is written to
 * checkStatus and reported to view and passedCallback from those callbacks. The created video, and
 * the user stored on its reflection, are kept in state so clean can delete them.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity
import android.os.Environment
import android.util.Log
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisReflectionManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.data.login.LoginManagerInterface
import com.draronor.discoverykit.data.regionFromEndpoint
import com.draronor.discoverykit.model.IrisVideo
import io.reactivex.Completable
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class AmazonUploadSystemCheck(
    override val title: String,
    override val context: Activity,
    override val passedCallback: () -> Unit,
) : SystemCheck() {

    /**
     * Optional listener for outcome and progress; each call below is skipped while it is null.
     */
    override var view: SystemCheckViewInterface? = null

    val loginManager: LoginManagerInterface = LoginManager(context)
    val irisReflectionManager: IrisReflectionManager = IrisReflectionManager(context)
    val reflectionDataManager: IrisReflectionDataManager = IrisReflectionDataManager(context)
    val videoManager: IrisVideoDataManager = IrisVideoDataManager(context)
    /**
     * Set by startUpload before login so clean can reach this video, and through its reflection
     * the user, on any later path.
     */
    private var video: IrisVideo? = null

    /**
     * Last percentage reported by the transfer listener; stays 0 until the first progress event.
     */
    var percentageProgress: Int = 0

    override fun run(): Completable {
        // The Completable completes as soon as the upload coroutine starts. The check's real
        // outcome is reported later, through checkStatus, the view and passedCallback.
        return Completable.create { emitter ->
            GlobalScope.launch {
                // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, and the job
                // is not tied to the Activity's lifecycle.
                startUpload()
            }
            emitter.onComplete()
        }
    }

    private suspend fun startUpload() {
        val video = videoManager.new()
        this.video = video
        // The reflection must exist before login, because the logged-in user is stored on it and
        // clean finds the user only through video.reflection.
        video.reflection = reflectionDataManager.new(video)
        // Log in with a test account so a temporary user owns the uploaded sample
        when (
            val result = loginManager.login2(
                "test-user",
                "YOUR_TEST_SECRET",
                true,
                true,
                true
            )
        ) {
            is Result.Ok -> {
                video.reflection?.user = result.value

                // The callback receives the authorization response that prepareForUpload needs for
                // the bucket and object name prefix.
                irisReflectionManager.uploadVideo(
                    video,
                    { uploadResult ->
                        when (uploadResult) {
                            is Result.Ok -> {
                                prepareForUpload(uploadResult.value, video)
                            }
                            is Result.Err -> {
                                // Marks failure and deletes the test video and user created so
                                // far.
                                checkStatus = SystemCheckStatus.Error
                                view?.checkError()
                                clean()
                            }
                        }
                    },
                    true
                )
            }
            is Result.Err -> {
                // The status and view are updated on the main thread; clean is started afterwards
                // and runs in its own coroutine.
                withContext(Dispatchers.Main) {
                    checkStatus = SystemCheckStatus.Error
                    view?.checkError()
                }
                clean()
            }
        }
    }

    /**
     * Deletes the video first, then the user, inside one coroutine; each step does nothing if its
     * value is null.
     */
    fun clean() {
        GlobalScope.launch {
            video?.let { videoManager.deleteVideo(it) }
            video?.reflection?.user?.let { loginManager.deleteUser(it) }
        }
    }

    private fun prepareForUpload(
        requestResult: AuthorizePrimaryResponse,
        irisVideo: IrisVideo?
    ) {
        // A primary video gets part 1; a non-primary or null video gets part 2. With prefix "p"
        // and a primary video the key is "p/1234567890_part_1.mov".
        val newLoopValue: Int = if (irisVideo?.isPrimaryVideo() == true) 1 else 2
        val objectName =
            requestResult.data.upload.parameters.objectNamePrefix + "/1234567890_part_" + newLoopValue + ".mov"

        // With no awsDetails there are no credentials, so s3 and transferUtility stay null.
        val credentials =
            irisVideo?.awsDetails?.let {
                BasicSessionCredentials(
                    it.accessKey,
                    it.secretKey,
                    it.tokenTemporary
                )
            }

        // The region is derived from the endpoint host; a missing endpoint passes an empty string
        // to regionFromEndpoint.
        val s3: AmazonS3Client? = credentials?.let {
            AmazonS3Client(
                it,
                IrisRegionManager.getInstance(DraroNorApplication.appContext)
                    .regionFromEndpoint(irisVideo?.awsDetails?.endpoint.orEmpty())
            )
        }
        s3?.setEndpoint("https://" + irisVideo?.awsDetails?.endpoint)

        val transferUtility = s3?.let {
            TransferUtility.builder().s3Client(it).context(context).build()
        }

        when (irisVideo) {
            // With no video nothing is uploaded and checkStatus is left as it was.
            null -> return
            else -> {
                try {
                    // The sample is copied from assets into the app's external DCIM files
                    // directory so it can be uploaded as a File from the same path built below.
                    val inputStream = context.resources.assets.open("sampleipod.m4v")

                    val path =
                        "${context.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString()}/sampleipod.m4v"

                    inputStream.toFile(path)

                    val uploadObserver: TransferObserver? = transferUtility!!.upload(
                        requestResult.data.upload.parameters.bucket,
                        objectName,
                        File(
                            context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                                .toString() + "/sampleipod.m4v"
                        )
                    )
                    setTransferObserverListeners(uploadObserver!!, requestResult)
                } catch (e: IOException) {
                    checkStatus = SystemCheckStatus.Error
                    view?.checkError()
                }
            }
        }
    }

    private fun setTransferObserverListeners(
        uploadObserver: TransferObserver,
        requestResult: AuthorizePrimaryResponse
    ) {
        uploadObserver.setTransferListener(object : TransferListener {

            override fun onError(id: Int, ex: Exception) {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
            }

            override fun onProgressChanged(id: Int,
                                           bytesCurrent: Long,
                                           bytesTotal: Long) {
                // Example: 512 of 2048 bytes gives 0.25 × 100 = 25. For 0 of 0 the float division
                // gives NaN, which toInt turns into 0.
                val percentDone = ((bytesCurrent.toFloat() / bytesTotal.toFloat()) * 100).toInt()
                percentageProgress = percentDone
                view?.onProgress(percentDone)
                // Megabytes use integer division, so 5,000,000 bytes logs as 4 MB.
                Log.d("Iris", "progress: $bytesCurrent Bytes, ${bytesCurrent / 1024 / 1024} MB / $bytesTotal percentage: $percentDone")
            }

            override fun onStateChanged(id: Int, state: TransferState) {
                // Only COMPLETED and FAILED change the status; states such as IN_PROGRESS or
                // WAITING are ignored.
                when (state) {
                    TransferState.COMPLETED -> {
                        checkStatus = SystemCheckStatus.Ok
                        view?.checkOk()
                        // passedCallback fires only here, after the whole transfer has completed.
                        passedCallback.invoke()
                    }
                    TransferState.FAILED -> {
                        checkStatus = SystemCheckStatus.Error
                        view?.checkError()
                    }
                    else -> {}
                }
            }
        })
    }

}
