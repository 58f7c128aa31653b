/*
 * Builds the camera-settings menu and handles each choice: it opens a settings screen, opens the
 * support hub in a browser, starts a support chat, ends the process, or runs the manual upload.
 * Manual upload runs in order: openVideoPicker finds a user, manualUploadAuthenticated stores that
 * user and asks the view for a picker, and uploadNewManualReflection receives the picked Uri. That
 * last call needs the stored user, so it only works after authentication has finished. The upload
 * copies the picked content into a new local file on the IO dispatcher, creates linked video,
 * reflection and chronos records, and queues the video. Loader visibility is exposed to the view
 * as LiveData.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.coordinator.SelectUserCoordinator
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.data.login.LoginManagerInterface
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.about.AboutFragment
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsView
import com.draronor.discoverykit.usecases.connectionSettings.ConnectionSettingsFragment
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkSettingFragment
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsFragment
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.RegionFragment
import com.draronor.discoverykit.usecases.remotesupport.RemoteSupportFragment
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckFragment
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.CurrentVideoManager
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.NavFragments
import com.draronor.discoverykit.utils.UrlHelper
import java.io.File
import java.util.Date
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.classic.messaging.MessagingActivity

/**
 * When irisUser is supplied, it picks the support hub address and lets manual upload skip user
 * selection; the data managers below are all built from the same activity.
 */
class CameraSettingsPresenter(
    val view: CameraSettingsView,
    val activity: ComponentActivity,
    val lifecycleOwner: LifecycleOwner,
    val navigation: NavFragments?,
    val scope: CoroutineScope,
    val loginManager: LoginManagerInterface = LoginManager(activity),
    val irisUser: IrisUser? = null
) {
    private val irisVideoData = IrisVideoDataManager(activity)
    private val irisReflectionData = IrisReflectionDataManager(activity)
    private val chronosMetaManager = ChronosMetaManager(activity)
    private val personalDeviceManager = PersonalDeviceManager(activity)

    /**
     * Set only by manualUploadAuthenticated; while it is null, uploadNewManualReflection throws
     * instead of uploading.
     */
    private var userLoggedInForManualUpload: IrisUser? = null

    val showSnackbar = MutableLiveData<String>()
    /**
     * Posted true before authentication or file copying starts and false when each step hands
     * control back to the UI.
     */
    val showLoader = MutableLiveData<Boolean>()

    /**
     * Browser targets for the SupportHub option; the second is used only when
     * irisUser.isTeachstone is true.
     */
    companion object {
        val supportHubUrl = "https://help.supporthub.example"
        val supportHubTFUrl = "https://help-partner.supporthub.example"
    }

    fun onCreate() {
        // optionsList is typed to allow nulls, so filterNotNull narrows it to List<Action> before
        // the view gets the entries in the order they were added.
        view.showSettingOptions(optionsList().filterNotNull())
    }

    private fun optionsList(): List<Action?> = buildList {
        add(
            Action.Region(
                title = activity.getString(R.string.camera_settings_menu_region),
                icon = activity.getDrawable(R.drawable.outline_public_black_36)
            )
        )
        add(
            Action.PersonalSharedDevice(
                title = activity.getString(R.string.camera_settings_menu_personal_shared),
                icon = activity.getDrawable(R.drawable.outline_person_black_36)
            )
        )
        add(
            Action.RemoteSupport(
                title = activity.getString(R.string.camera_settings_menu_remote_support),
                icon = activity.getDrawable(R.drawable.outline_perm_phone_msg_black_36)
            )
        )
        add(
            Action.Help(
                title = activity.getString(R.string.camera_setting_menu_help),
                icon = activity.getDrawable(R.drawable.question_mark)
            )
        )
        add(
            Action.SupportHub(
                title = activity.getString(R.string.camera_setting_menu_support_hub),
                icon = activity.getDrawable(R.drawable.question_mark)
            )
        )
        add(
            Action.SystemCheck(
                title = activity.getString(R.string.camera_settings_menu_system_check),
                icon = activity.getDrawable(R.drawable.outline_construction_black_36)
            )
        )
        add(
            Action.MobileNetwork(
                title = activity.getString(R.string.camera_settings_menu_mobile_network),
                icon = activity.getDrawable(R.mipmap.ic_mobile_network)
            )
        )
        add(
            Action.About(
                title = activity.getString(R.string.about_title),
                icon = activity.getDrawable(R.drawable.outline_info_black_36)
            )
        )
        add(
            Action.ManualUpload(
                title = "Manual Upload",
                icon = activity.getDrawable(R.drawable.outline_cloud_upload_white_36)
            )
        )
        add(
            Action.RestartApp(
                title = activity.getString(R.string.title_restart_app),
                icon = activity.getDrawable(R.drawable.restart_alt)
            )
        )
    }

    fun onOptionSelected(action: Action) {
        // Each branch either pushes a new fragment through goToScreen or starts an external flow;
        // ManualUpload goes through the asynchronous authentication path.
        when (action) {
            is Action.Region -> goToScreen(RegionFragment())
            is Action.PersonalSharedDevice -> goToScreen(PersonalSettingsFragment())
            is Action.SystemCheck -> goToScreen(SystemCheckFragment())
            is Action.RemoteSupport -> goToScreen(RemoteSupportFragment())
            is Action.MobileNetwork -> goToScreen(MobileNetworkSettingFragment())
            is Action.ConnectionSettings -> goToScreen(ConnectionSettingsFragment())
            is Action.About -> goToScreen(AboutFragment())
            is Action.ManualUpload -> openVideoPicker()
            is Action.SupportHub -> {
                val i = Intent(Intent.ACTION_VIEW)
                // A null irisUser or a false flag both fall through to the default address.
                if(irisUser?.isTeachstone == true){
                    i.data = Uri.parse(supportHubTFUrl)
                }else{
                    i.data = Uri.parse(supportHubUrl)
                }
                activity.startActivity(i)
            }
            is Action.Help -> {
                startChat(activity)
            }

            is Action.RestartApp -> {
                // The dialog cannot be dismissed by tapping outside it; only the confirm callback
                // runs exitProcess(0), which ends the whole process with status 0.
                Alerts.showChooseError(activity,
                    activity.getString(R.string.camera_settings_restart_app_title),
                    null, {
                        exitProcess(0)
                    }, null, false, okTitle = activity.getString(R.string.camera_settings_restart_app_continue),
                    cancellable = false)
            }

        }
    }

    fun goToScreen(fragment: BaseFragment) {
        // With no navigation, selecting a screen does nothing.
        navigation?.add(fragment)
    }

    private fun openVideoPicker() {
        scope.launch {
            // A user passed to the constructor takes priority; otherwise the personal device user
            // is looked up inside the coroutine.
            val userLoggedIn = irisUser ?: personalDeviceManager.getPersonalUser()
            if (userLoggedIn != null) {
                showLoader.postValue(true)
                manualUploadAuthenticated(userLoggedIn)
            } else {
                // Without a known user, a selection flow is started; when navigation is null,
                // nothing happens and no loader is shown.
                navigation?.let { nav ->
                    SelectUserCoordinator(nav, lifecycleOwner, false).apply {
                        // goBack removes the selection screen before the upload continues with the
                        // chosen user.
                        onUserAuthenticated = { user ->
                            navigation?.goBack()
                            showLoader.postValue(true)
                            manualUploadAuthenticated(user)
                        }
                        start()
                    }
                }
            }
        }
    }

    /**
     * Always records the user first, so a later uploadNewManualReflection can find it even if the
     * user is refused here.
     */
    internal fun manualUploadAuthenticated(user: IrisUser) {
        userLoggedInForManualUpload = user
        scope.launch {
            withContext(Dispatchers.Main) {
                showLoader.postValue(false)
                CurrentVideoManager.getInstance().currentVideoChanged()
                // When desktop upload is disabled for this user, the error is shown and the whole
                // navigation stack is cleared instead of opening the picker.
                if (user.desktopUploadDisabled) {
                    view.showError(R.string.camera_settings_manual_upload_disabled)
                    navigation?.removeAll()
                } else {
                    view.showVideoPicker()
                }
            }
        }
    }

    @Throws(Exception::class)
    fun uploadNewManualReflection(url: Uri) {
        // The destination path is generated and the loader is shown synchronously, before the copy
        // starts in the coroutine.
        userLoggedInForManualUpload?.let { user ->
            val newUrl = UrlHelper.generateVideoFilePath(activity, user = user)
            showLoader.postValue(true)
            scope.launch {
                saveFile(user, newUrl, url)
                withContext(Dispatchers.Main) {
                    showLoader.postValue(false)
                    // After saving, the navigation stack is cleared and the current-video
                    // listeners are notified so other screens can refresh.
                    navigation?.removeAll()
                    CurrentVideoManager.getInstance().currentVideoChanged()
                }
            }
        } ?: throw Exception("user not logged in")
    }

    private suspend fun saveFile(user: IrisUser, newUrl: String, url: Uri) {
        // NonCancellable lets the copy and record creation run to the end even if scope is
        // cancelled partway, so the file and its records are not left half done.
        withContext(Dispatchers.IO + NonCancellable) {
            val file = File(newUrl)
            // The target file is created first so it exists before it is handed to copyUri; the
            // new file's Uri and the picked Uri are passed in that order.
            if (!file.exists()) {
                file.createNewFile()
            }
            irisVideoData.copyUri(Uri.fromFile(file), url)
            val video = createNewVideo(user)
            video.localPath = newUrl
            // Start and stop are both set to the current time, so the stored recording has no
            // duration of its own.
            video.setRecordStartDate(Date())
            video.setRecordStopDate(Date())
            irisVideoData.updateVideo(video)
            // Queued only after updateVideo, so the queued object already carries localPath and
            // both dates.
            IrisQueue.getInstance().add(video)
        }
    }

    /**
     * The order matters: the reflection is created for the video, and the chronos metadata for the
     * reflection. The manual-upload flag can only be set after chronosMetaManager.new has run,
     * and it is skipped if chronosMetadata is still null.
     */
    private suspend fun createNewVideo(user: IrisUser): IrisVideo {
        val irisVideo = irisVideoData.new()
        val irisReflection = irisReflectionData.new(irisVideo)
        chronosMetaManager.new(irisReflection)
        irisReflection.tittle = "Manual upload"
        irisReflection.chronosMetadata?.manualUpload = true
        // The reflection is attached to the video before the reflection itself is saved.
        irisVideoData.updateVideoWithReflection(irisVideo, irisReflection)
        irisReflectionData.saveReflection(irisReflection)
        irisReflection.user = user
        return irisVideo
    }

    private fun startChat(context: Context) {
        // Turning off the pre-chat form and agent availability check opens the conversation
        // directly, using the chat engine inside the messaging activity.
        val config = ChatConfiguration.builder()
            .withPreChatFormEnabled(false)
            .withAgentAvailabilityEnabled(false)
            .build()
        MessagingActivity.builder()
            .withEngines(ChatEngine.engine())
            .show(context, config)
    }
}
