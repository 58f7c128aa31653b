/*
 * Keeps the in-memory queue of videos to upload: it loads them from the database, starts
 * encryption where needed, signs users in and hands each video to the uploader, then checks
 * finished uploads against the server. initialize builds the single instance; its init creates the
 * data managers, launches a coroutine that fetches and merges stored videos, registers as the
 * uploader's listener, subscribes to connectivity and starts two one-minute timers.
 * retryIfNoUploading picks eligible videos and launches addToUploadQueue, which works through them
 * one at a time, creating a server reflection if needed and then calling authorize.
 * checkHermesStatus asks the server about completed videos and drops the local copy once a hash
 * matches. The shared state is the videos list, which is replaced rather than mutated; changes are
 * broadcast through CurrentVideoManager, listeners and alertMsg.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.util.Log
import com.draronor.android_sdk.data.reflectionInfo.ReflectionStatus
import com.draronor.android_sdk.data.reflectionInfo.VideoPrepState
import com.draronor.android_sdk.networking.IrisError
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisReflectionManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.data.login.LoginManagerInterface
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.managers.IrisNotificationsManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.model.isFileProcessing
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkManager
import com.draronor.discoverykit.utils.startEncrypting as startEncryptingCoroutine
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Registered as the uploader's listener in init, so upload status changes reach
 * onUploadStatusChanged.
 */
class IrisQueue private constructor(context: Context) : IrisUploaderListener {

    companion object {
        /**
         * Volatile makes the instance written by initialize visible to callers of getInstance on
         * other threads.
         */
        @Volatile
        private var _instance: IrisQueue? = null


        /**
         * IrisQueue must be initialized explicitly before any use to act as a singleton
         *
         * @param context context used to create the queue's managers
         */
        fun initialize(context: Context) {
            // A repeat call keeps the existing instance and ignores the new context.
            if (_instance == null) {
                _instance = IrisQueue(context)
            }
        }
        /**
         * Throws IllegalStateException until initialize has run once.
         */
        fun getInstance(): IrisQueue {
            return _instance ?: throw IllegalStateException("IrisQueue must be initialized before use")
        }
    }

    private val uploadManager = IrisUploader.getInstance()

    /**
     * Every change assigns a new list instead of mutating this one, so a loop over a list read
     * earlier is not affected by a later add or remove.
     */
    private var videos: List<IrisVideo> = emptyList()

    internal val encryptorManager = EncryptorManager()

    /**
     * CopyOnWriteArrayList lets addToUploadQueue iterate listeners from a coroutine while other
     * threads add or remove them.
     */
    private val listeners: MutableList<IrisQueueListener> = CopyOnWriteArrayList()
    /**
     * Emits dialog requests for the UI: the first-time mobile network confirmation and the
     * password prompt for an invalid login.
     */
    val alertMsg = PublishSubject.create<AlertMsg>()

    private val context: Context
    internal val irisVideoDataManager: IrisVideoDataManager
    internal val irisReflectionManager: IrisReflectionManager
    internal val irisReflectionDataManager: IrisReflectionDataManager
    private val irisUserData: IrisUserDataManager
    private val chronosMetaManager: ChronosMetaManager

    private val loginManager: LoginManagerInterface
    private val personalDevice: PersonalDeviceManager
    private val notificationsManager: IrisNotificationsManager

    private val connectivityManager: ConnectivityManager

    /**
     * Badge equals the count of videos not yet uploaded; for example three pending videos set it
     * to 3, and an empty queue sets it to 0.
     */
    internal fun updateBadge() {
        if (videosNotUploaded.size > 0) {
            notificationsManager.setBage(videosNotUploaded.size)
        } else {
            notificationsManager.setBage(0)
        }
    }

    /**
     * Reads every stored video, attaches its reflection, chronos metadata and user, starts
     * encryption where needed, and deletes the ones left without a reflection.
     */
    private suspend fun fetchVideosFromDatabase(): List<IrisVideo> {
        val irisVideos = irisVideoDataManager.videos()
        Log.d("dk", "fetchVideosFromDatabase videos: $irisVideos")
        val file = StorageIrisManager.numOfFilesInIrisDirectory(context)
        IrisLogger.logInfo("IrisQueue: numNotUploaded ${irisVideos.filter { !it.isUploaded() }.size} numOfFiles ${file - 1}")
        for (video in irisVideos) {
            video.reflection = irisReflectionDataManager.reflectionFromVideo(video)

            // A reflection with no pairingUuid is marked primary; addToUploadQueue creates a
            // server reflection only for primary videos.
            if (video.reflection?.pairingUuid == null) {
                video.reflection?.isPrimary = true
            }

            // Stored videos that are already uploaded start as completed, so retryIfNoUploading
            // skips them and checkHermesStatus picks them up.
            if (video.isUploaded()) {
                video.uploadStatus = UploadStatus.completed
            }
            video.reflection?.apply {
                chronosMetadata = chronosMetaManager.metadataFrom(this)

                // A null userId passes null to userById, which leads to the personal device
                // fallback below.
                val user = irisUserData.userById(this.userId?.toLong())
                this.user = user

                // Fall back to the personal device user when the reflection has none
                if (user == null && personalDevice.hasPersonalDeviceOptionBeenSet()) {
                    // The first element of the pair returned by personalDevice is used as the key
                    // for the user lookup.
                    personalDevice.personalDevice()?.let {

                        this.user = irisUserData.userBy(it.first)
                    }
                }
            }

            // A video that is neither encrypted nor uploaded is encrypted in the background if its
            // file is on disk; otherwise it keeps a NO_FILE error and stays in the queue.
            if (!video.isVideoEncrypted() && !video.isUploaded()) {
                val file = video.getFile()
                if (file != null && file.exists()) {
                    GlobalScope.launch {
                        EncryptVideoCoroutine(this@IrisQueue, video)()
                    }
                } else {
                    setError(video, ErrorQueue(context, ErrorQueue.ErrorQueueType.NO_FILE))
                }
            }
        }
        // Videos without a reflection are deleted from the database and left out of the returned
        // list.
        val nullVideos = irisVideos.filter { it.reflection == null }
        for (video in nullVideos) {
            IrisLogger.logInfo(video, "IrisQueue: nullVideos delete")
            irisVideoDataManager.deleteVideo(video)
        }
        return irisVideos.filter { it.reflection != null }
    }

    /**
     * Retries once a minute, with the first retry one minute after construction.
     */
    private fun startRetryTimer() {
        startCoroutineTimer(delayMillis = 60000, repeatMillis = 60000) {
            retryIfNoUploading()
        }
    }

    /**
     * Checks once immediately and then every minute.
     */
    private fun startHermesTimer() {
        startCoroutineTimer(delayMillis = 60000, repeatMillis = 60000) {
            this.checkHermesStatus()
        }
        this.checkHermesStatus()
    }

    /**
     * The managers are assigned before the fetch coroutine starts because fetchVideosFromDatabase
     * uses them; updateBadge below runs without waiting for that fetch.
     */
    init {
        this.context = context
        irisVideoDataManager = IrisVideoDataManager(context)
        irisReflectionManager = IrisReflectionManager(context)
        irisReflectionDataManager = IrisReflectionDataManager(context)
        irisUserData = IrisUserDataManager(context)
        chronosMetaManager = ChronosMetaManager(context)

        loginManager = LoginManager(context)

        personalDevice = PersonalDeviceManager(context)

        notificationsManager = IrisNotificationsManager(context)

        // The merge keeps videos that add() inserted while the fetch was running and skips fetched
        // videos already present by equality.
        GlobalScope.launch {
            val fetched = fetchVideosFromDatabase()
            synchronized(this@IrisQueue) {
                videos = videos + fetched.filter { !videos.contains(it) }
            }
        }

        updateBadge()

        uploadManager.listener = this

        connectivityManager = ConnectivityManager(context)

        // Each time a connection becomes active, every video's upload attempts are reset and an
        // upload is retried.
        connectivityManager.connectionActivatedObserver.subscribeOn(Schedulers.io()).subscribe {
            if (it) {
                for (video in videos) {
                    video.restartUploadAttempts()
                }
                retryIfNoUploading()
            }
        }
        startRetryTimer()
        startHermesTimer()
    }

    /**
     * Returns a sorted copy; videos itself keeps its newest-first insertion order.
     */
    val allVideos: List<IrisVideo>
        get() = videos.sortedWith(RecordStartTimeComparator(UploadedComparator()))


    /**
     * Videos that have not been uploaded yet.
     */
    val videosNotUploaded: List<IrisVideo>
        get() {
            return videos.filter { !it.isUploaded() }
        }

    /**
     * Returns the first video with this id, or null when none matches.
     */
    fun videoById(id: Int): IrisVideo? {
        return videos.firstOrNull { it.id == id}
    }

    fun addListener(listener: IrisQueueListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: IrisQueueListener) {
        listeners.remove(listener)
    }

    /**
     * New videos are prepended, so the newest comes first; an equal video already present is not
     * added again, but IrisQueueAddVideo is still launched for it.
     */
    @Synchronized
    fun add(video: IrisVideo) {
        if (!videos.contains(video)) {
            videos = listOf(video) + videos
        }

        GlobalScope.launch {
            IrisQueueAddVideo(video, this@IrisQueue)()
        }
    }

    /**
     * Runs the extension function imported as startEncryptingCoroutine on the IO dispatcher; the
     * alias keeps the call from resolving to this method.
     */
    internal suspend fun startEncrypting(video: IrisVideo) {
        withContext(Dispatchers.IO) {
            this@IrisQueue.startEncryptingCoroutine(video)
        }
    }

    /**
     * Puts the video back in the queued state with fresh attempts, refreshes the current video,
     * then tries to start uploading.
     */
    fun restart(video: IrisVideo) {
        video.uploadStatus = UploadStatus.queued
        video.restartUploadAttempts()
        CurrentVideoManager.getInstance().currentVideoChanged()
        retryIfNoUploading()
    }

    /**
     * For every video of this user in the error state, clears the error, sets it to queued and
     * copies in the new key and mode; the key is set even when authKey is null, while a null mode
     * leaves the old one. Example: after user 7 signs in, two errored videos of user 7 become
     * queued with the new key.
     */
    fun resetAuthErrors(user: IrisUser, authKey: String? = null, mode: IrisUser.Mode? = null) {
        val authErrors = videos.filter { it.reflection?.user?.userId == user.userId
                && it.uploadStatus == UploadStatus.error }
        for (error in authErrors) {
            error.error = null
            mode?.let {
                error.reflection?.user?.mode = it
            }
            error.uploadStatus = UploadStatus.queued
            error.reflection?.user?.authorizationKey = authKey
        }
    }

    /**
     * contains checks equality, while the filter drops only the same instance; the badge and
     * current video refresh only when the video was present.
     */
    @Synchronized
    fun remove(video: IrisVideo) {
        if (videos.contains(video)) {
            videos = videos.filter { it !== video }
            CurrentVideoManager.getInstance().currentVideoChanged()
            updateBadge()
        }
    }

    /**
     * The first time an upload would go through the mobile network, asks the user once for confirmation
     * and returns true; otherwise returns false.
     */
    private fun checkFirstTimeUsingMobileNetwork(): Boolean {
        // Returns false when not on a mobile connection or already asked; otherwise it sets the
        // asked flag, emits a confirmation alert with EnableMobileNetwork and returns true, which
        // makes retryIfNoUploading stop for this round.
        if (!connectivityManager.isMobileConnection ||
            MobileNetworkManager.getInstance().mobileNetworkPermissionAsked) {
            return false
        } else {
            MobileNetworkManager.getInstance().mobileNetworkPermissionAsked = true
            IrisLogger.logInfo("IrisQueue:checkFirstTimeUsingMobileNetwork")
            val msg = context.getString(R.string.mobile_network_first_time_text)
            alertMsg.onNext(AlertMsg.ConfirmationAlertMsg(msg, EnableMobileNetwork))
            MobileNetworkManager.getInstance().mobileNetworkPermissionAsked = true
            return true
        }
    }

    @Synchronized
    fun retryIfNoUploading() {
        // Eligible videos are not completed, not processing a file, not authenticating, allowed to
        // upload and already encrypted.
        val haturingVideos = videos
            .filter { it.uploadStatus != UploadStatus.completed }
            .filter { !it.uploadStatus.isFileProcessing() }
            .filter { it.uploadStatus != UploadStatus.authenticating }
            .filter { it.canUpload }
            .filter { video -> video.isVideoEncrypted() }

        // Proceeds if mobile data is enabled, the connection is not mobile, or the user was never
        // asked; otherwise every eligible video gets the mobile network error. Example: on mobile
        // data, already asked and disabled, each eligible video shows that error.
        if (MobileNetworkManager.getInstance().isMobileNetworkEnabled ||
            !connectivityManager.isMobileConnection ||
            !MobileNetworkManager.getInstance().mobileNetworkPermissionAsked) {

                // Checks run in order: a busy uploader, an empty list, then the first-time mobile
                // prompt each end this round without uploading.
                if (uploadManager.isUploading()) {
                    return
                } else if (haturingVideos.isEmpty()) {
                    return
                } else if (checkFirstTimeUsingMobileNetwork()) {
                    return
                } else {
                    CurrentVideoManager.getInstance().currentVideoChanged()

                    // The coroutine runs after the lock is released and works on the filtered list
                    // taken under it.
                    GlobalScope.launch {
                        addToUploadQueue(haturingVideos)
                    }
                }
            } else {
                IrisLogger.logInfo("Mobile Network disabled error")
                for (video in haturingVideos) {
                    video.error = Error(context.getString(R.string.mobile_network_error))
                }
            }
    }

    /**
     * The lock only covers launching; the filtering and server checks run later in the coroutine.
     */
    @Synchronized
    fun checkHermesStatus() {
        GlobalScope.launch {
            // Only completed videos whose local file still exists are checked, so once
            // videoServerVerified has the disk copy deleted, that video is no longer selected
            // here.
            val videosUploaded = videos.filter { it.uploadStatus == UploadStatus.completed && it.getFile()?.exists() == true }
                .filter { it.canUpload }
            for (video in videosUploaded) {
                checkVideoWithHermes(video)
            }
        }
    }

    /**
     * Signs in first when the user has no key; a failed sign-in is reported on the Main
     * dispatcher, yet the server check below still runs.
     */
    private suspend fun checkVideoWithHermes(video: IrisVideo) {
        if (video.reflection?.user?.authorizationKey == null) {
            val authResult = login(video)
           if (authResult is Result.Err) {
                withContext(Dispatchers.Main) {
                    IrisQueueCheckVideoHermesError(this@IrisQueue, video, authResult)()
                }
            }
        }
        checkVideo(video)
    }

    private suspend fun checkVideo(video: IrisVideo) {
        // Requires a non-null reflection on the video, or the call throws.
        val hermesResult = irisReflectionManager.reflectionInfo(video.reflection!!)
        IrisLogger.logInfo(video, "IrisQueue:checkVideoWithHermes $hermesResult")
        if (hermesResult is Result.Ok) {
            // HASH_MATCH counts as verified; on a mismatch, READY also counts as verified,
            // TRANSCODING is left for the next timer tick and every other prep state sets a hash
            // error. Other statuses change nothing.
            when (hermesResult.value.reflectionStatus.status) {
                ReflectionStatus.HASH_MATCH -> {
                    videoServerVerified(video)
                }
                ReflectionStatus.HASH_MISS_MATCH -> {
                    when (hermesResult.value.reflectionStatus.prepState) {
                        null, VideoPrepState.WAITING, VideoPrepState.ERROR, VideoPrepState.UPLOADING,
                        VideoPrepState.UNDECRYPTABLE, VideoPrepState.UNSUPPORTED -> {
                                video.error = Error(context.getString(R.string.hash_miss_match))
                                CurrentVideoManager.getInstance().currentVideoChanged()
                        }
                        VideoPrepState.READY -> {
                            IrisLogger.logInfo(video, "HASH_MISS_MATCH_PREP_READY")
                            videoServerVerified(video)
                        }
                        VideoPrepState.TRANSCODING -> {}
                    }
                }
                else -> {}
            }
        } else if (hermesResult is Result.Err) {
            // A failed request first runs any error-specific action, then stores the error on the
            // video.
            ejecuteActionsFromErrorIfNeeded(video, hermesResult.error)
            setError(video, hermesResult.error)
        }
    }

    /**
     * Clears the key in memory, deletes the local copy through the data manager and removes the
     * stored key in the background.
     */
    private fun videoServerVerified(video: IrisVideo) {
        video.encryptionKey = null
        irisVideoDataManager.deleteVideoOnlyFromDisk(video)
        GlobalScope.launch {
            irisVideoDataManager.removeEncrtyptionKey(video)
        }
    }

    /**
     * Sets a title only when it is blank and a user is present, and requires the user's username.
     * Example: if videoCountAndIncrementByUser returns 4, the title becomes "<firstName> -
     * Reflection 5".
     */
    private fun setDefaultTitleIfNeeded(video: IrisVideo) {
        if (video.reflection?.tittle.isNullOrBlank()) {
            video.reflection?.user?.let {
                val videosNumber = personalDevice.videoCountAndIncrementByUser(it.username!!) + 1
                video.reflection?.tittle = "${it.firstName} - Reflection $videosNumber"
            }
        }
    }

    /**
     * Handles one video per call and recurses on the rest, so the recursion depth grows with the
     * list length; an empty list, or one where every video is authenticating, returns at once. The
     * chosen video is marked authenticating before any network call, which keeps
     * retryIfNoUploading from picking it again meanwhile.
     */
    private suspend fun addToUploadQueue(videos: List<IrisVideo>) {
        val video = videos.firstOrNull { it.uploadStatus != UploadStatus.authenticating } ?: return
        setDefaultTitleIfNeeded(video)
        video.uploadStatus = UploadStatus.authenticating
        CurrentVideoManager.getInstance().currentVideoChanged()
        Log.d("dk", "addToUploadQueue video $video")
        for (listener in listeners) {
            listener.onCurrentUploadChanged(video)
        }

        // A video that already has a reflection id skips creation and goes straight to authorize.
        if (video.reflection?.hasReflectionId() == true) {
            Log.d("dk", "addToUploadQueue has reflectionId $video")
            authorize(video)
            addToUploadQueue(videos.filter { it != video })
        } else {
            IrisLogger.logInfo(video, "IrisQueue:addToUploadQueue:creatingReflection")

            // Only the primary video creates the server reflection; any other video authorizes
            // directly.
            if (video.isPrimaryVideo()) {
                when (val result = irisReflectionManager.createReflection(video)) {
                    is Result.Ok -> {
                        Log.d("dk", "createReflection result ok $result")
                        // The new id is saved in the reflection and the video record, so a later
                        // pass takes the existing-id branch.
                        video.reflection?.reflectionId = result.value.data.reflection.id
                        video.reflection?.let {irisReflectionDataManager.saveReflection(it)}
                        irisVideoDataManager.updateVideo(video)
                        IrisLogger.logInfo(video, "IrisQueue:addToUploadQueue:createReflectionOK: id = ${result.value.data.reflection.id}")
                        authorize(video)
                        addToUploadQueue(videos.filter { it != video })
                    }
                    is Result.Err -> {
                        // On failure the video keeps the error and the remaining videos are still
                        // processed.
                        ejecuteActionsFromErrorIfNeeded(video, result.error)
                        IrisLogger.logErrorVideo(video, "IrisQueue:addToUploadQueue:createReflectionError + ${result.error}")
                        video.error = result.error
                        Log.d("dk", "createReflection result error ${result.error}")
                        addToUploadQueue(videos.filter { it != video })
                        CurrentVideoManager.getInstance().currentVideoChanged()
                    }
                }
            } else {
                authorize(video)
                addToUploadQueue(videos.filter { it != video })
                CurrentVideoManager.getInstance().currentVideoChanged()
            }
        }
    }

    /**
     * INVALID_LOGIN asks for a password through alertMsg with a callback for this video;
     * INVALID_SESSION clears the key and restarts the video unless the user is in SSO mode; any
     * other error, including one that is not an IrisError, does nothing.
     */
    internal fun ejecuteActionsFromErrorIfNeeded(video: IrisVideo, error: Error) {
        when ((error as? IrisError)?.errorMessage) {
            IrisErrorMessage.INVALID_LOGIN -> {
                val msg = context.getString(R.string.iris_error_invalid_login_enter_password)
                alertMsg.onNext(AlertMsg.InputPasswordAlertMsg(msg, video.reflection?.user?.username,
                    ExecuteActionsPasswordCallback(video, this)))
            }
            IrisErrorMessage.INVALID_SESSION -> {
                if (video.reflection?.user?.mode != IrisUser.Mode.SSO) {
                    video.reflection?.user?.authorizationKey = null
                    restart(video)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Returns the reflection's user at once when it already has a key. Otherwise it signs in with
     * the personal device credentials when the reflection has no user, or with the user's stored
     * password; a missing password fails without a network call. A successful sign-in also
     * requeues this user's errored videos through resetAuthErrors.
     */
    private suspend fun login(video: IrisVideo): Result<IrisUser, Error> {
        if (video.reflection?.user?.authorizationKey == null) {
            val personalUser = personalDevice.getPersonalUser()
            IrisLogger.logInfo(video, "IrisQueue:authorize")
            val reflectionUser = video.reflection?.user
            if (reflectionUser == null) {
               if (personalUser == null) {
                   CurrentVideoManager.getInstance().currentVideoChanged()
                   val msg = context.getString(R.string.iris_local_error_no_user)
                   return Result.err(IrisLocalError.NoUserSetReflection(msg))
                } else {
                   return when (val result = loginManager.login2(personalUser.username!!, personalUser.password!!, true)) {

                       is Result.Ok -> {
                           IrisLogger.logInfo(video, "IrisQueue:authorize:ok")
                           // Replaces the whole user with the signed-in one and keeps the personal
                           // password on it for later sign-ins.
                           video.reflection?.user = result.value
                           video.reflection?.user?.password = personalUser.password
                           resetAuthErrors(result.value, result.value.authorizationKey, result.value.mode)
                           Result.ok(result.value)
                       }

                       is Result.Err -> {
                           ejecuteActionsFromErrorIfNeeded(video, result.error)
                           IrisLogger.logInfo(video, "IrisQueue:authorize:error:${result.error}")
                           Result.err(result.error)
                       }
                   }
               }
            } else {
                val password = reflectionUser.password
                if (password != null) {
                    return when (val result = loginManager.login2(reflectionUser.username!!, password, personalUser != null)) {
                        is Result.Ok -> {
                            IrisLogger.logInfo(video, "IrisQueue:authorize:ok")
                            // Only the new key is copied here; the rest of the existing user
                            // object is kept.
                            video.reflection?.user?.authorizationKey = result.value.authorizationKey
                            resetAuthErrors(result.value, result.value.authorizationKey, result.value.mode)
                            Result.ok(result.value)
                        }
                        is Result.Err -> {
                            ejecuteActionsFromErrorIfNeeded(video, result.error)
                            IrisLogger.logInfo(video, "IrisQueue:authorize:error:${result.error}")
                            Result.err(result.error)
                        }
                    }
                } else {
                    return Result.err(Error("Please insert your password"))
                }
            }
        } else {
            // A non-null key above means the user is present here.
            return Result.ok(video.reflection!!.user!!)
        }
    }

    /**
     * Follows the same sign-in branches as login but ends by handing the video to uploadManager;
     * failures are shown through IrisQueueAuthorizeError on the Main dispatcher, and
     * resetAuthErrors is not called.
     */
    private suspend fun authorize(video: IrisVideo) {
        val personalUser = personalDevice.getPersonalUser()
        IrisLogger.logInfo(video,"IrisQueue:authorize")
        if (video.reflection?.user?.authorizationKey != null) {
            uploadManager.add(video)
            return
        } else if (video.reflection?.user == null) {
            if (personalUser != null) {
                when (val result = loginManager.login2(personalUser.username!!, personalUser.password!!, true)) {

                    is Result.Ok -> {
                        IrisLogger.logInfo(video, "IrisQueue:authorize:ok")
                        video.reflection?.user = result.value
                        video.reflection?.user?.password = personalUser.password
                        uploadManager.add(video)
                    }

                    is Result.Err -> {
                        ejecuteActionsFromErrorIfNeeded(video, result.error)
                        IrisLogger.logInfo(video, "IrisQueue:authorize:error:${result.error}")
                        withContext(Dispatchers.Main) {
                            IrisQueueAuthorizeError(this@IrisQueue, video, result)()
                        }
                    }
                }

            } else {
                // With no user on the reflection and no personal user, the video gets a no-user
                // error and is not uploaded.
                val msg = context.getString(R.string.iris_local_error_no_user)
                video.error = IrisLocalError.NoUserSetReflection(msg)
                CurrentVideoManager.getInstance().currentVideoChanged()
                return
            }
        } else {
            video.reflection?.user?.let {
                val password = it.password
                if (password != null) {
                    when (val result = loginManager.login2(it.username!!, password, personalUser != null)) {

                        is Result.Ok -> {
                            IrisLogger.logInfo(video, "IrisQueue:authorize:ok")
                            video.reflection?.user?.authorizationKey = result.value.authorizationKey
                            uploadManager.add(video)
                        }

                        is Result.Err -> {
                            ejecuteActionsFromErrorIfNeeded(video, result.error)
                            IrisLogger.logInfo(video, "IrisQueue:authorize:error:${result.error}")
                            withContext(Dispatchers.Main) {
                                IrisQueueAuthorizeError(this@IrisQueue, video, result)()
                            }
                        }
                    }
                } else {
                    setError(video, Error("Please insert your password"))
                }
            }
        }
    }

    /**
     * Logs the error and calls forceToUpload before and after storing it, then refreshes the
     * current video so the error is shown.
     */
    internal fun setError(video: IrisVideo, error: Error) {
        IrisLogger.logInfo(video,"IrisQueue:setError:${error.localizedMessage}")
        IrisLogger.forceToUpload()
        video.error = error
        CurrentVideoManager.getInstance().currentVideoChanged()
        IrisLogger.forceToUpload()
    }

    /**
     * Uploader callback; any status change refreshes the badge count.
     */
    override fun onUploadStatusChanged(video: IrisVideo) {
        Log.d("dk", "IrisQueue:onUploadStatusChanged $video")
        updateBadge()
    }
}
