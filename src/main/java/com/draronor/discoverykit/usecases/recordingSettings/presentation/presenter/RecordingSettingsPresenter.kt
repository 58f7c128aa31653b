/*
 * Connects the recording settings screen to the interactor. Writes go straight to
 * interactor.setSetting. Reads build a fresh option object and fill it from the shared preferences
 * held by the interactor's personalDeviceManager. Both of these run on the caller's thread. Only
 * saveUser runs asynchronously, as a job on the supplied coroutine scope.
 */
package com.draronor.discoverykit.usecases.recordingSettings.presentation.presenter

import android.content.Context
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.recordingSettings.domain.ActualPreviewEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.MicPromptEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOption
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFadeScreen
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFrontCamera
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingSettingsInteractorImpl
import com.draronor.discoverykit.usecases.recordingSettings.domain.SmartMikeEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.UploadOptionMobileNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RecordingSettingsPresenter(
    val context: Context,
    val scope: CoroutineScope,
    val interactor: RecordingSettingsInteractorImpl
) {
    fun setRecordingSetting(option: RecordingOption<*>) {
        // Writes are passed on unchanged, and the presenter keeps no copy of any setting.
        return interactor.setSetting(option)
    }

    /**
     * T is reified so that T::class can pick the branch at runtime. Each branch creates a new
     * option and sets enabled from pdm.prefs under preference. The default is true for fade
     * screen, front camera, smart mike, mic prompt and actual preview, and false for only-audio
     * and mobile-network upload. Any other subtype throws UnsupportedOperationException. The final
     * cast holds because each branch builds exactly T.
     */
    inline fun <reified T: RecordingOption<*>> getSetting(): T {
        val pdm = interactor.personalDeviceManager
        return when (T::class) {
            RecordingOptionFadeScreen::class -> RecordingOptionFadeScreen().apply {
                enabled = pdm.prefs.getBoolean(preference, true)
            }
            RecordingOptionFrontCamera::class -> RecordingOptionFrontCamera().apply {
                enabled = pdm.prefs.getBoolean(preference, true)
            }
            RecordingOptionOnlyAudio::class -> RecordingOptionOnlyAudio().apply {
                enabled = pdm.prefs.getBoolean(preference, false)
            }
            UploadOptionMobileNetwork::class -> UploadOptionMobileNetwork().apply {
                enabled = pdm.prefs.getBoolean(preference, false)
            }
            SmartMikeEnabled::class -> SmartMikeEnabled().apply {
                enabled = pdm.prefs.getBoolean(preference, true)
            }
            MicPromptEnabled::class -> MicPromptEnabled().apply {
                enabled = pdm.prefs.getBoolean(preference, true)
            }
            ActualPreviewEnabled::class -> ActualPreviewEnabled().apply {
                enabled = pdm.prefs.getBoolean(preference, true)
            }
            else -> throw UnsupportedOperationException("No uninitialized value defined for ${T::class}")
        } as T
    }

    /**
     * The launched job is not returned, so callers cannot wait for the save to finish, and
     * cancelling scope cancels it.
     */
    fun saveUser(user: IrisUser) {
        scope.launch {
            interactor.saveUser(user)
        }
    }
}
