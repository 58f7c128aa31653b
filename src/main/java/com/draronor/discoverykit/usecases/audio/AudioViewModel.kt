/*
 * Turns the sources from AudioSources into a list of AudioMic rows plus a dual-audio status, and
 * exposes both as Compose state along with an optional dialog text id. Rows are rebuilt at
 * construction, whenever AudioSources calls onUpdate, and on each Bluetooth SCO or headset event
 * from the application's bluetooth helper. onStart and onStop must be paired: onStart begins a 250
 * ms main-thread poll that writes each row's current level and subscribes to external-mic
 * callbacks, and onStop undoes both. unbindBluetoothHelper removes the Bluetooth subscription made
 * at construction.
 */
package com.draronor.discoverykit.usecases.audio

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BluetoothHelperListener
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.managers.smartMike.ExternalMic
import com.draronor.discoverykit.managers.smartMike.ExternalMicDelegate
import com.draronor.discoverykit.utils.batteryLevel
import java.io.File
import androidx.annotation.DrawableRes

internal class AudioViewModel(val isRecording: Boolean, val audioSources: AudioSources, val externalMic: ExternalMic, val isDualAudioRestricted: Boolean) : ViewModel(), AudioSourcesListener, ExternalMicDelegate {
    /**
     * Set and cleared together by startVolumeDetection and stopVolumeDetection, so both are
     * non-null only while polling.
     */
    private var volumeDetectionHandler: Handler? = null
    private var volumeDetectionRunnable: Runnable? = null

    var microphones = mutableStateOf(listOf<AudioMic>())
        private set
    /**
     * A non-null value is a string resource for a dialog, set by the tap handlers and by row
     * actions.
     */
    var dialogTextId = mutableStateOf<Int?>(null)
    var dualAudioState = mutableStateOf(DualAudioState.DISCONNECTED)
        private set

    private val bluetoothHelper: DraroNorApplication.BluetoothHelper
    private var bluetoothHelperListener: BluetoothHelperListener? = null

    /**
     * The listener is set first so later source changes reach onUpdate; bluetoothHelper must be
     * assigned before bindBluetoothHelper reads it.
     */
    init {
        audioSources.listener = this
        bluetoothHelper = DraroNorApplication.instance.bluetoothHelper
        bindBluetoothHelper()
        refreshExternalMicStatus()
        refreshMics()
    }

    fun onStart() {
        startVolumeDetection()
        // Of these callbacks only onBatteryLevel acts; source changes arrive through AudioSources
        // instead.
        externalMic.addListener(this)
    }

    fun onStop() {
        stopVolumeDetection()
        externalMic.removeListener(this)
    }

    fun infoDidTap() {
        when {
            !externalMic.isEnabled() -> dialogTextId.value = R.string.audio_view_dual_audio_status_disabled
            // A null Bluetooth device name makes this comparison false, so the disconnected text
            // is shown.
            externalMic.isConnected() && bluetoothHelper.bluetoothDeviceName()?.isSmartmike() == false -> dialogTextId.value = R.string.audio_view_dual_audio_status_connected
            else -> dialogTextId.value = R.string.audio_view_dual_audio_status_disconnected
        }
    }

    fun settingsDidTap(activity: Activity) {
        // While recording, a dialog is shown instead of opening Bluetooth settings.
        if (isRecording) {
            dialogTextId.value = R.string.audio_view_device_settings_access_recording
        } else {
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    /**
     * Calling this again replaces bluetoothHelperListener, so unbindBluetoothHelper would remove
     * only the newest listener.
     */
    fun bindBluetoothHelper() {
        bluetoothHelper.addListener(object : BluetoothHelperListener {
            override fun onBTScoDisabled() {
                refreshMics()
            }

            override fun onBTScoEnabled() {
                refreshMics()
            }

            override fun onBTHeadsetConnected() {
                refreshMics()
            }

            override fun onBTHeadsetDisconnected() {
                refreshMics()
            }
        }.also { bluetoothHelperListener = it })
    }

    /** The screen's end: the application-wide helper lets go of this model. */
    fun unbindBluetoothHelper() {
        bluetoothHelperListener?.let { bluetoothHelper.removeListener(it) }
    }

    private fun refreshExternalMicStatus() {
        // The first matching check wins: restriction over disabled, disabled over connection.
        // While recording, a connected external mic counts only if one of its sources is
        // recording, so connected with none recording gives DISCONNECTED.
        dualAudioState.value = when {
            isDualAudioRestricted -> DualAudioState.RESTRICTED
            !externalMic.isEnabled() -> DualAudioState.DISABLED
            externalMic.isConnected() && (!isRecording || externalMic.audioLevelSources().any { it.isRecording }) -> DualAudioState.CONNECTED
            else -> DualAudioState.DISCONNECTED
        }
    }

    private fun refreshMics() {
        val audioSources = audioSources.audioSources()
        // A SmartMike source counts when it is not disconnected and, during recording, is itself
        // recording; the negation reads as !isRecording || it.isRecording.
        val someMicIsConnected = audioSources.any { !(isRecording && !it.isRecording) && it.type == AudioLevelSourceType.SMARTMIKE && it.state != AudioLevelSourceState.DISCONNECTED }
        // A null device name counts as not a SmartMike.
        val isExternalMicConnectedViaBT = bluetoothHelper.bluetoothDeviceName()?.isSmartmike().let { it == true }
        val isHeadsetConnected = bluetoothHelper.isHeadsetConnected()
        val micList = audioSources.map { audioSource ->
            val state: AudioMic.State = when (audioSource.state) {
                AudioLevelSourceState.SEARCHING -> AudioMic.State.SEARCHING
                // RECONNECTED needs a headset, a SmartMike-named Bluetooth device and a live
                // SmartMike source; a SmartMike-named device with no live SmartMike source gives
                // CONNECTED_SINGLE; anything else gives CONNECTED.
                AudioLevelSourceState.CONNECTED -> if (audioSource.type == AudioLevelSourceType.BUILD_IN) {
                    if (isHeadsetConnected && isExternalMicConnectedViaBT && someMicIsConnected) AudioMic.State.RECONNECTED
                    else if (isExternalMicConnectedViaBT && !someMicIsConnected) AudioMic.State.CONNECTED_SINGLE
                    else AudioMic.State.CONNECTED
                } else if (isRecording) {
                    // During recording SmartMike rows split by whether they record; outside
                    // recording they are CONNECTED_MULTIPLE.
                    if (audioSource.isRecording) AudioMic.State.CONNECTED_MULTIPLE else AudioMic.State.CONNECTED_NOT_RECORDING
                } else AudioMic.State.CONNECTED_MULTIPLE
                AudioLevelSourceState.DISCONNECTED -> AudioMic.State.DISCONNECTED
            }
            AudioMic(
                audioSource.id,
                audioSource.name,
                audioSource,
                audioSource.type.image(isHeadsetConnected, bluetoothHelper.bluetoothDeviceName()),
                state,
                action(audioSource),
                textWithNoBars(audioSource)
            ).also { audioMic -> audioMic.battery = batteryLevel(audioSource) }
        }
        val mikeThatShouldntBeDisplayedInFlattenedList = micList.lastOrNull { it.state == AudioMic.State.CONNECTED_NOT_RECORDING }
        // With a SmartMike paired via Bluetooth, trailing entries equal to the last not-recording mic are dropped
        val list = if (isExternalMicConnectedViaBT && mikeThatShouldntBeDisplayedInFlattenedList != null) {
            // Example: rows [builtin, M1 recording, M2 not recording] pick M2, the last row
            // unequal to M2 has index 1, and take(2) keeps [builtin, M1]; if every row equals M2
            // the index is -1 and the list becomes empty.
            val indexOfMicThatShouldntBeDisplayedInFlattenedList = micList.indexOfLast { mike -> mike != mikeThatShouldntBeDisplayedInFlattenedList }.takeIf { it >= 0 }
            indexOfMicThatShouldntBeDisplayedInFlattenedList?.let { micList.take(indexOfMicThatShouldntBeDisplayedInFlattenedList + 1) } ?: listOf()
        } else micList
        microphones.value = list
    }

    private fun startVolumeDetection() {
        // Clears any earlier poll so two loops never run at once.
        stopVolumeDetection()
        Log.d(TAG, "startVolumeDetection")
        // The main looper makes every level write run on the main thread.
        volumeDetectionHandler = Handler(Looper.getMainLooper())
        volumeDetectionRunnable = Runnable {
            // microphones.value is read on each tick, so rows replaced by refreshMics are polled
            // from the next tick on.
            microphones.value.forEach {
                it.volume = it.source.currentLevel()
            }
            // Reposts itself every 250 ms until stopVolumeDetection removes it.
            volumeDetectionHandler?.postDelayed(volumeDetectionRunnable!!, 250)
        }
        volumeDetectionHandler?.post(volumeDetectionRunnable!!)
    }

    private fun stopVolumeDetection() {
        // With no poll running the handler is null, so the safe call skips its argument and the !!
        // is never evaluated.
        volumeDetectionHandler?.removeCallbacks(volumeDetectionRunnable!!)
        volumeDetectionRunnable = null
        volumeDetectionHandler = null
    }

    /**
     * Status is recomputed before the rows on every source change reported by AudioSources.
     */
    override fun onUpdate() {
        refreshExternalMicStatus()
        refreshMics()
    }

    private fun textWithNoBars(audioSource: AudioLevelSource): Int? = when (audioSource.type) {
        AudioLevelSourceType.BUILD_IN -> null
        // A warning text is shown only for a connected SmartMike that is not recording while
        // recording is in progress.
        AudioLevelSourceType.SMARTMIKE -> if (audioSource.state == AudioLevelSourceState.CONNECTED && isRecording && !audioSource.isRecording) R.string.audio_view_ipod_pairing_recording_alert else null
    }

    private fun batteryLevel(audioSource: AudioLevelSource): Int? = when (audioSource.type) {
        AudioLevelSourceType.BUILD_IN -> bluetoothHelper.batteryLevel
        AudioLevelSourceType.SMARTMIKE -> externalMic.batteryLevelFromId(audioSource.id)
    }

    private fun action(audioSource: AudioLevelSource): (() -> Unit)? = when (audioSource.type) {
        AudioLevelSourceType.BUILD_IN -> null
        // Same condition as textWithNoBars, so the tap action and the warning text always appear
        // together.
        AudioLevelSourceType.SMARTMIKE -> if (audioSource.state == AudioLevelSourceState.CONNECTED && isRecording && !audioSource.isRecording) ({
            dialogTextId.value = R.string.audio_view_smartmike_recording_alert
        }) else null
    }

    override fun onBatteryLevel(id: String, battery: Int) {
        // Updates the displayed row in place; an id with no row is ignored, and the next
        // refreshMics overwrites the value.
        val audio = microphones.value.find { it.id == id }
        audio?.battery = battery
    }

    override fun onDeviceConnected(id: Int) {

    }

    override fun onDeviceDisconnected(id: Int) {

    }

    override fun onSinglePress(id: String) {

    }

    override fun onDoublePress(id: String) {

    }

    override fun onStarted(outputFiles: Map<String, File>) {

    }

    override fun onStopped(outputFiles: Map<String, File>) {

    }

    companion object {
        val TAG: String = "AudioViewModel"
    }
}

/**
 * A built-in source routed over Bluetooth gets the SmartMike icon when the device name matches and
 * the generic Bluetooth mic icon otherwise; without Bluetooth it gets the built-in icon.
 */
@DrawableRes
internal fun AudioLevelSourceType.image(btScoConnected: Boolean, name: String?): Int {
    return when (this) {
        AudioLevelSourceType.BUILD_IN -> {
            if (btScoConnected) {
                if (name?.isSmartmike() == true) R.drawable.audio_smartmike else R.drawable.mic_bluetooth
            } else {
                R.drawable.audio_buildin
            }
        }

        AudioLevelSourceType.SMARTMIKE -> R.drawable.audio_smartmike
    }
}

/**
 * Case- and space-insensitive keyword match: "Smart Mike 2" becomes "smartmike2" and matches.
 */
@Suppress("SpellCheckingInspection")
fun String.isSmartmike(): Boolean {
    return lowercase().filter { it.isWhitespace().not() }
        .run { contains("draronor") || contains("smartmic") || contains("smartmike") }
}
