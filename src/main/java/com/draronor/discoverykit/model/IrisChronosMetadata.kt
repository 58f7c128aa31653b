/*
 * Holds the metadata for one recording as a Kotlin data class. Fields marked @Expose are the ones
 * Gson includes when it is set to require that annotation. The nested entry class gives the SQLite
 * table and column names that match these properties. empty() builds a blank instance for the code
 * to fill in later. The two setPaired methods record each pairing flag only on the first call, so
 * the first value seen is kept.
 */
package com.draronor.discoverykit.model

import android.os.Build
import android.provider.BaseColumns

import com.google.gson.annotations.Expose
import com.draronor.android_sdk.model.ChronosMetadata

import java.util.ArrayList

data class IrisChronosMetadata(
    val id: Int?,
    @Expose var stoppedBy: String?,
    @Expose var recordedDate: String?,
    @Expose var camera: String?,
    @Expose var videoQuality: String?,
    @Expose var bluetoothMic: String?,
    @Expose var resolution: String?,
    @Expose var audioGain: Float?,
    @Expose var totalRecordingsThisAppSession: Int?,
    @Expose var pairedDevice: String?=null,
    @Expose var pairedAfterStartRecording: Boolean?=null,
    @Expose var internetConnection: Boolean = false,
    @Expose var pairingId: String? = null,
    @Expose var pairedBeforeStartRecording: Boolean? = null,
    @Expose var useNewRecorder: Boolean? = null,
    @Expose var isPersonalMode: Boolean? = null,
    @Expose var bluetoothMicAddress: String? = null,
    @Expose var btMicDisconnections: ArrayList<ChronosMetadata.Disconnection>? = null,
    @Expose val irisAppDeviceUUID: String? = null,
    @Expose var manualUpload: Boolean = false,
    @Expose var uploadedToNewReflection: Boolean = false,
    @Expose var sso: ChronosMetadata.Sso?=null,
    @Expose var isDualAudio: Boolean = false,
    @Expose var isDualAudioOnStop: Boolean = false,
    @Expose var startedBy: String? = null,
    @Expose var anonymised: Boolean = false,
    @Expose var reached1Mb: Boolean = false,
    @Expose var btMic: ChronosMetadata.BtMic?=null,
    @Expose var audioOnly: Boolean? = null,
) {
    /**
     * Stored as two separate columns, timeoutPassword_triggered and
     * timeoutPassword_passwordEntered, rather than as one nested value.
     */
    data class TimeoutPassword(
        var triggered: Boolean? = null,
        var passwordEntered: Boolean? = null
    )


    @Expose
    var firstFrameFixed: Boolean = false

    var timeoutPassword: TimeoutPassword? = null


    @Expose
    var recordingDuration: String? = null

    /**
     * Read from the running device each time an instance is built, including by copy(), so the
     * value follows the device that created the object.
     */
    @Expose
    val androidVersion: String = Build.VERSION.RELEASE

    @Expose
    var videoFileSize: String? = null

    @Expose
    var title: String? = null

    /**
     * Column names equal the property names, except the two timeout password columns, which
     * flatten the nested object. BaseColumns also brings the _ID and _COUNT constants, which
     * differ from COLUMN_ID.
     */
    class IrisChronosMetadataEntry: BaseColumns {
        companion object {
            const val TABLE_NAME = "ChronosMetadata"
            const val COLUMN_ID = "id"
            const val COLUMN_STOPPED_BY = "stoppedBy"
            const val COLUMN_RECORDED_DATE = "recordedDate"
            const val COLUMN_CAMERA = "camera"
            const val COLUMN_VIDEO_QUALITY = "videoQuality"
            const val COLUMN_BLUETOOTH_MIC = "bluetoothMic"
            const val COLUMN_RESOLUTION = "resolution"
            const val COLUMN_AUDIO_GAIN = "audioGain"
            const val COLUMN_TOTAL_RECORDING_SESSION = "totalRecordingsThisAppSession"
            const val COLUMN_PAIRED_DEVICE = "pairedDevice"
            const val COLUMN_PAIRED_AFTER_START_RECORDING = "pairedAfterStartRecording"
            const val COLUMN_INTERNET_CONNECTION = "internetConnection"
            const val COLUMN_PAIRING_ID = "pairingId"
            const val COLUMN_PAIRED_BEFORE_START_RECORDING = "pairedBeforeStartRecording"
            const val COLUMN_USE_NEW_RECORDER = "useNewRecorder"
            const val COLUMN_PERSONAL_MODE = "isPersonalMode"
            const val COLUMN_BLUETOOTH_MIC_ADDRESS = "bluetoothMicAddress"
            const val COLUMN_BLUETOOTH_MIC_DISCONNECTIONS = "btMicDisconnections"
            const val COLUMN_APP_DEVICE_UUID = "irisAppDeviceUUID"
            const val COLUMN_MANUAL_UPLOAD = "manualUpload"
            const val COLUMN_UPLOADED_NEW_REFLECTION = "uploadedToNewReflection"
            const val COLUMN_SSO = "sso"
            const val COLUMN_DUAL_AUDIO = "isDualAudio"
            const val COLUMN_DUAL_AUDIO_ON_STOP = "isDualAudioOnStop"
            const val COLUMN_STARTED_BY = "startedBy"
            const val COLUMN_ANONYMISED = "anonymised"
            const val COLUMN_REACHED_1MB = "reached1Mb"
            const val COLUMN_PERSONAL_TIMEOUT_PASSWORD_TRIGGERED = "timeoutPassword_triggered"
            const val COLUMN_PERSONAL_TIMEOUT_PASSWORD_ENTERED = "timeoutPassword_passwordEntered"
            const val COLUMN_BT_MIC = "btMic"
            const val COLUMN_AUDIO_ONLY = "audioOnly"
        }
    }

    companion object{
        /**
         * Passes null for every constructor parameter that has no default. All other fields take
         * their declared defaults, so the Boolean flags start at false or null.
         */
        fun empty() =
            IrisChronosMetadata(
                id = null,
                stoppedBy = null,
                recordedDate = null,
                camera = null,
                videoQuality = null,
                bluetoothMic = null,
                resolution = null,
                audioGain = null,
                totalRecordingsThisAppSession = null,
            )
    }

    /**
     * Sets the flag only while it is still null, so the first call wins. For example, calling with
     * true and then false leaves true. Assigning the property directly skips this guard.
     */
    fun setPairedAfterStart(pairedAfterStartRecording:Boolean){
        if(this.pairedAfterStartRecording == null) {
            this.pairedAfterStartRecording = pairedAfterStartRecording
        }
    }
    /**
     * Uses the same first-call-wins rule as setPairedAfterStart, applied to the flag for pairing
     * before recording started.
     */
    fun setPairedBeforeStart(pairedBeforeStartRecording: Boolean){
        if(this.pairedBeforeStartRecording == null) {
            this.pairedBeforeStartRecording = pairedBeforeStartRecording
        }
    }
}
