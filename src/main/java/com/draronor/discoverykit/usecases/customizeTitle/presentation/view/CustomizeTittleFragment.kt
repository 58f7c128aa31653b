/*
 * Screen for editing a recorded video's title and lesson code. The fragment reads a video id and
 * an authorization key from its arguments. It loads the video from IrisVideoDataManager in a
 * view-lifecycle coroutine and binds its views. It then builds a CustomizeTitlePresenter, which
 * drives the screen through the CustomizeTittleView callbacks and two LiveData texts. The views
 * must be bound before any callback runs, because setVideo, showLoading and hideLoading use
 * lateinit fields that setUIComponents assigns.
 */
package com.draronor.discoverykit.usecases.customizeTitle.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.databinding.ActivityCustomizeTitleBinding
import com.draronor.discoverykit.managers.ble.BLEClient
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.customizeTitle.domain.CustomizeTitleInteractor
import com.draronor.discoverykit.usecases.customizeTitle.domain.CustomizeTitleInteractorImpl
import com.draronor.discoverykit.usecases.customizeTitle.presentation.presenter.CustomizeTitlePresenter
import com.draronor.discoverykit.utils.Alerts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.bundleOf

class CustomizeTittleFragment : BaseFragment(), CustomizeTittleView {
    interface CustomizeTitleListener {
        /**
         * Called when a recorded video has been saved as a reflection.
         */
        fun onSavedReflection(reflection: IrisReflection)

        /**
         * Called when the reflection has been deleted.
         */
        fun onDeletedReflection(reflection: IrisReflection)
    }

    private var _binding: ActivityCustomizeTitleBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView. Any access outside that window throws.
     */
    private val binding get() = _binding!!

    lateinit var editTitle: EditText
    lateinit var txtError: TextView
    lateinit var btnNext: Button

    override var isDismissable = false
    var listener: CustomizeTitleListener? = null

    var presenter: CustomizeTitlePresenter? = null
    /**
     * Shown only if it is set before setUIComponents runs. Assigning it later changes nothing on
     * screen.
     */
    var errorText: String? = null

    lateinit var progressBar: ProgressBar
    private var tappedCancel = false

    override val toolbarTitleId: Int? get() {
        return R.string.customize_tittle
    }

    private lateinit var videoDataManager: IrisVideoDataManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        videoDataManager = IrisVideoDataManager(requireContext())
        _binding = ActivityCustomizeTitleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the view references so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // getInt returns 0 when the key is absent, so a fragment not made through create looks
            // up video 0.
            val videoId = it.getInt("videoId")

            // The coroutine is cancelled when the view is destroyed, so a slow lookup cannot bind
            // a dead view.
            viewLifecycleOwner.lifecycleScope.launch {
                // If no video is found, nothing is bound and presenter stays null, so the buttons
                // never get listeners.
                videoDataManager.videoById(videoId)?.let { irisVideo ->
                    irisVideo.reflection?.user?.authorizationKey = arguments?.getString("authKey")
                    // Binding touches views, so it is forced onto the main thread whatever thread
                    // the lookup ended on.
                    withContext(Dispatchers.Main) {
                        setUIComponents()
                    }
                    // Runs after setUIComponents so the lateinit views already exist when the
                    // presenter starts calling the view.
                    setupPresenter(irisVideo)
                }
            }
        }
    }

    fun setUIComponents() {

        editTitle = binding.customTittleEdit
        txtError = binding.customTitleErrorMessage

        btnNext = binding.customTittleBtnNext
        btnNext.setOnClickListener {
            // Taps are ignored while presenter is still null.
            presenter?.nextTapped(

                editTitle.text.toString(),
                binding.customTitleLessonCode.text.toString()
            )
        }
        val btnCancel = binding.customTittleBtnCancel
        btnCancel.setOnClickListener {
            tappedCancel = true
            presenter?.cancelTapped()
        }
        progressBar = binding.progressbar

        // INVISIBLE rather than GONE, so the bar keeps its layout space when it is hidden.
        progressBar.visibility = View.INVISIBLE


        errorText?.let { error ->
            txtError.text = error
            txtError.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Only the id and the key travel in the bundle, and the video itself is reloaded by id in
         * onViewCreated.
         */
        fun create(video: IrisVideo): CustomizeTittleFragment {
            return CustomizeTittleFragment().apply {
                arguments = bundleOf(
                    "videoId" to video.id,
                    "authKey" to video.reflection?.user?.authorizationKey
                )
            }
        }
    }

    private fun setupPresenter(irisVideo: IrisVideo) {
        val customizeTitleInteractor: CustomizeTitleInteractor = CustomizeTitleInteractorImpl(
            requireContext()
        )

        // listener is passed by value, so a listener assigned after this point never reaches the
        // presenter.
        val presenter = CustomizeTitlePresenter(
            this,
            customizeTitleInteractor,
            requireActivity(),
            viewLifecycleOwner,
            irisVideo,
            BLEClient.getInstance(requireActivity().application),
            navigation,
            listener
        )

        // Both observers are tied to the view lifecycle and stop when the view is destroyed.
        presenter.durationText.observe(viewLifecycleOwner) { durationString: String ->
            binding.customTitleDuration.text = durationString
        }
        presenter.sizeText.observe(viewLifecycleOwner) { sizeString: String ->
            binding.customTitleSize.text = sizeString
        }

        presenter.onCreate()
        this.presenter = presenter
    }

    override fun setVideo(video: IrisVideo) {
        // A null title leaves the field empty.
        editTitle.setText(video.reflection?.tittle, TextView.BufferType.EDITABLE)
        binding.customTitleLessonCode.visibility =
            if (video.reflection?.user?.lessonCodeRequired == IrisLoginSettings.SettingAvailability.REQUIRED) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun showError(error: String) {
        binding.customTitleErrorMessage.text = error
        binding.customTitleErrorMessage.visibility = View.VISIBLE
    }

    override fun showLoading() {
        // Blocks repeat taps on Next while loading. Cancel stays active.
        btnNext.isClickable = false
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        btnNext.isClickable = true
        progressBar.visibility = View.INVISIBLE
    }

    override fun showAlertConfirmation(title: String, message: String, okTapped: () -> Unit) {
        Alerts.showChooseError(requireActivity(), title, message, { okTapped() })
    }
}
