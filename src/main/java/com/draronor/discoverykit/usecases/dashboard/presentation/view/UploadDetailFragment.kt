/*
 * Shows one upload's progress, status and reflection details. From here the user can retry, sign
 * in again through SSO or the user picker, add a missing lesson code, open options, or review the
 * finished video. irisVideo must be set before the view is created, or it is restored from its
 * saved id through IrisQueue. Each onStart runs onRefresh, which subscribes to the video's upload,
 * status and encryption streams through setListeners and redraws with refreshVideoStatus; onStop
 * disposes those subscriptions. The retry and login paths end by restarting the video in
 * IrisQueue.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draronor.android_sdk.data.sso.SsoAuth
import com.draronor.android_sdk.data.sso.SsoAuthImpl
import com.draronor.android_sdk.data.sso.SsoName
import com.draronor.android_sdk.data.sso.SsoProvider
import com.draronor.android_sdk.networking.IrisError
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.coordinator.SelectUserCoordinator
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.databinding.FragmentUploadDetailBinding
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.model.UploadStatusListener
import com.draronor.discoverykit.sso.Sso
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.model.ReflectionDetailItem
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.model.ReflectionDetailTitlesEnum
import com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters.UploadDetailRecyclerAdapter
import com.draronor.discoverykit.usecases.login.SsoLoginRequired
import com.draronor.discoverykit.usecases.uploadDetailOptions.UploadDetailOptionsFragment
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.IrisFriendlyError
import com.draronor.discoverykit.utils.IrisLocalError
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.ReviewVideo
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Builds the label and value rows for the detail list. Rows come from six fixed fields, and those
 * with a null value are dropped; for example, a null username removes the Username row while the
 * others keep their order. Reflection id and pairing id are then appended when present, followed
 * by the size for a video not yet uploaded.
 */
internal fun IrisVideo.reflectionDetails() =
    listOf(
        ReflectionDetailItem(ReflectionDetailTitlesEnum.Title, this.reflection?.tittle),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.Username,
            this.reflection?.user?.username
        ),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.Version,
            this.versionRecorded
        ),
        ReflectionDetailItem(ReflectionDetailTitlesEnum.Duration, this.duration()),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.RecordedDate,
            this.getRecordStartDateString()
        ),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.UploadDate,
            this.getUploadedDateString()
        )
    )
        .filter { it.value != null }
        .toMutableList()
        .also { details ->
            this.reflection?.reflectionId?.let { id ->
                details.add(
                    ReflectionDetailItem(
                        ReflectionDetailTitlesEnum.ReflectionId,
                        id.toString()
                    )
                )
            }
            this.reflection?.pairingUuid?.let { pair ->
                details.add(
                    ReflectionDetailItem(
                        ReflectionDetailTitlesEnum.PairingId,
                        pair
                    )
                )
            }
            // Size is added after filtering, so a null fileSizeText() is checked here.
            if (!this.isUploaded() && this.fileSizeText() != null) details.add(
                ReflectionDetailItem(
                    ReflectionDetailTitlesEnum.Size,
                    this.fileSizeText()
                )
            )
        }

class UploadDetailFragment : BaseFragment(), UploadDetailView, UploadStatusListener {

    private var uploadProgressDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null
    private var encryptProgressDisposable: Disposable? = null
    /**
     * goBack calls this; while it is null, goBack does nothing.
     */
    var onBackTapped : (() -> Unit)? = null

    private lateinit var recyclerAdapter: UploadDetailRecyclerAdapter

    /**
     * Bundle key for the video id, written in onSaveInstanceState and read back in onCreateView.
     */
    private val videoKeySavedState = "irisVideoKey"
    /**
     * Must be assigned before onViewCreated reads it, or restored in onCreateView when the
     * fragment is re-created.
     */
    lateinit var irisVideo: IrisVideo
    private lateinit var viewManager: RecyclerView.LayoutManager

    private lateinit var personalManager: PersonalDeviceManager
    private lateinit var ssoAuth: SsoAuth

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUploadDetailBinding.inflate(inflater, container, false)

        if (savedInstanceState != null) {
            // On re-creation the video is found by its saved id. getInt returns 0 when the key is
            // missing, and the !! throws if the queue holds no video with that id.
            val key = savedInstanceState.getInt(videoKeySavedState)
            irisVideo = IrisQueue.getInstance().videoById(key)!!
        }

        personalManager = PersonalDeviceManager(requireActivity())
        ssoAuth = SsoAuthImpl(this, Sso.config)

        viewManager = LinearLayoutManager(activity)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.toolbar.setTitle(irisVideo.reflection?.tittle)

        if (activity != null) {
            // Starts from a fresh list of detail rows; refreshVideoStatus replaces this list on
            // every redraw.
            recyclerAdapter = UploadDetailRecyclerAdapter(ArrayList(irisVideo.reflectionDetails()))
            binding.uploadDetailRecyclerItems.apply {
                setHasFixedSize(true)
                layoutManager = viewManager
                adapter = recyclerAdapter
            }
        }

        binding.uploadDetailRetry.setOnClickListener {
            retrySso()
        }

        binding.uploadDetailOptions.setOnClickListener {
            navigation.add(UploadDetailOptionsFragment.newInstance(irisVideo))
        }

        binding.uploadDetailReview.setOnClickListener {
            ReviewVideo.review(requireContext(), irisVideo)
        }

        // The entered code is stored on the reflection, which is a no-op when there is no
        // reflection, and the video is restarted in the queue.
        binding.uploadDetailLessonCode.setOnClickListener {
            Alerts.showInputAlert(
                requireContext(),
                context?.getString(R.string.upload_detail_lesson_code_button_title),
                context?.getString(R.string.customize_hint_lesson_code)
            ) { lessonCode ->
                irisVideo.reflection?.lessonCode = lessonCode
                IrisQueue.getInstance().restart(irisVideo)
            }
        }
    }

    /**
     * This branch handles a friendly error that needs reauth and records an OAuth2 provider. The
     * provider's SsoName is mapped to an SsoProvider, with several names sharing one provider. SSO
     * authorization and login then run on Dispatchers.Default, after which the logged-in user's
     * auth errors are reset in the queue and the video is restarted. A reauth error without a
     * provider opens showLoginScreen, and every other case goes to resetFromQueue.
     */
    private fun retrySso() {
        val error = irisVideo.error as? IrisFriendlyError
        if (error != null && error.needsReauth) {
            if (error.needsReauth) {
                error.loginProvenance?.oauth2Login?.let { provider ->
                    val loginManager = LoginManager(requireContext())
                    val ssoName = when (provider) {
                        SsoName.TEACH_FIRST -> SsoProvider.TeachFirst
                        SsoName.TEACH_FIRST_PROD -> SsoProvider.TeachFirst
                        SsoName.GOOGLE -> SsoProvider.Google
                        SsoName.GOOGLE_LOCALHOST -> SsoProvider.Google
                        SsoName.MICROSOFT -> SsoProvider.Microsoft
                        SsoName.APPLE -> throw NotImplementedError()
                        SsoName.APPLE_REAL -> throw NotImplementedError()
                        SsoName.SURFCONEXT -> SsoProvider.Surfconext
                        SsoName.AUCKLAND -> SsoProvider.Auckland
                        SsoName.AUCKLAND_PROD -> SsoProvider.Auckland
                        SsoName.LEIDEN -> SsoProvider.Leiden
                        SsoName.VIA -> SsoProvider.Via
                        SsoName.TARTU -> SsoProvider.Tartu
                        SsoName.WINDESHEIM -> SsoProvider.Windesheim
                    }
                    IrisLogger.logInfo(irisVideo, "UploadDetailFragment: SSO auth: ${ssoName.name}")

                    // Launched in the view's lifecycle scope, so the coroutine is cancelled when
                    // the view is destroyed.
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                        val auth = ssoAuth.authorization(ssoName, false)
                        loginManager.ssoLogin(auth, ssoName, personalManager.isPersonalDevice())
                            .map { user ->
                                IrisQueue.getInstance()
                                    .resetAuthErrors(user, user.authorizationKey, user.mode)
                                IrisQueue.getInstance().restart(irisVideo)
                            }
                    }

                } ?: run {
                    showLoginScreen()
                }
            }
        } else {
            resetFromQueue(irisVideo)
        }
    }

    /**
     * When the error needs reauth, clears the stored authorization key of the reflection's user,
     * then restarts the video in the queue.
     */
    private fun resetFromQueue(video: IrisVideo) {
        val error = irisVideo.error as? IrisFriendlyError
        if (error != null && error.needsReauth) {
            val user = irisVideo.reflection?.user
            user?.authorizationKey = null
        }
        IrisQueue.getInstance().restart(irisVideo)
    }

    /**
     * Opens the user-selection flow and passes on the SSO requirement when the error carries one.
     * Returns without doing anything when the reflection has no user.
     */
    fun showLoginScreen() {
        val error = irisVideo.error as? IrisFriendlyError
        val sso: SsoLoginRequired? =
            error?.requireSso?.let { login -> SsoLoginRequired(login.any, login.providers) }
        val user = irisVideo.reflection?.user ?: return

        val selectUserCoordinator =
            SelectUserCoordinator(navigation, requireActivity(), false, user = user, required = sso)

        selectUserCoordinator.start()
        // After sign-in, the queue's auth errors are reset for the reflection's original user,
        // using the key and mode of the user who signed in, and the video is restarted.
        selectUserCoordinator.onUserAuthenticated = { mUser ->
            IrisQueue.getInstance()
                .resetAuthErrors(user, mUser.authorizationKey, mUser.mode)
            IrisQueue.getInstance().restart(irisVideo)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before the binding reference is dropped, so the RecyclerView no
        // longer holds it.
        binding.uploadDetailRecyclerItems.adapter = null
        _binding = null
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // The !! requires the video to have an id, which onCreateView later uses to find it again.
        savedInstanceState.putInt(videoKeySavedState, irisVideo.id!!)

        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * The three subscriptions made here, together with the progress bar, are what onStop disposes.
     */
    override fun setListeners() {
        uploadProgressDisposable = irisVideo.videoUploadObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uploadInfo ->
                binding.uploadDetailProgressBar?.progress = (uploadInfo.progress * 100).toInt()
                val sent = Formatter.formatShortFileSize(context, uploadInfo.bytesSent)
                val total = Formatter.formatShortFileSize(context, uploadInfo.bytesTotal)
                binding.uploadDetailProgress.text = "$sent/$total"
            }, {})

        statusDisposable = irisVideo.statusObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any status emission redraws the screen from the video's current state.
                refreshVideoStatus(irisVideo)
            }, {})

        encryptProgressDisposable = irisVideo.videoEncryptionObservable
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { progressInfo ->
                binding.uploadDetailProgressBar?.progress = progressInfo.progress.toInt()
            }.subscribe()

        // The bar is also given the video; onStop calls its dispose together with the
        // subscriptions.
        binding.uploadDetailProgressBar.irisVideo = irisVideo
    }

    override fun onRefresh() {
        super.onRefresh()

        setListeners()
        refreshVideoStatus(irisVideo)
    }

    override fun onStart() {
        super.onStart()
        // Each start rebuilds the subscriptions through `setListeners`; `onStop` disposes them.
        onRefresh()
    }

    override fun onStop() {
        super.onStop()
        uploadProgressDisposable?.dispose()
        binding.uploadDetailProgressBar.dispose()
        statusDisposable?.dispose()
        encryptProgressDisposable?.dispose()
    }

    /**
     * Returns the retry button's visibility and, as a side effect, sets the lesson-code button. A
     * missing lesson code shows the lesson-code button and hides retry, while every other listed
     * message shows retry and hides it. The when has no else branch, so it must cover every
     * IrisErrorMessage value, and a new value needs a branch here.
     */
    private fun visibilityRetryButtonAfterError(error: IrisError): Int {
        return when (error.errorMessage) {

            IrisErrorMessage.MISSING_LESSON_CODE -> {
                binding.uploadDetailLessonCode.visibility = View.VISIBLE
                View.GONE
            }

            IrisErrorMessage.ACCOUNT_DEACTIVATED,
            IrisErrorMessage.BASIC_ACCOUNT,
            IrisErrorMessage.APP_ACCESS_DISABLED,
            IrisErrorMessage.CANNOT_UPDATE_REFLECTION_DONT_OWN,
            IrisErrorMessage.MAINTENANCE,
            IrisErrorMessage.MANY_LOGIN_ATTEMPTS,
            IrisErrorMessage.DELETED_RESOURCE,
            IrisErrorMessage.EXPIRED_VERSION,
            IrisErrorMessage.FILE_INVALID,
            IrisErrorMessage.INTERNAL,
            IrisErrorMessage.INVALID_LOGIN,
            IrisErrorMessage.INVALID_PASSWORD,
            IrisErrorMessage.INVALID_SESSION,
            IrisErrorMessage.LOGIN_TIMEOUT,
            IrisErrorMessage.LTI_ONLY,
            IrisErrorMessage.NOT_APPROVED,
            IrisErrorMessage.NOT_FOUND,
            IrisErrorMessage.STUDENT_FORBIDDEN,
            IrisErrorMessage.PARSE_ERROR,
            IrisErrorMessage.SECONDARY_NOT_FOUND_REFLECTION,
            IrisErrorMessage.MOBILE_ACCESS_DISABLED,
            IrisErrorMessage.TEMPORARY_AUTHORIZATIONS,
            IrisErrorMessage.SSO_REQUIRED -> {
                binding.uploadDetailLessonCode.visibility = View.GONE
                View.VISIBLE
            }
        }

    }

    /**
     * The bar shows the upload fraction times 100. When the file size is known, the sent size is
     * that size times the fraction; for example, 10,000,000 bytes at 0.25 shows 2,500,000 bytes as
     * sent.
     */
    override fun refreshVideoStatus(video: IrisVideo) {
        val uploadProgress = video.videoProgress.uploadProgress
        binding.uploadDetailProgressBar.progress = (uploadProgress * 100).toInt()
        video.fileSize()?.let { fileSize ->
            val sent = Formatter.formatShortFileSize(context, (fileSize * uploadProgress).toLong())
            val total = Formatter.formatShortFileSize(context, fileSize)
            binding.uploadDetailProgress.text = "$sent/$total"
        }

        // Statuses with no branch below leave every view unchanged.
        when (video.uploadStatus) {
            UploadStatus.error -> {
                binding.uploadDetailProgress.visibility = View.GONE
                // Retry is hidden for a reflection with no user set, follows the error message for
                // friendly errors, and is shown for any other error.
                binding.uploadDetailRetry.visibility = when (val error = video.error) {
                    is IrisLocalError.NoUserSetReflection -> View.GONE
                    is IrisFriendlyError -> visibilityRetryButtonAfterError(error)
                    else -> View.VISIBLE
                }
            }
            UploadStatus.completed -> {
                binding.uploadDetailRetry.visibility = View.GONE
                binding.uploadDetailProgressBar.progress = 100
                binding.uploadDetailProgress.visibility = View.GONE
                binding.uploadDetailReview.visibility = View.VISIBLE
                binding.uploadDetailLessonCode.visibility = View.GONE
            }
            UploadStatus.inProgress -> {
                binding.uploadDetailProgress.visibility = View.VISIBLE
                binding.uploadDetailLessonCode.visibility = View.GONE
            }
            UploadStatus.authenticating -> {
                binding.uploadDetailProgress.visibility = View.GONE
                binding.uploadDetailLessonCode.visibility = View.GONE
            }
            UploadStatus.encrypting, UploadStatus.generatingHash -> {
                binding.uploadDetailProgress.visibility = View.GONE
                binding.uploadDetailLessonCode.visibility = View.GONE
            }
            else -> {}
        }
        // The detail rows are rebuilt from irisVideo on every redraw, so changed values appear
        // after each status change.
        recyclerAdapter.setDataset(ArrayList(irisVideo.reflectionDetails()))
        recyclerAdapter.notifyDataSetChanged()

        // Runs after the status branches so that it overrides the review button the completed
        // branch may have just shown.
        if (video.reflection?.user?.platformAccess == false) {
            binding.uploadDetailReview.visibility = View.GONE
        }
    }

    override fun goBack() {
        onBackTapped?.invoke()
    }

    /**
     * Anchored at the window's root view. Nothing is shown while the fragment has no activity.
     */
    override fun showSnackBar(text: String) {
        activity?.let { activity ->
            Snackbar.make(
                activity.window.decorView.rootView, text, Snackbar.LENGTH_SHORT
            )?.show()
        }
    }

    override fun onUploadStatusChanged(video: IrisVideo) {
        // The redraw touches views, so it is posted to the UI thread. It is skipped when there is
        // no activity.
        activity?.runOnUiThread {
            refreshVideoStatus(video)
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentUploadDetailBinding? = null
}
