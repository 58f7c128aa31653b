/*
 * Wraps the server calls for a recorded video's reflection: creating it, trashing it, authorising
 * an upload, confirming the upload, sending comments and reading reflection info. Each call builds
 * a fresh repository or API object from the shared AtlasAPIBuilder instance and the user-agent
 * string. Each call reads the authorization key from the reflection's user. When that key is
 * missing or rejected, some paths log in again through the login manager, write the new key back
 * onto the user object, and call themselves again. uploadVideo fills in idVideo and awsDetails on
 * the video. completed reads awsDetails and sendComments reads idVideo, so both depend on a
 * successful upload authorisation having run first.
 */
package com.draronor.discoverykit.data

import android.content.Context
import android.os.Build
import android.util.Log
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryRequest
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.comments.CommentRequest
import com.draronor.android_sdk.data.confirm.IrisConfirmResponse
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionRequest
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionResponse
import com.draronor.android_sdk.data.deleteReflection.DeleteReflectionRequest
import com.draronor.android_sdk.data.reflectionInfo.IrisReflectionInfo
import com.draronor.android_sdk.model.ChronosMetadata
import com.draronor.android_sdk.model.UploadMetadata
import com.draronor.android_sdk.networking.Resource
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.networking.Status
import com.draronor.android_sdk.repository.AuthRepository
import com.draronor.android_sdk.repository.ReflectionsRepository
import com.draronor.android_sdk.utils.base64String
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.data.login.LoginManagerInterface
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.AuthStatus
import com.draronor.discoverykit.model.IrisChronosMetadata
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.stringSize
import com.draronor.discoverykit.utils.DeviceName
import com.draronor.discoverykit.utils.Resolutions
import com.draronor.discoverykit.utils.UserAgent
import com.draronor.discoverykit.utils.friendlyError
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * The login manager can be injected, and defaults to a LoginManager built on the same context;
 * every re-login in this class goes through it.
 */
class IrisReflectionManager(
    val context: Context,
    val loginManager: LoginManagerInterface = LoginManager(context)
) : IrisReflectionManagerInterface {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Trashes a reflection, so it needs a reflection id and an authorization key. If the
     * reflection's user has no key, it gets one through reauth, which requires a stored password;
     * the user itself is asserted non-null.
     */
    override suspend fun deleteReflection(reflection: IrisReflection): Result<Response<Void>, Error> {
        val reflectionId = reflection.reflectionId
            ?: return Result.err(Error("No reflection Id"))
        var authorization = reflection.user?.authorizationKey
        if (authorization == null) {
            val user = reflection.user
            // Re-login here always passes false for personal mode. The new key is only used for
            // this call and is not written back to the user.
            val response = when (val authResponse = reauth(user!!, false)) {
                is Result.Ok -> authResponse.value
                is Result.Err -> return Result.err(authResponse.error)
            }
            authorization = response
        }
        authorization!!
        val deleteReflectionModel = ReflectionsRepository(
            AtlasAPIBuilder.getInstance(context).api(UserAgent.userAgentString),
            ResponseHandler()
        )
        val deleteReflectionResponse = deleteReflectionModel.deleteReflection(
            DeleteReflectionRequest(
                reflectionId,
                DeleteReflectionRequest.DeleteType.TRASHING.toString(),
            ),
            authorization,
            true
        )
        // Success is decided by whether the response carries data, not by its status. Without
        // data, the friendly form of the server error is preferred, then the plain response
        // message.
        return deleteReflectionResponse.data?.let { Result.ok(it) }
            ?: Result.err(deleteReflectionResponse.irisError?.friendlyError ?: Error(deleteReflectionResponse.message))
    }

    /**
     * Logs in again with the user's stored username and password and returns the new authorization
     * key. A missing password fails before any network call. The username is asserted non-null.
     */
    override suspend fun reauth(user: IrisUser, isPersonalMode: Boolean) : Result<String, Error> {
        val password = user.password
            ?: return Result.err(error = Error(context.resources.getString(R.string.error_no_password)))

        // The username exists here
        val authResponse =
            loginManager.login2(user.username!!, password, isPersonalMode)
        return when(authResponse) {
            is Result.Ok -> {
                // A login that succeeds but reports a status other than Online is turned into the
                // no-internet error. The caller therefore never gets a key from an offline login.
                if (authResponse.value.authStatus == AuthStatus.Online) {
                    return Result.ok(authResponse.value.authorizationKey!!)
                } else {
                    val errorMessage = context.resources.getString(R.string.upload_no_internet_error)
                    Result.err(
                        error = Error(errorMessage)
                    )
                }
            }
            is Result.Err -> {
                return Result.err(error = authResponse.error)
            }
        }
    }


    /**
     * Creates the reflection on the server when the user already has a key. Otherwise it logs in
     * first, stores the key on the user and calls itself again, so the second pass takes the first
     * branch. The response status is then mapped to Ok or to an error.
     */
    override suspend fun createReflection(video: IrisVideo, isTest: Boolean) : Result<IrisCreateReflectionResponse, Error> {
        Log.d("dk", "createReflection: $video")
        val additionalInfo = HashMap<String, String>()
        video.reflection?.tittle?.let {
            additionalInfo["title"] = it
        }

        // The start date is sent in UTC at minute precision, with a literal Z and no seconds. For
        // example, an instant at 14:07:59 UTC is written with the time part T14:07Z.
        val formatWithDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.UK)
        val formatTime = SimpleDateFormat("HH:mm", Locale.UK)
        formatWithDate.timeZone = TimeZone.getTimeZone("UTC")
        formatTime.timeZone = TimeZone.getTimeZone("UTC")

        val createReflectionResponse : Resource<IrisCreateReflectionResponse>
        // All three of reflection, user and key must be present to create directly. Any missing
        // one sends the call down the login path below.
        if (video.reflection != null && video.reflection?.user != null && video.reflection?.user?.authorizationKey != null) {
            Log.d("dk", "creating reflection: " )
            createReflectionResponse =
                ReflectionsRepository(
                    AtlasAPIBuilder.getInstance(context)
                        .api(UserAgent.userAgentString),
                    ResponseHandler()
                )
                    .createReflection(
                        IrisCreateReflectionRequest(
                            video.reflection?.tittle ?: "",
                            video.getRecordStartDate()?.let {
                                formatWithDate.format(it)
                            },
                            video.reflection?.pairingUuid,
                            uuid = UUID.randomUUID().toString(),
                            video.reflection?.lessonCode
                        ),
                            video.reflection?.user!!.authorizationKey!!
                    )
        } else {
            // if no authKey, we try to login
            // Step 0, we need to auth
            if (video.reflection?.user == null) {
                // Without a user there are no credentials to log in with, so the call stops here
                // and logs the failure.
                Log.d("dk", "run block The user hasn't been authorized")
                IrisLogger.logError(video.reflection, "createReflection:user not authorized")
                return Result.err(error = Error("The user hasn't been authorized"))
            }
            val password = video.reflection!!.user!!.password
                ?: return Result.err(error = Error(context.resources.getString(R.string.error_no_password)))

            // The personal-mode argument is left out here, unlike the reauth call in
            // deleteReflection.
            val response = loginManager.login2(video.reflection!!.user!!.username!!, password)

            when (response) {
                is Result.Ok -> {
                    // The returned key is written onto the shared user object before the status
                    // check, so it is kept even when the login reports offline.
                    video.reflection?.user?.authorizationKey = response.value.authorizationKey
                    if (response.value.authStatus == AuthStatus.Online) {
                        // The retry reuses the same video and test flag. With the key now set, it
                        // goes straight to the create request.
                        return createReflection(video, isTest)
                    } else {
                        val errorMessage =
                            context.resources.getString(R.string.upload_no_internet_error)
                        return Result.err(
                            error = Error(errorMessage)
                        )
                    }
                }
                is Result.Err -> {
                    return Result.err(error = response.error)
                }
            }
        }

        // Only SUCCESS and ERROR are handled in detail. Any other status becomes a generic
        // internal-issue error.
        when(createReflectionResponse.status) {
            Status.SUCCESS -> {
                Log.d("dk", "onResponse: " + createReflectionResponse.data!!)
                IrisLogger.logInfo(video.reflection, "createReflection success")
                return Result.ok(createReflectionResponse.data!!)
            }
            Status.ERROR -> {
                Log.d("dk", "Error creating the reflection")
                createReflectionResponse.message?.let { errorText ->
                    IrisLogger.logError(
                        video.reflection,
                        "createReflection",
                        errorText
                    )
                }
                // The friendly error is preferred. Without one, the message is built from the
                // server's error-message value, or else from the response message.
                val error = createReflectionResponse.irisError?.friendlyError
                    ?: Error("Error creating the reflection: " + (createReflectionResponse.irisError?.errorMessage?.value ?: createReflectionResponse.message))
                return Result.err(
                    error = error
                )
            }
            else -> {
                return Result.err(
                    error = Error("Internal issue")
                )
            }
        }
    }

    /**
     * Posts each of the reflection's comments against the uploaded video id. If the user id, the
     * video id or the key is missing, it returns Ok without sending anything, so callers cannot
     * tell a skip from a success.
     */
    override suspend fun sendComments(video: IrisVideo): Result<Response<Void>, Error> {
        val responseData = ReflectionsRepository(
            AtlasAPIBuilder.getInstance(context).api(UserAgent.userAgentString),
            ResponseHandler()
        )
        val userId = video.reflection?.user?.userId ?:
        return Result.ok(Response.success(null))
        val videoId = video.idVideo ?:
        return Result.ok(Response.success(null))
        val token = video.reflection?.user?.authorizationKey ?:
        return Result.ok(Response.success(null))
        // Comments are sent one at a time in list order. If any send fails, the first failure is
        // returned once all sends have been made.
        var sendError: Error? = null
        // A null or empty comment list sends nothing and returns Ok.
        video.reflection?.comments?.forEach { comment ->
            val sendResponse = responseData.sendComment(
                    CommentRequest(
                            userId,
                            null,
                            comment.text,
                            comment.start,
                            videoId,
                            5000
                    ), token
            )
            // Later failures are still sent and ignored. Only the first error is kept, using the
            // same friendly-then-message fallback as the other calls.
            if (sendResponse.status != Status.SUCCESS && sendError == null) {
                sendError = sendResponse.irisError?.friendlyError ?: Error(sendResponse.message)
            }
        }
        sendError?.let { return Result.err(it) }
        return Result.ok(Response.success(null))
    }


    /**
     * Copies the size text, duration, start-date string and title from the video into the metadata
     * object in place. toChronos can then read them when it builds the upload request.
     */
    private fun setupFromVideo(irisMetadata: IrisChronosMetadata, irisVideo: IrisVideo) {
        irisMetadata.videoFileSize = irisVideo.fileSizeText()
        irisMetadata.recordingDuration = irisVideo.duration()
        irisMetadata.recordedDate = irisVideo.getRecordStartDateString()
        irisMetadata.title = irisVideo.reflection?.tittle
    }

    private fun handleAuthorizationError() {
    }

    // We should set the metadata of the recording here.
    override fun uploadVideo(
        irisVideo: IrisVideo,
        callback: (Result<AuthorizePrimaryResponse, Error>) -> Unit,
        isTest: Boolean
    ) {
        // The metadata belongs to the reflection, so setupFromVideo changes the reflection's own
        // copy, not a detached one.
        var metadata = irisVideo.reflection?.metadata
        metadata?.let {
            setupFromVideo(it, irisVideo)
        }

        // if it is primary, put pairing id to null
        var pairingUuid = if (irisVideo.isPrimaryVideo()) {
            null
        } else {
            irisVideo.reflection?.pairingUuid
        }

        // In test mode the reflection id is fixed at 1. Otherwise the reflection must exist, or
        // the assertion throws before any callback is made.
        var reflectionId = if(isTest) {
            1
        } else {
            // We require a reflection to be here.
            irisVideo.reflection!!.reflectionId
        }

        // Chronos metadata is sent only when the reflection has metadata. The upload metadata
        // always carries the platform, a fixed app version string and the OS release.
        val request = AuthorizePrimaryRequest(
            reflectionId,
            metadata?.let {
                toChronos(it)
            },
            UploadMetadata(
                Platform.android.toString(),
                "3.2.4 (85)",
                Build.VERSION.RELEASE
            ),
            irisVideo.versionRecorded,
            pairingUuid,
            irisVideo.encryptionKey?.base64String()

        )
        // This early failure calls the callback directly on the caller's thread. The results
        // produced inside the coroutine below are delivered on the main dispatcher instead.
        val authorization = irisVideo.reflection?.user?.authorizationKey
        if (authorization == null) {
            callback(Result.err(error = Error("The user hasn't been authorized")))
            return
        }

        // Test mode sends a fixed database name, a production-mode value and a separate API key.
        // Outside test mode, the database and production mode are null.
        val db = if (isTest) {
            "iostest"
        } else {
            null
        }
        val productionMode = if (isTest) {
            "YOUR_PRODUCTION_MODE_KEY"
        } else {
            null
        }
        val apiKey = if (isTest) {
            "mobile_key"
        } else {
            "YOUR_MOBILE_API_KEY"
        }

        var authorizePrimaryResponse: Resource<AuthorizePrimaryResponse>

        val versionRecorded = irisVideo.versionRecorded ?: ""

        IrisLogger.logInfo(irisVideo.reflection, "uploadVideo:authorization")
        val responseData = AuthRepository(
            AtlasAPIBuilder.getInstance(context).api(UserAgent.userAgentString),
            ResponseHandler(), context
        )

        // The authorisation request runs in a coroutine that is not tied to any lifecycle.
        // uploadVideo returns before the callback runs.
        GlobalScope.launch {
            // The endpoint is chosen by reflection.isPrimary. The part number below uses
            // irisVideo.isPrimaryVideo() instead, and the two flags can differ.
            if (irisVideo.reflection?.isPrimary == true) {
                authorizePrimaryResponse = responseData.primaryAuth(
                    request,
                    authorization,
                    "3.2.4",
                    versionRecorded,
                    apiKey,
                    db,
                    productionMode
                )
            } else {
                authorizePrimaryResponse = responseData.secondaryAuth(
                    request,
                    authorization,
                    "3.2.4",
                    versionRecorded,
                    apiKey,
                    db,
                    productionMode
                )
            }
            // Success is decided by data being present. Before the callback runs, the video id and
            // the storage credentials are written onto the video, where completed and sendComments
            // read them later.
            authorizePrimaryResponse.data?.let { data ->
                irisVideo.idVideo = data.data.upload.videoId
                // A primary video uploads as part 1 and any other as part 2. For example, with an
                // object name prefix of abc, a primary video's key becomes
                // abc/1234567890_part_1.mov.
                val partNumber =
                    if (irisVideo.isPrimaryVideo()) {
                        1
                    } else {
                        2
                    }

                val objectKeyPath =
                    data.data.upload.parameters.objectNamePrefix + "/" + "1234567890_part_" + partNumber + ".mov"
                // The credentials and the vmk come from the authorisation response. The object key
                // is the one built above. completed later sends this vmk back to the server.
                irisVideo.awsDetails = IrisVideo.AwsDetails(
                    data.data.upload.parameters.secretAccessKey,
                    data.data.upload.parameters.accessKey,
                    data.data.upload.parameters.securityToken,
                    data.data.upload.parameters.bucket,
                    data.data.upload.parameters.endpoint,
                    objectKeyPath,
                    data.data.upload.vmk,
                    data.data.upload.parameters.expires
                )
                IrisLogger.logInfo(irisVideo, "uploadVideo:authorization:OK")
                withContext(Dispatchers.Main) {
                    callback(Result.ok(data))
                }
            } ?: run {
                // When there is no data, the friendly server error is preferred, and the response
                // message is asserted non-null as the fallback.
                withContext(Dispatchers.Main) {
                    val error = authorizePrimaryResponse.irisError?.friendlyError
                        ?: Error(authorizePrimaryResponse.message!!)
                    callback(Result.err(error = error))
                }
            }
        }
    }

    /**
     * Converts the app's recording metadata into the SDK's ChronosMetadata. The device name and a
     * fixed build variant are added, and the camera's available resolutions are queried at call
     * time.
     */
    private fun toChronos(irisMetadata: IrisChronosMetadata) : ChronosMetadata {
        val resolutions = Resolutions(context)
        val metadata = ChronosMetadata(
            irisMetadata.id,
            irisMetadata.stoppedBy,
            irisMetadata.recordedDate,
            irisMetadata.camera,
            irisMetadata.videoQuality,
            irisMetadata.audioGain,
            DeviceName.getDeviceName(context),
            null,
            irisMetadata.isPersonalMode,
            irisMetadata.timeoutPassword?.let {
                ChronosMetadata.TimeoutPassword(
                    it.triggered,
                    it.passwordEntered
                )
            },
            irisMetadata.bluetoothMicAddress,
            buildVariant = "iconnect",
            irisMetadata.manualUpload,
            irisMetadata.uploadedToNewReflection,
            irisMetadata.sso,
            irisMetadata.isDualAudio,
            irisMetadata.isDualAudioOnStop,
            irisMetadata.startedBy,
            irisMetadata.reached1Mb,
            irisMetadata.btMic,
            irisMetadata.audioOnly,
        )
        // These fields are set after construction instead of through the constructor; camera is
        // set in both places.
        metadata.title = irisMetadata.title
        metadata.camera = irisMetadata.camera
        metadata.internetConnection = irisMetadata.internetConnection
        metadata.recordingDuration = irisMetadata.recordingDuration
        metadata.videoFileSize = irisMetadata.videoFileSize
        metadata.firstFrameFixed = irisMetadata.firstFrameFixed
        metadata.bluetoothMic = irisMetadata.bluetoothMic
        // The metadata's resolution value is sent under the name mediaSpecs.
        metadata.mediaSpecs = irisMetadata.resolution
        metadata.anonymised = irisMetadata.anonymised
        // Each resolution rectangle is turned into a size string. If the camera query returns
        // null, the list is sent as null, not as an empty list.
        metadata.availableResolutions = resolutions.cameraResAvailable()?.map { rect ->
            rect.stringSize()
        }
        metadata.available169Resolutions = resolutions.camera169ResAvailable()?.map { rect ->
            rect.stringSize()
        }
        // A missing session recording count is sent as 0.
        metadata.totalRecordingsThisAppSession =
            irisMetadata.totalRecordingsThisAppSession ?: 0

        metadata.pairedDevice = irisMetadata.pairedDevice
        metadata.pairedAfterStartRecording = irisMetadata.pairedAfterStartRecording
        metadata.pairedBeforeStartRecording = irisMetadata.pairedBeforeStartRecording
        metadata.pairingId = irisMetadata.pairingId
        metadata.btMicDisconnections = irisMetadata.btMicDisconnections
        metadata.irisAppDeviceUUID = irisMetadata.irisAppDeviceUUID
        return metadata
    }

    /**
     * Confirms a finished upload with the sha256 (or an empty string), the base64 encryption key,
     * the vmk from awsDetails and the file size. Without a key it fails at once and sends nothing.
     */
    override suspend fun completed(irisVideo: IrisVideo): (Result<IrisConfirmResponse, Error>) {
        val authorization = irisVideo.reflection?.user?.authorizationKey
        if (authorization == null) {
            return Result.err(
                error = Error("The user hasn't been authorized")
            )
        }
        // Any exception, including the awsDetails assertion when uploadVideo never stored
        // credentials, is logged. It is then returned as an error carrying the exception's
        // localized message.
        try {
            val completedResponse = AtlasAPIBuilder.getInstance(context)
                .api(
                    UserAgent.userAgentString
                ).confirmationUploadCoroutine(
                    AuthRepository.mobileApiKey,
                    authorization,
                    irisVideo.sha256 ?: "",
                    "3.2.4",
                    irisVideo.encryptionKey?.base64String(),
                    irisVideo.awsDetails!!.vmk,
                    irisVideo.fileSize()
                )

            IrisLogger.logInfo(irisVideo.reflection, "completed_upload")
            // The logger is made to upload its entries once the confirmation succeeds.
            IrisLogger.forceToUpload()
            return Result.ok(completedResponse)
        } catch (exception: Exception) {
            IrisLogger.logError(
                irisVideo.reflection,
                "completed_upload",
                exception.localizedMessage
            )
            return Result.err(error = Error(exception.localizedMessage))
        }
    }

    /**
     * Fetches server info for a reflection. A missing id is sent as null and a missing key as an
     * empty string, so the request is made even without credentials.
     */
    override suspend fun reflectionInfo(reflection: IrisReflection): (Result<IrisReflectionInfo, Error>) {
        val reflectionData = ReflectionsRepository(
            AtlasAPIBuilder.getInstance(context).api(
                UserAgent.userAgentString
            ),
            ResponseHandler()
        )

        var reflectionDataResponse = reflectionData.reflectionInfo(
            reflection.reflectionId?.toString(),
            reflection.pairingUuid,
            reflection.isPrimary,
            reflection.user?.authorizationKey ?: ""
        )

        when(reflectionDataResponse.status) {
            Status.SUCCESS -> {
                return Result.ok(reflectionDataResponse.data!!)
            }
            Status.ERROR -> {
                // Only invalid-login and invalid-session errors trigger a re-login, and only when
                // both username and password are stored. A successful online login saves the new
                // key on the user and retries recursively.
                if(reflectionDataResponse.irisError?.errorMessage == IrisErrorMessage.INVALID_LOGIN || reflectionDataResponse.irisError?.errorMessage == IrisErrorMessage.INVALID_SESSION) {
                    val username = reflection.user?.username
                    val password = reflection.user?.password
                    if (username != null && password != null) {
                        val response = loginManager.login2(username, password)
                        when(response) {
                            is Result.Ok -> {
                                reflection.user?.authorizationKey = response.value.authorizationKey
                                if (response.value.authStatus == AuthStatus.Online) {
                                    return reflectionInfo(reflection)
                                } else {
                                    val errorMessage = context.resources.getString(R.string.upload_no_internet_error)
                                    return Result.err(
                                        error = Error(errorMessage)
                                    )
                                }
                            }
                            is Result.Err -> Unit
                        }
                    }
                }
            }
            else -> {
                return Result.err(
                    error = Error("Internal issue")
                )
            }
        }
        // Every ERROR that is not retried reaches this point. The friendly error is preferred,
        // then the server's error-message value, then the response message.
        val error = reflectionDataResponse.irisError?.friendlyError
            ?: Error("Error: " + (reflectionDataResponse.irisError?.errorMessage?.value ?: reflectionDataResponse.message))
        return Result.err(
            error = error
        )
    }
}
