package com.draronor.discoverykit.usecases.recording.domain

import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

/**
 *
 * An interface used to give access only to the business layer
 * logic (this interactor) that is required for recording.
 *
 */
interface RecordingInteractorInterface {

    /**
     *
     * Log a user in with a username and a password.
     * @param username String username of the user
     * @param password String password of the user
     * @return Result an error if theres is one or an IrisUser if there isn't
     *
     * OR
     * Log a user in with a reflection
     * @param reflection IrisReflection the reflection object to log a user in with.
     * @param callbackOk (IrisUser) -> Unit the function called when the reflection is valid
     * @param callbackError (Error) -> Unit the function called when the reflection is not
     *
     */
    suspend fun login(username: String, password: String): Result<IrisUser, Error>
    /**
     * Unlike the suspend overload, this one reports through callbacks instead of returning a
     * Result. It takes the username and password along with the reflection.
     */
    fun login(
        reflection: IrisReflection,
        username: String,
        password: String,
        callbackOk: (IrisUser) -> Unit,
        callbackError: (Error) -> Unit
    )

    /**
     * Create a dummy IrisReflection object
     * @param user IrisUser the user to create a reflection on
     * @return IrisReflection the reflection item created
     */
    suspend fun createNewReflection(user: IrisUser): IrisReflection

    /**
     * Create a new video to add to the requested reflection
     * @param user IrisUser the user to add the video to as their property
     * @param reflection IrisReflection the reflection to add the video too
     * @return IrisVideo the video object created newly
     */
    suspend fun createNewVideo(user: IrisUser, reflection: IrisReflection): IrisVideo

    /**
     * Save a video object with updated information
     *
     * @param irisVideo IrisVideo the video to update
     */
    suspend fun saveVideo(irisVideo: IrisVideo)

    /**
     * Get the remaining memory available
     *
     * @return Long the remaining memory available
     */
    fun megAvailable(): Long

    /**
     * Check whether there is enough remaining memory to record the video.
     *
     * @param irisVideo IrisVideo the movie to check the memory of
     * @return Bool whether there is enough space or not
     */
    fun enoughSpace(irisVideo: IrisVideo): Boolean

    /**
     * This space check takes only a Boolean flag instead of an IrisVideo, so it must work out the
     * size without a video object.
     */
    fun enoughSpace(starting: Boolean): Boolean

    /**
     * Get number of videos waiting upload to S3
     *
     * @return Int num of videos waiting upload to s3
     */
    fun getNumUploads(): Int

    /**
     * Get the overall upload progress of all videos waiting upload ot S3
     *
     * @return Int Overall upload progress of all videos waiting upload ot S3
     */
    fun getPercentage(): Int

    /**
     * Create off new user
     *
     * @param username String username
     * @return IrisUser instance of newly-created IrisUser
     */
    suspend fun createNewUser(username: String): IrisUser

    /**
     * Get  the first run preference
     *
     * @return Bool the firstRunPreference
     */
    fun isFirstRun(): Boolean

    /**
     * Get  the number of users
     *
     * @return Int number of users in the database
     */
    suspend fun numOfUsers(): Int

    /**
     * Get  the personal user
     *
     * @return IrisUser the personal iris user
     */
    suspend fun personalUser(): IrisUser?

    /**
     * Get  the personal device
     * @return Pair<String,String> SharedPreferences, where the first value is the name, and
     * the second value is the address
     */
    fun personalDevice(): Pair<String, String?>?

    /**
     * Whether there is a bluetooth headset connected
     *
     * @return Bool whether there is a bluetooth headset connected
     */
    val isBluetoothHeadsetConnected: Boolean

    /**
     * Get the bluetooth mic address
     *
     * @return String hd mic address
     */
    fun getBluetoothMicAddress(): String

    /**
     * Whether there is a audio device connected
     *
     * @return Bool whether there is a audio device connected
     */
    fun isAnyAudioDeviceConnected(): Boolean

    /**
     * Get the bluetooth headset name
     *
     * @return String the headset name
     */
    fun getBluetoothDeviceName(): String

    /**
     * Get the bluetooth headset info
     *
     * @return String the headset info
     */
    fun getBluetoothDeviceInfo(): String

    /**
     * Whether the bluetooth headset battery is ok
     *
     * @return Bool whether the battery is ok
     */
    fun getBluetoothDeviceBatteryOk(): Boolean

    /**
     * Start up the BT mic
     *
     */
    fun startBluetoothHeadset()

    /**
     * Shut down the BT mic
     *
     */
    fun stopBluetoothHeadset()

    /**
     * Refresh the token for the current user
     *
     * @param user IrisUser the user to refresh the token for
     * @return Result Error an error if there is one, otherwise a IrisUserResponse
     */
    suspend fun me(user: IrisUser): Result<IrisUserResponse, Error>

    /**
     * Get the title for a user
     *
     * @param user IrisUser the user to get the title for
     * @return String the title for the user
     */
    fun titleForUser(user: IrisUser): String

    /**
     * Whether the device is connected to the internet
     *
     */
    fun isConnectedToInternet(): Boolean

    /**
     * Set whether personal mode is selected in shared prefs
     *
     */
    fun personalSharedModeSelected()

    /**
     * Set the current user
     *
     */
    fun userSet(user: IrisUser?)

    /**
     * Called when the recording has started
     */
    fun onStartedRecording()
    /**
     * These hooks are named after the Android lifecycle callbacks of the same names. Each takes no
     * arguments, so the implementation relies on its own state.
     */
    fun onCreate()
    fun onStart()
    fun onStop()
    /**
     * This is the counterpart of onStartedRecording and is called when a recording ends.
     */
    fun onFinishRecording()
    /**
     * This takes no count, so the implementation reads its own upload state, which getNumUploads
     * also exposes.
     */
    fun updateBadge()
    /**
     * This is the counterpart of personalSharedModeSelected and clears the personal mode it sets.
     */
    fun removePersonalMode()
}
