/*
 * Backs the options screen for one upload: it builds the actions offered for the video, publishes
 * them through optionsLiveData and runs whichever action is selected. onResume subscribes to the
 * video's status stream and onPause disposes it, so the list is refreshed only between those two
 * calls. Each action either navigates through navFragments, or changes irisVideo, saves it with
 * IrisVideoDataManager and restarts IrisQueue. Deleting and saving to the gallery first need
 * input, which is compared with GauthGenerator.generateGauth() or checked through LoginManager.
 * Messages and prompts go out through showSnackbar and alert.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.IrisReflectionManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.AuthStatus
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.model.UploadStatusListener
import com.draronor.discoverykit.usecases.dashboard.presentation.view.DashboardFragment
import com.draronor.discoverykit.usecases.login.LoginFragment
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckFragment
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.Alerts.Alert
import com.draronor.discoverykit.utils.GauthGenerator
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.NavFragments
import com.draronor.discoverykit.utils.ProgressDialog
import com.draronor.discoverykit.utils.ReviewVideo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every coroutine here runs in lifeCycleOwner's lifecycleScope, so that work ends with the owner
 * and not with the ViewModel. activityContext is used for dialogs, while the application context
 * supplies strings and managers.
 */
class UploadDetailOptionsViewModel(
    application: Application,
    var irisVideo: IrisVideo,
    var lifeCycleOwner: LifecycleOwner,
    private val navFragments: NavFragments?,
    val activityContext: Context
) : AndroidViewModel(application), UploadStatusListener {
    /**
     * Written only with postValue, so the status stream may update it from a background thread.
     */
    private val _optionsLiveData = MutableLiveData<List<UploadOptionsAction>>()
    val optionsLiveData: LiveData<List<UploadOptionsAction>>
        get() = _optionsLiveData
    /**
     * This class only posts to these two fields and never reads them.
     */
    val showSnackbar = MutableLiveData<String>()
    val alert = MutableLiveData<Alert>()
    private val irisVideoData = IrisVideoDataManager(application)
    private val connectivity: ConnectivityManager = ConnectivityManager(application)
    private val context = application.applicationContext
    private val irisReflectionManager = IrisReflectionManager(context)
    private var statusDisposable: Disposable? = null
    /**
     * Actions for a video that is not yet uploaded. The list is built once and the same instances
     * are published on every status change, in this order.
     */
    private val options =
        listOf(
            DeleteUploadOptionAction(application.getString(R.string.upload_view_btn_cancel)),
            RetryUploadOptionAction(application.getString(R.string.upload_view_btn_retry)),
            SaveToGalleryUploadOptionAction(application.getString(R.string.upload_option_save_gallery)),
            DiagnoseUploadOptionAction(application.getString(R.string.upload_option_disagnose)),
            CreateNewReflectionUploadOptionAction(application.getString(R.string.upload_option_new_reflection)),
            EditPasswordUploadOptionAction(application.getString(R.string.upload_option_edit_password)),
            EditUserUploadOptionAction(application.getString(R.string.upload_option_edit_user))
        )

    /**
     * Delete plus review when the reflection's user has platformAccess true. A null reflection, a
     * null user or false gives delete alone.
     */
    private fun getCompletedOptions(): List<UploadOptionsAction> {
        return if (irisVideo.reflection?.user?.platformAccess == true)
            listOf(
                DeleteUploadOptionAction(context.getString(R.string.upload_view_btn_cancel)),
                ReviewUploadOptionAction(context.getString(R.string.customize_button_review))
            ) else listOf(DeleteUploadOptionAction(context.getString(R.string.upload_view_btn_cancel)))
    }

    fun onResume() {
        // An uploaded video gets the completed options; the list follows the upload status while
        // the screen shows.
        statusDisposable = irisVideo.statusObservable.subscribe {
            // The check is repeated on each emission. A video that finishes uploading therefore
            // switches from the seven-action list to the completed list.
            _optionsLiveData.postValue(if (irisVideo.isUploaded()) getCompletedOptions() else options)
        }
    }

    /**
     * Pairs with onResume: disposing stops posts while paused, and clearing the field drops the
     * finished subscription.
     */
    fun onPause() {
        statusDisposable?.dispose()
        statusDisposable = null
    }

    /**
     * Dispatches on the action's runtime type. An action that matches none of the branches is
     * ignored.
     */
    fun optionSelected(option: UploadOptionsAction) {
        when (option) {
            is DeleteUploadOptionAction -> {
                deleteVideo(irisVideo)
            }
            is ReviewUploadOptionAction -> {
                review(irisVideo)
            }
            is DiagnoseUploadOptionAction -> {
                navFragments?.add(SystemCheckFragment())
            }
            is SaveToGalleryUploadOptionAction -> {
                saveVideoToGallery(irisVideo)
            }
            is CreateNewReflectionUploadOptionAction -> {
                // The suspend reset finishes before goBack, so the screen closes only after the
                // video is saved and the queue is restarted.
                lifeCycleOwner.lifecycleScope.launch {
                    createNewReflection(irisVideo)
                    navFragments?.goBack()
                }
            }
            is RetryUploadOptionAction -> {
                retry(irisVideo)
            }
            is EditUserUploadOptionAction -> {
                val message =
                    context.getString(R.string.otp_input_description)
                // The entered text is compared when the alert calls back. On a mismatch nothing
                // happens and no message is shown.
                val action =
                    { s: String -> if (GauthGenerator.generateGauth() == s) editUser(irisVideo) }
                alert.postValue(Alert(message, isInput = true, callback = action))
            }
            is EditPasswordUploadOptionAction -> {
                // Skips the code prompt and passes the reflection's current user, possibly null,
                // to the login screen.
                editUser(irisVideo, irisVideo.reflection?.user)
            }
        }
    }


    /**
     * Clears the error, asks the shared queue to retry and leaves this screen. Unlike editUser and
     * createNewReflection, it does not save the video.
     */
    private fun retry(irisVideo: IrisVideo) {
        irisVideo.error = null
        IrisQueue.getInstance().retryIfNoUploading()
        navFragments?.goBack()
    }

    /**
     * When offline, it only posts an alert. When online, it pushes a LoginFragment and waits for
     * its result. The returned user replaces the reflection's user, and the video is reset to
     * queued with fresh attempts and saved. Then, on the main thread, navigation returns to the
     * dashboard and the queue is retried.
     */
    private fun editUser(
        irisVideo: IrisVideo,
        user: IrisUser? = null,
        errorMessage: String? = null
    ) {
        if (!connectivity.isCurrentlyConnected)
            alert.postValue(
                Alert(
                    title = "Offline",
                    text = context.resources.getString(R.string.error_login_no_internet_connection)
                )
            )
        else {
            val fragment = LoginFragment.create(false, user = user)
            // The observer is bound to lifeCycleOwner, so LiveData stops delivering results once
            // that owner is destroyed.
            fragment.result.observe(lifeCycleOwner) {
                irisVideo.reflection?.user = it
                irisVideo.error = null
                irisVideo.uploadStatus = UploadStatus.queued
                irisVideo.restartUploadAttempts()
                // updateVideo completes before the Main block, so navigation and the retry happen
                // only after the save returns.
                lifeCycleOwner.lifecycleScope.launch {
                    irisVideoData.updateVideo(irisVideo)

                    withContext(Dispatchers.Main) {
                        navFragments?.goBack(DashboardFragment::class)
                        IrisQueue.getInstance().retryIfNoUploading()
                    }
                }

            }
            navFragments?.add(fragment)
        }
    }


    /**
     * Clears the video's link to its current reflection. The reflection id, pairing uuid and
     * awsDetails are cleared, auth status becomes Unknown, and the reflection is marked primary
     * and uploadedToNewReflection. When reflection is null every reflection step is skipped, but
     * the video is still saved and restarted.
     */
    private suspend fun createNewReflection(irisVideo: IrisVideo) {
        IrisLogger.logInfo(this.irisVideo, "createNewReflection")
        irisVideo.reflection?.reflectionId = null
        irisVideo.reflection?.user?.authStatus = AuthStatus.Unknown
        irisVideo.reflection?.setPairingUuid(null, irisVideo)
        irisVideo.reflection?.isPrimary = true
        irisVideo.awsDetails = null
        irisVideo.reflection?.chronosMetadata?.uploadedToNewReflection = true
        // The save finishes before IrisQueue.restart runs, because both calls run in order inside
        // this suspend function.
        irisVideoData.updateVideo(irisVideo)
        IrisQueue.getInstance().restart(irisVideo)


    }

    /**
     * The progress dialog is opened before the code prompt, and cancelling the prompt dismisses
     * it. Setting isIndeterminate to false lets the bar show the percentages that saveVideoGallery
     * emits.
     */
    private fun saveVideoToGallery(irisVideo: IrisVideo) {
        IrisLogger.logInfo(this.irisVideo, "saveVideoToGallery: show input OTP alert")
        val progressDialog = Alerts.showProgressDialog(activityContext, "Decrypting ...")
        progressDialog.progressBar.isIndeterminate = false

        Alerts.showInputAlert(
            activityContext,
            context.getString(R.string.otp_input_description),
            loginOk = { otp ->
                IrisLogger.logInfo(this.irisVideo, "saveVideoToGallery: otpEntered")

                saveVideoGallery(irisVideo, otp)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ progress ->
                        Log.d("Decrypting", "progress: $progress")
                        // Each emitted Int is treated as a percentage: 40 sets the bar to 40 and
                        // the text to "40% Decrypted".
                        progressDialog.progressBar.progress = progress
                        progressDialog.textView.text = "$progress% Decrypted"

                    }, {
                        // Any error, including a wrong code, closes the dialog and posts the
                        // error's message to showSnackbar.
                        progressDialog.dialog.dismiss()
                        showSnackbar.postValue(it.localizedMessage)
                        IrisLogger.logInfo(
                            this.irisVideo,
                            "saveVideoToGallery: error ${it.localizedMessage}"
                        )

                    },
                        {
                            progressDialog.dialog.dismiss()
                            IrisLogger.logInfo(this.irisVideo, "saveVideoToGallery: success")
                            showSnackbar.postValue("The video has been saved into your gallery")
                        })
            },
            cancel = {
                progressDialog.dialog.dismiss()
            })
    }

    private fun review(irisVideo: IrisVideo) {
        ReviewVideo.review(context, irisVideo)
    }

    /**
     * Returns the gallery save stream only when otp equals the generated value. Otherwise it
     * returns an Observable that fails on subscribe with an Error carrying the otp_invalid text,
     * which reaches the error branch of saveVideoToGallery.
     */
    private fun saveVideoGallery(
        irisVideo: IrisVideo,
        otp: String
    ): Observable<Int> {
        return (if (GauthGenerator.generateGauth() == otp) {
            irisVideoData.saveVideoToGallery(irisVideo)
        } else Observable.error { Error(context.getString(R.string.otp_invalid)) })
    }


    /**
     * For a video that is not uploaded and has a user, a login alert opens first. Either the
     * generated code or the user's password deletes the video.
     */
    private fun deleteVideo(irisVideo: IrisVideo) {
        val user = irisVideo.reflection?.user
        if (!irisVideo.isUploaded() && user != null) {
            val username = irisVideo.reflection?.user?.username
            // Entering the generated code deletes the video directly. Any other input is treated
            // as the user's password.
            val otp = Alerts.showLoginAlert(activityContext,
                username = username,
                message = context.getString(R.string.uploads_delete_existing_desc_warning),
                loginBtnTitle = context.getString(R.string.upload_delete_text),
                loginOk = { pwd ->
                    if (pwd == GauthGenerator.generateGauth()) {
                        lifeCycleOwner.lifecycleScope.launch {
                            delete(irisVideo)
                            withContext(Dispatchers.Main) {
                                navFragments?.goBack(DashboardFragment::class)
                            }
                        }
                    } else {
                        lifeCycleOwner.lifecycleScope.launch {
                            // The input is sent as the password for the stored username. Err shows
                            // its error, Ok deletes the video, and any other result does nothing.
                            val result =
                                LoginManager(context).login2(
                                    user.username!!,
                                    pwd,
                                    false
                                )

                            if (result is Result.Err) {
                                withContext(Dispatchers.Main) {
                                    Alerts.showError(activityContext, result.error, null)
                                }

                            } else if (result is Result.Ok) {
                                delete(irisVideo)
                                withContext(Dispatchers.Main) {
                                    navFragments?.goBack(DashboardFragment::class)
                                }
                            }
                        }
                    }
                })
            // Without a login alert, fall back to the OTP prompt below
            if (otp != null) return
        }



        // Also reached when the video has no user, or when showLoginAlert returned null.
        if (!irisVideo.isUploaded()) {
            requestOtpForDelete(
                irisVideo,
                context.getString(R.string.uploads_delete_existing_desc_warning)
            )
        } else {
            // An uploaded video needs only a confirmation. The empty second lambda makes the other
            // choice do nothing.
            Alerts.showChooseError(
                activityContext,
                context.getString(R.string.uploads_delete_title_warning),
                context.getString(R.string.uploads_delete_desc_warning),
                {
                    lifeCycleOwner.lifecycleScope.launch {
                        delete(irisVideo)
                        withContext(Dispatchers.Main) {
                            navFragments?.goBack(DashboardFragment::class)
                        }
                    }
                },
                {}
            )
        }
    }


    /**
     * Removes the video from the queue first, then deletes the stored video. The reflection is
     * also deleted, but only when the video was not uploaded. Every caller runs this inside
     * lifecycleScope and navigates afterwards on the main thread.
     */
    suspend fun delete(irisVideo: IrisVideo) {
        IrisQueue.getInstance().remove(irisVideo)
        irisVideoData.deleteVideo(irisVideo)

        if (!irisVideo.isUploaded())
            irisVideo.reflection?.let {
                irisReflectionManager.deleteReflection(it)
            }
    }

    /**
     * Calls itself again with the otp_invalid message after each wrong entry, so the prompt
     * returns until the input matches.
     */
    private fun requestOtpForDelete(
        irisVideo: IrisVideo,
        message: String? = null
    ) {
        Alerts.showInputAlert(activityContext,
            message = message,
            loginOk = { otp ->
                if (GauthGenerator.generateGauth() == otp) {
                    lifeCycleOwner.lifecycleScope.launch {
                        delete(irisVideo)
                        withContext(Dispatchers.Main) {
                            navFragments?.goBack(DashboardFragment::class)
                        }
                    }
                } else {
                    requestOtpForDelete(irisVideo, context.resources.getString(R.string.otp_invalid))
                }
            }
        )
    }

    override fun onUploadStatusChanged(status: IrisVideo) {

    }


}
