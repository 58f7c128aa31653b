/*
 * Runs the screen where a recorded video's reflection gets a title before it is uploaded. onCreate
 * loads the reflection from the video, fills in a default title from the interactor when none is
 * set, saves it, and then hands the video and its size and duration texts to the view. It also
 * listens to BLE events, so a paired device can start the upload or the delete. nextTapped and
 * cancelTapped send the local choice to the paired device and then take the same upload or delete
 * path. Both paths end by clearing the navigation stack and telling the listener. onCreate must
 * run first, because it sets irisReflection.
 */
package com.draronor.discoverykit.usecases.customizeTitle.presentation.presenter

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.observeFreshly
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.discoverykit.R
import com.draronor.discoverykit.managers.ble.BLEApi
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.ble.isSameReflection
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.customizeTitle.domain.CustomizeTitleInteractor
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleFragment
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleView
import com.draronor.discoverykit.utils.NavFragments
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomizeTitlePresenter(
    val view: CustomizeTittleView,
    val interactor: CustomizeTitleInteractor,
    val activity: Activity,
    private val lifeCycleOwner: LifecycleOwner,
    video: IrisVideo,
    bleApi: BLEApi,
    val navFragments: NavFragments?,
    var listener: CustomizeTittleFragment.CustomizeTitleListener?
) {
    private val TAG = "CustomizeTitlePresenter"
    val irisVideo: IrisVideo = video
    private val bleClient: BLEApi = bleApi

    /**
     * Assigned only inside onCreate's coroutine. Reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var irisReflection: IrisReflection
    private val scope: CoroutineScope = lifeCycleOwner.lifecycleScope

    internal val _durationText = MutableLiveData<String>()
    val durationText: LiveData<String>
        get() = _durationText
    internal val _sizeText = MutableLiveData<String>()
    val sizeText: LiveData<String>
        get() = _sizeText

    fun onCreate() {
        scope.launch {
            // Throws if the video has no reflection.
            irisReflection = irisVideo.reflection!!
            if (irisReflection.tittle == null) {
                irisReflection.user?.let {
                    // The title is filled in only when a user is present; otherwise it stays null.
                    irisReflection.tittle = interactor.titleForUser(it)
                }
            }

            interactor.saveReflection(irisReflection)

            withContext(Dispatchers.Main) {
                view.setVideo(irisVideo)

                // postValue can be called from any thread, and observers receive the value later
                // rather than at once.
                _sizeText.postValue(irisVideo.fileSizeText())
                _durationText.postValue(
                    activity.getString(
                        R.string.add_tittle_title,
                        irisVideo.duration()
                    )
                )
            }
        }

        // A verified message for a different reflection is only logged. Upload and StartRecording
        // both start uploading, and DeleteVideo deletes.
        bleClient.events().observeFreshly(lifeCycleOwner, Observer { bleMessage ->
            if (bleMessage is BleMessage.BleVerifiedMessage
                && !bleMessage.isSameReflection(irisReflection)) {
                Log.i(TAG, "bleMessage: $bleMessage no verified ${irisReflection.pairingUuid}")

            } else if(bleMessage is BleMessage.Upload) {
                startUploading()
            } else if (bleMessage is BleMessage.DeleteVideo) {
                deleteUpload()
            } else if(bleMessage is BleMessage.StartRecording) {
                startUploading()
            }
        })
    }

    fun nextTapped(tittle: String, lessonCode: String?) {
        irisReflection.tittle = tittle

        if (irisReflection.user?.lessonCodeRequired == IrisLoginSettings.SettingAvailability.REQUIRED) {
            irisReflection.lessonCode = lessonCode

            // A blank or whitespace-only code such as "  " shows an error and returns before
            // anything is sent, queued or saved. The title and code have still been written to the
            // reflection in memory.
            if (lessonCode == null || lessonCode?.trim()?.isEmpty() == true) {
                view.showError(activity.getString(R.string.customize_error_missing_lesson_code))
                return
            }
        }

        // Without a pairingUuid no message is sent, but the local upload still runs.
        irisReflection.pairingUuid?.let {
            val message = BleMessage.Upload(irisReflection.isPrimary, it)
            bleClient.sendMessage(message)
        }

        startUploading()

        // This save runs after startUploading has already queued the video.
        scope.launch {
            interactor.saveReflection(irisReflection)
        }
    }

    fun cancelTapped() {
        val title = activity.getString(R.string.confirmation_title)
        val message = activity.getString(R.string.confirmation_message)

        // The block runs only when the user confirms.
        view.showAlertConfirmation(title, message) {
            irisReflection.pairingUuid?.let {
                val message = BleMessage.DeleteVideo(it)
                bleClient.sendMessage(message)
            }
            deleteUpload()
        }
    }

    private fun deleteUpload() {
        // The video is cancelled on the lifecycle scope; navigation and the listener callback then
        // run on the main thread.
        scope.launch {
            interactor.cancelVideo(irisVideo)
            withContext(Dispatchers.Main) {
                goToRecordingView()
                irisVideo.reflection?.let { listener?.onDeletedReflection(it) }
            }
        }
    }

    internal fun goToRecordingView() {
        navFragments?.let {
            // The stack is cleared only while this fragment is on it; otherwise it is left as it
            // is.
            if (it.containsFragment(CustomizeTittleFragment::class)) {
                it.removeAll()
            }
        }
    }

    fun startUploading() {
        Log.d(TAG, "startUploading")
        // Removing the observers stops later BLE events on this owner from starting the upload or
        // delete a second time.
        bleClient.events().removeObservers(lifeCycleOwner)
        interactor.addVideoToQueue(irisVideo)
        goToRecordingView()
        irisVideo.reflection?.let { listener?.onSavedReflection(it) }
    }
}
