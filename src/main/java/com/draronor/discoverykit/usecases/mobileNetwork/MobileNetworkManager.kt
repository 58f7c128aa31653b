/*
 * Process-wide holder of two settings: whether uploads may use the mobile network, and whether the
 * user was already asked about it. The upload flag is stored through PersonalDeviceManager as an
 * UploadOptionMobileNetwork, while the asked flag lives in this class's own shared preferences
 * file. At construction, getUpload reads the stored upload flag and assigns it through the setter,
 * which writes it back. The asked flag is then loaded and re-committed. Callers reach the one
 * instance through getInstance.
 */
package com.draronor.discoverykit.usecases.mobileNetwork

import android.content.Context

import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.usecases.recordingSettings.domain.ActualPreviewEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.MicPromptEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOption
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFadeScreen
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFrontCamera
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.usecases.recordingSettings.domain.SmartMikeEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.UploadOptionMobileNetwork

class MobileNetworkManager(context: Context){

    /**
     * Key for the asked flag in the private preferences file opened below.
     */
    private val PREFS_IRIS_MOBILE_NETWORK_ASKED = "PREFS_IRIS_MOBILE_NETWORK_ASKED"
    private val prefs = context.getSharedPreferences("com.draronor.discoverykit", Context.MODE_PRIVATE)


    companion object {

        @Volatile
        private var _instance: MobileNetworkManager? = null

        // Double-checked locking: the volatile read skips the lock once the instance exists. The
        // second check inside synchronized keeps concurrent first calls from building two
        // managers.
        fun getInstance(): MobileNetworkManager =
            _instance ?: synchronized(this) {
                _instance ?: MobileNetworkManager(DraroNorApplication.appContext).also {
                    _instance = it
                }
            }
    }

    var isMobileNetworkEnabled: Boolean = false
        set(value) {
            @Suppress("UNCHECKED_CAST") val upload = UploadOptionMobileNetwork().apply { enabled = value }
            personalDeviceManager.setRecordingOption(upload as RecordingOption<Boolean>)
            // The backing field changes only after setRecordingOption returns, so a throwing write
            // leaves the old value in place.
            field = value
        }

    var mobileNetworkPermissionAsked: Boolean = false
        set(value) {
            // commit writes synchronously and blocks the caller until the preference is stored.
            with(prefs.edit()) {
            putBoolean(PREFS_IRIS_MOBILE_NETWORK_ASKED, value)
            commit()
            }
            field = value
        }

    /**
     * Declared above the init block, so Kotlin initializes it first; getUpload and the setter both
     * rely on it being non-null there.
     */
    val personalDeviceManager = PersonalDeviceManager(context)

    init {
        getUpload()
        mobileNetworkPermissionAsked = prefs.getBoolean(PREFS_IRIS_MOBILE_NETWORK_ASKED, false)

    }

    private fun getUpload() {
        // The when subject is UploadOptionMobileNetwork::class, so that branch produces the value.
        // It is the stored flag under its preference key, or false when the key is absent.
        @Suppress("UNCHECKED_CAST") val upload = when (UploadOptionMobileNetwork::class) {
            RecordingOptionFadeScreen::class -> RecordingOptionFadeScreen().apply {
                enabled = personalDeviceManager.prefs.getBoolean(preference, true)
            }

            RecordingOptionFrontCamera::class -> RecordingOptionFrontCamera().apply {
                enabled = personalDeviceManager.prefs.getBoolean(preference, true)
            }

            RecordingOptionOnlyAudio::class -> RecordingOptionOnlyAudio().apply {
                enabled = personalDeviceManager.prefs.getBoolean(preference, false)
            }

            UploadOptionMobileNetwork::class -> UploadOptionMobileNetwork().apply {
                enabled = personalDeviceManager.prefs.getBoolean(preference, false)
            }

            SmartMikeEnabled::class -> SmartMikeEnabled().apply {
                enabled = personalDeviceManager.prefs.getBoolean(preference, true)
            }

            MicPromptEnabled::class -> MicPromptEnabled().apply {
                enabled = personalDeviceManager.prefs.getBoolean(preference, true)
            }

            ActualPreviewEnabled::class -> ActualPreviewEnabled().apply {
                enabled = personalDeviceManager.prefs.getBoolean(preference, true)
            }

            else -> throw UnsupportedOperationException("No uninitialized value defined for " + UploadOptionMobileNetwork::class )

        }

        // A null enabled becomes false, and assigning through the setter pushes the value back to
        // PersonalDeviceManager.
        isMobileNetworkEnabled = (upload as UploadOptionMobileNetwork).enabled ?: false
    }

}
