/*
 * Reads and writes recording settings and saves users, each through a manager built from the given
 * context. Writes hand the whole option to PersonalDeviceManager. Reads go through getSetting,
 * which uses a reified type parameter to choose the option type at compile time, builds a new
 * instance and fills enabled from the shared preferences under that option's key. Both managers
 * are public because a public inline function can only use public members from its call sites.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

import android.content.Context
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisUser

class RecordingSettingsInteractorImpl (context: Context) {
    val personalDeviceManager: PersonalDeviceManager = PersonalDeviceManager(context)
    val userDataManager: IrisUserDataManager = IrisUserDataManager(context)

    suspend fun saveUser(user: IrisUser) {
        this.userDataManager.saveUser(user)
    }

    fun setSetting(setting: RecordingOption<*>) {
        personalDeviceManager.setRecordingOption(setting)
    }

    /**
     * Each branch supplies a default for when the key is missing: true for fade screen, front
     * camera, smart mike, mic prompt and actual preview; false for audio only and mobile network.
     * Any other option type, including RecordingOptionVideoQuality, throws
     * UnsupportedOperationException. Example: getSetting<RecordingOptionOnlyAudio>() with nothing
     * stored returns an option whose enabled is false.
     */
    inline fun <reified T : RecordingOption<*>> getSetting(): T {
        return when (T::class) {
            RecordingOptionFadeScreen::class -> {
                RecordingOptionFadeScreen().apply {
                    enabled = personalDeviceManager.prefs.getBoolean(preference, true)
                } as T
            }
            RecordingOptionFrontCamera::class -> {
                RecordingOptionFrontCamera().apply {
                    enabled = personalDeviceManager.prefs.getBoolean(preference, true)
                } as T
            }
            RecordingOptionOnlyAudio::class -> {
                RecordingOptionOnlyAudio().apply {
                    enabled = personalDeviceManager.prefs.getBoolean(preference, false)
                } as T
            }
            UploadOptionMobileNetwork::class -> {
                UploadOptionMobileNetwork().apply {
                    enabled = personalDeviceManager.prefs.getBoolean(preference, false)
                } as T
            }
            SmartMikeEnabled::class -> {
                SmartMikeEnabled().apply {
                    enabled = personalDeviceManager.prefs.getBoolean(preference, true)
                } as T
            }
            MicPromptEnabled::class -> {
                MicPromptEnabled().apply {
                    enabled = personalDeviceManager.prefs.getBoolean(preference, true)
                } as T
            }
            ActualPreviewEnabled::class -> {
                ActualPreviewEnabled().apply {
                    enabled = personalDeviceManager.prefs.getBoolean(preference, true)
                } as T
            }

            else -> throw UnsupportedOperationException("No uninitialized value defined for ${T::class}")
        }
    }
}
