/*
 * Holds the metadata for one recording, made to be written by Gson and to be Java Serializable.
 * When Gson skips unexposed fields, the constructor values and body properties marked @Expose are
 * written, but the local id is not. Device model, Android version, region and time zone are read
 * once, when an instance is built. Nested types record the timeout-password prompt, Bluetooth
 * microphone disconnections and the chosen microphone.
 */
package com.draronor.android_sdk.model

import android.os.Build
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale
import java.util.TimeZone

/**
 * The generated equals, hashCode, toString and copy use only these constructor parameters, so body
 * properties such as title or recordingDuration are ignored when comparing and are reset to their
 * initial values by copy().
 */
data class ChronosMetadata(
    // local id, not serialised
    val id: Int?,
    @Expose
    var stoppedBy: String?,
    @Expose
    var recordedDate: String?,
    @Expose
    var camera: String?,
    @Expose
    var videoQuality: String?,
    @Expose
    var audioGain: Float?,
    @Expose
    var deviceName: String?,
    @Expose
    var useNewRecorder: Boolean? = null,
    @SerializedName("personalMode")
    @Expose
    var isPersonalMode: Boolean? = null,
    @Expose
    var timeoutPassword: TimeoutPassword?,
    @Expose
    var bluetoothMicAddress: String? = null,
    @Expose
    val buildVariant: String,
    @Expose
    val manualUpload: Boolean? = null,
    @Expose
    val uploadedToNewReflection: Boolean,
    @Expose
    val sso: Sso? = null,
    @SerializedName("dualAudio")
    @Expose
    val isDualAudio: Boolean = false,
    @SerializedName("dualAudioOnStop")
    @Expose
    val isDualAudioOnStop: Boolean = false,
    @Expose
    var startedBy: String?,
    @Expose
    val reached1Mb: Boolean,
    @Expose
    val btMic: BtMic?,
    @Expose
    val audioOnly: Boolean?
) : Serializable {

    @Expose
    var title: String? = null
    @Expose
    var totalRecordingsThisAppSession: Int = 0
    @Expose
    var internetConnection: Boolean = false
    @Expose
    var irisAppDeviceUUID: String? = null
    // bluetooth mic fields and connection tracking
    @Expose
    var pairedDevice: String? = null
    @Expose
    var bluetoothMic: String? = null
    @Expose
    var btMicDisconnections: ArrayList<Disconnection>? = null
    @Expose
    var pairingId: String? = null
    @Expose
    var pairedBeforeStartRecording: Boolean? = null
    @Expose
    var recordingDuration: String? = null
    @Expose
    var videoFileSize: String? = null
    @Expose
    var mediaSpecs: String? = null
    @Expose
    var availableResolutions: List<String>? = null
    @Expose
    var available169Resolutions: List<String>? = null
    @Expose
    var anonymised: Boolean = false
    @Expose
    var firstFrameFixed: Boolean = false

    @Expose
    val androidVersion = Build.VERSION.RELEASE
    /**
     * Starts as false, while pairedBeforeStartRecording starts as null, so the two can differ
     * before either is set.
     */
    @Expose
    var pairedAfterStartRecording: Boolean? = false
    /**
     * Joins three Build values into one string, for example "Model: A - Device: b - Manufacturer:
     * C".
     */
    @Expose
    val deviceSpecs = "Model: ${Build.MODEL} - Device: ${Build.DEVICE} - Manufacturer: ${Build.MANUFACTURER}"

    /**
     * Country code of the default locale, which is empty when that locale has no country.
     */
    @Expose
    val androidRegion = Locale.getDefault().country

    /**
     * Long time-zone name in the default locale, not a zone ID or offset.
     */
    @Expose
    val timeZone = TimeZone.getDefault().displayName

    data class TimeoutPassword(
        var triggered: Boolean?,
        var continueTapped: Boolean?
    ) : Serializable

    data class Disconnection(val time: String, val connected: Boolean) : Serializable

    data class BtMic(val id: String, val name: String, val mode: Mode) : Serializable {
        /**
         * Each mode carries a separate string in value that differs from the constant's name.
         */
        enum class Mode(val value: String) {
            SMARTMIC("smartMikeSdk"),
            SCO("sco")
        }
    }

    data class Sso(val isSso: Boolean) : Serializable
}
