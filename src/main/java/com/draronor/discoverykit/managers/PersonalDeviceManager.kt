/*
 * Keeps this device's settings in one SharedPreferences file: whether it is personal or shared,
 * the stored username and password, a first-run flag, recording options and a per-user video
 * counter. Every write goes through pushChanges, which picks apply or commit by the calling
 * thread. The two device-mode setters also send a local broadcast after writing, so listeners
 * re-read the mode. getPersonalUser joins the stored username with a lookup in
 * IrisUserDataManager.
 */
package com.draronor.discoverykit.managers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.util.Size

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.recordingSettings.domain.ActualPreviewEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.MicPromptEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOption
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFadeScreen
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFrontCamera
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionVideoQuality
import com.draronor.discoverykit.usecases.recordingSettings.domain.SmartMikeEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.UploadOptionMobileNetwork

/**
 * Only context must be passed; prefs and irisUserDataManager are built from it unless given.
 */
class PersonalDeviceManager(
    val context: Context,
    val prefs: SharedPreferences =
        context.getSharedPreferences("com.draronor.discoverykit", Context.MODE_PRIVATE),
    val irisUserDataManager: IrisUserDataManager = IrisUserDataManager(context)
) {
    val PREFS_IRIS_PERSONAL_DEVICE = "PREFS_IRIS_PERSONAL_DEVICE"
    val PREFS_IRIS_PERSONAL_DEVICE_USERNAME = "PREFS_IRIS_PERSONAL_DEVICE_USERNAME"
    val PREFS_IRIS_PERSONAL_DEVICE_PASSWORD = "PREFS_IRIS_PERSONAL_DEVICE_PASSWORD"
    val PREFS_IRIS_FIRST_RUN = "PREFS_IRIS_FIRST_RUN"
    /**
     * The key template adds its own dash, so username "ann" is counted under "videoCountId--ann".
     */
    private val videoCountId = "videoCountId-"

    fun isPersonalDevice() = prefs.getBoolean(PREFS_IRIS_PERSONAL_DEVICE, false)
    /**
     * This is true after either savePersonalDeviceCredentials or setSharedDevice, since both write
     * the flag; isPersonalDevice reads false until then.
     */
    fun hasPersonalDeviceOptionBeenSet() = prefs.contains(PREFS_IRIS_PERSONAL_DEVICE)

    /**
     * Returns null when no username is stored; the password half can be null, since a null
     * password may be saved.
     */
    fun personalDevice(): Pair<String, String?>? {
        if (!prefs.contains(PREFS_IRIS_PERSONAL_DEVICE_USERNAME))
            return null
        return Pair(prefs.getString(PREFS_IRIS_PERSONAL_DEVICE_USERNAME, "")!!, prefs.getString(PREFS_IRIS_PERSONAL_DEVICE_PASSWORD, null))
    }

    /**
     * When no username is stored, this returns null without querying irisUserDataManager.
     */
    suspend fun getPersonalUser(): IrisUser? {
        val personalDetails = personalDevice()
        return personalDetails?.let { irisUserDataManager.userBy(it.first) }
    }

    private fun sendBroadcastChange(action: String) {
        val intent = Intent(action)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * All three keys go into one editor, so they are written together before the broadcast goes
     * out.
     */
    fun savePersonalDeviceCredentials(username: String, password: String?) {
        prefs.edit().apply {
            putString(PREFS_IRIS_PERSONAL_DEVICE_USERNAME, username)
            putString(PREFS_IRIS_PERSONAL_DEVICE_PASSWORD, password)
            putBoolean(PREFS_IRIS_PERSONAL_DEVICE, true)
        }.pushChanges()
        sendBroadcastChange(BROADCAST_PERSONAL_DEVICE_CHANGED)
    }

    /**
     * The flag is set to false rather than removed, so hasPersonalDeviceOptionBeenSet stays true
     * after switching to shared mode.
     */
    fun setSharedDevice() {
        prefs.edit().apply {
            putBoolean(PREFS_IRIS_PERSONAL_DEVICE, false)
            remove(PREFS_IRIS_PERSONAL_DEVICE_USERNAME)
            remove(PREFS_IRIS_PERSONAL_DEVICE_PASSWORD)
        }.pushChanges()
        sendBroadcastChange(BROADCAST_PERSONAL_DEVICE_CHANGED)
    }

    /**
     * Reads true until firstRunDone has written false.
     */
    fun isFirstRun() = prefs.getBoolean(PREFS_IRIS_FIRST_RUN, true)
    fun firstRunDone() = prefs.edit().apply { putBoolean(PREFS_IRIS_FIRST_RUN, false) }.pushChanges()

    fun isFrontCamera() = prefs.getBoolean(PREFS_IRIS_FRONT_CAMERA, true)
    fun setFrontCamera(value: Boolean) = prefs.edit().apply { putBoolean(PREFS_IRIS_FRONT_CAMERA, value) }.pushChanges()

    fun isFade() = prefs.getBoolean(PREFS_IRIS_FADE_SCREEN, true)
    fun setFade(value: Boolean) = prefs.edit().apply { putBoolean(PREFS_IRIS_FADE_SCREEN, value) }.pushChanges()

    /**
     * Only Boolean, String and Size values are written. Any other type, or a null value, commits
     * an empty edit. A Size is stored as the set of its width and height strings.
     */
    fun <T> setRecordingOption(opt: RecordingOption<T>) {
        prefs.edit().apply {
            val v = opt.enabled
            if (v is Boolean) putBoolean(opt.preference, v)
            if (v is String) putString(opt.preference, v)
            if (v is Size) putStringSet(opt.preference, setOf(v.width.toString(), v.height.toString()))
        }.pushChanges()
    }

    fun getRecordingQualityOption(): RecordingOptionVideoQuality {
        val opt = RecordingOptionVideoQuality()
        // The size is stored as an unordered set; the larger value is the width
        val videoSize = prefs.getStringSet(opt.preference, null)?.map { it.toInt() }?.sorted()
        opt.enabled = videoSize?.let { Size(it.last(), it.first()) }
        return opt
    }

    /**
     * T is reified, so T::class can pick the branch, and each branch reads the option's own key
     * with its own default. A type not listed, RecordingOptionVideoQuality included, throws; use
     * getRecordingQualityOption for video quality.
     */
    inline fun <reified T: RecordingOption<*>>getRecordingOption(): T {
        @Suppress("UNCHECKED_CAST")
        return when(T::class) {
            RecordingOptionFadeScreen::class -> RecordingOptionFadeScreen().apply {
                enabled = prefs.getBoolean(preference, true)
            } as T
            RecordingOptionFrontCamera::class -> RecordingOptionFrontCamera().apply {
                enabled = prefs.getBoolean(preference, true)
            } as T
            RecordingOptionOnlyAudio::class -> RecordingOptionOnlyAudio().apply {
                enabled = prefs.getBoolean(preference, false)
            } as T
            UploadOptionMobileNetwork::class -> UploadOptionMobileNetwork().apply {
                enabled = prefs.getBoolean(preference, false)
            } as T
            SmartMikeEnabled::class -> SmartMikeEnabled().apply {
                enabled = prefs.getBoolean(preference, true)
            } as T
            MicPromptEnabled::class -> MicPromptEnabled().apply {
                enabled = prefs.getBoolean(preference, true)
            } as T
            ActualPreviewEnabled::class -> ActualPreviewEnabled().apply {
                enabled = prefs.getBoolean(preference, true)
            } as T
            else -> throw UnsupportedOperationException("No uninitialized value defined for ${T::class}")
        }
    }

    /** The same as getRecordingOption: each option keeps its own default, so default is not used. */
    @Suppress("UNUSED_PARAMETER")
    inline fun <reified T : RecordingOption<*>, V> getRecordingRadio2(default: V): T = getRecordingOption<T>()

    private fun videoCountByUser(username: String) : Int = prefs.getInt("$videoCountId-${username}", 0)
    /**
     * Returns the count from before the increment, so the first call for a user returns 0 and
     * stores 1.
     */
    fun videoCountAndIncrementByUser(username: String) : Int {
        val count = videoCountByUser(username)
        prefs.edit().apply { putInt("$videoCountId-${username}", count + 1) }.pushChanges()
        return count
    }

    // Asynchronous apply() on the main thread, synchronous commit() elsewhere
    fun SharedPreferences.Editor.pushChanges() {
        // apply writes to disk in the background without blocking the main thread. commit blocks
        // until the write is done, and its success result is discarded here.
        if (isMainThread) {
            apply()
        } else {
            commit()
        }
    }
    /**
     * On a thread with no Looper, myLooper() is null, so the check is false and commit is used.
     */
    private val isMainThread get() = Looper.myLooper() == Looper.getMainLooper()

    companion object {
        val PREFS_IRIS_FRONT_CAMERA = "PREFS_IRIS_FRONT_CAMERA" // default: true
        val PREFS_IRIS_FADE_SCREEN = "PREFS_IRIS_FADE_SCREEN" // default: true
        val PREFS_IRIS_ONLY_AUDIO = "PREFS_IRIS_ONLY_AUDIO" // default: false
        val PREFS_IRIS_VIDEO_RES = "PREFS_IRIS_VIDEO_RES"
        val PREFS_IRIS_MOBILE_NETWORK = "PREFS_IRIS_MOBILE_NETWORK" // default: false
        val PREFS_IRIS_SMARTMIKE = "PREFS_IRIS_SMARTMIKE" // default: true
        val PREFS_IRIS_MIC_PROMPT = "PREFS_IRIS_MIC_PROMPT" // default: true

        val PREFS_IRIS_PREVIEW_PROMPT = "PREFS_IRIS_PREVIEW_PROMPT"
        // Action sent by both savePersonalDeviceCredentials and setSharedDevice; the intent
        // carries no extras.
        val BROADCAST_PERSONAL_DEVICE_CHANGED = "BROADCAST_PERSONAL_DEVICE_CHANGED"
    }
}
