/*
 * Builds the recording options screen: camera facing, screen fade, anonymisation, dual mic, mic
 * prompt, preview, audio-only, video quality and hidden gain controls. Each option's stored value
 * is read through presenter.interactor.personalDeviceManager. A user change is saved with
 * presenter.setRecordingSetting and republished on one of the public subjects, so a host can
 * react. Anonymise and quality choices also go out over BLE through bleApi. The host must set
 * isRecording, isAnonymised, user, resList and isSwitchCameraSupported before onViewCreated,
 * because setupUI reads them only once.
 */
package com.draronor.discoverykit.usecases.recordingSettings.presentation.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.lifecycleScope
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.ActivityRecordingSettingsBinding
import com.draronor.discoverykit.managers.AnonSettings
import com.draronor.discoverykit.managers.AudioOnlySettings
import com.draronor.discoverykit.managers.ble.BLEApi
import com.draronor.discoverykit.managers.ble.BLEClient
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.smartMike.DualAudioSettings
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.recording.presentation.view.size
import com.draronor.discoverykit.usecases.recordingSettings.domain.ActualPreviewEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.MicPromptEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFadeScreen
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFrontCamera
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingSettingsInteractorImpl
import com.draronor.discoverykit.usecases.recordingSettings.domain.SmartMikeEnabled
import com.draronor.discoverykit.usecases.recordingSettings.presentation.presenter.RecordingSettingsPresenter
import com.draronor.discoverykit.usecases.recordingSettings.presentation.view.adapters.nameTextId
import com.draronor.discoverykit.utils.Alerts
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * The view binding exists only between onCreateView and onDestroyView; anything that touches the
 * UI after that must go through the nullable _binding.
 */
class RecordingSettingsFragment : BaseFragment() {

    private var _binding: ActivityRecordingSettingsBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateView or after onDestroyView, so delayed
     * callbacks use _binding instead.
     */
    internal val binding get() = _binding!!

    lateinit var presenter: RecordingSettingsPresenter
    lateinit var bleApi: BLEApi
    /**
     * Weakly held; when it is empty, user.get() yields null and the feature checks below receive
     * null.
     */
    var user = WeakReference<IrisUser?>(null)

    /**
     * Read once in setupUI: true disables the camera, anon, dual mic, audio-only and quality
     * controls; changing it later has no effect on a view already built.
     */
    var isRecording = false
    /**
     * Only sets which anon radio starts checked; it is not updated when the user toggles
     * anonymisation.
     */
    var isAnonymised = false
    /**
     * While null, tapping the quality item does nothing, so the resolution picker can only open
     * once a list has been supplied.
     */
    var resList: List<Size>? = null

    /**
     * False hides the whole front/back camera row at the end of setupUI.
     */
    var isSwitchCameraSupported = true

    /**
     * PublishSubjects only deliver to observers subscribed at the moment of emission; earlier
     * changes are not replayed.
     */
    val frontCameraObservable = PublishSubject.create<Boolean>()
    val fadeObservable = PublishSubject.create<RecordingOptionFadeScreen>()
    val audioOnlyObservable = PublishSubject.create<RecordingOptionOnlyAudio>()
    val anonymizeObservable = PublishSubject.create<Boolean>()

    val dualMicObservable = PublishSubject.create<Boolean>()

    val micPromptObservable = PublishSubject.create<Boolean>()
    val actualCameraPreview = PublishSubject.create<Boolean>()

    /**
     * A BehaviorSubject keeps the last chosen quality. The label subscription receives it
     * immediately, and it is also passed to the picker as the current selection.
     */
    val qualitySelected = BehaviorSubject.create<VideoQuality>()
    val gainSelected = PublishSubject.create<Int>()
    val dropGainThresholdSelected = PublishSubject.create<Int>()
    val noiseSuppressor = PublishSubject.create<Boolean>()
    val dropGainPerSample = PublishSubject.create<Float>()

    /**
     * Holds the label subscription, which writes into the binding; it is disposed in onDestroyView
     * so it cannot fire against a cleared view.
     */
    private var qualityLabelDisposable: Disposable? = null

    override val toolbarTitleId: Int? get() = R.string.camera_settings_menu_camera_options

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Wraps the activity in AppThemeNormal so this layout always inflates with that theme,
        // whatever theme the host uses.
        val themedInflater = inflater.cloneInContext(ContextThemeWrapper(activity, R.style.AppThemeNormal))

        _binding = ActivityRecordingSettingsBinding.inflate(themedInflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed before _binding is cleared, so a late quality emission cannot reach the binding
        // getter and throw.
        qualityLabelDisposable?.dispose()
        qualityLabelDisposable = null
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter must exist first, since setupUI reads presenter.interactor for every
        // stored option.
        setupPresenter()
        setupUI()
        // setupUI only installs handlers that read bleApi and never reads it directly, so
        // assigning it afterwards still happens before any handler runs.
        bleApi = BLEClient.getInstance(requireActivity().application)
    }

    private fun setupPresenter() {
        val interactor = RecordingSettingsInteractorImpl(requireActivity())
        // Scoped to the view lifecycle, so a new presenter and interactor are built each time the
        // view is recreated.
        presenter = RecordingSettingsPresenter(requireActivity(), viewLifecycleOwner.lifecycleScope, interactor)
    }

    private fun setupUI() {

        val frontCamera = presenter.interactor.personalDeviceManager.getRecordingRadio2<RecordingOptionFrontCamera, Boolean>(true)
        // Front is checked only for an explicit true; a null or false value leaves Back checked.
        binding.recordingSettingsRadioGroupFront.isChecked = frontCamera.enabled == true
        binding.recordingSettingsRadioGroupBack.isChecked = frontCamera.enabled != true
        binding.recordingSettingsFrontLayout.isEnabled = !isRecording
        binding.recordingSettingsRadioGroupBack.isEnabled = !isRecording
        binding.recordingSettingsRadioGroupFront.isEnabled = !isRecording
        // Stores the choice and emits true when the Front button is the checked one.
        binding.recordingSettingsRadioGroupFrontCamera.setOnChecked {
            val option = RecordingOptionFrontCamera().apply {
                enabled = it == binding.recordingSettingsRadioGroupFront
            }

            presenter.setRecordingSetting(option)

            frontCameraObservable.onNext(it == binding.recordingSettingsRadioGroupFront)
        }

        val screenFade = presenter.interactor.personalDeviceManager.getRecordingRadio2<RecordingOptionFadeScreen, Boolean>(true)
        // As with the camera, a null stored value counts as off, so None is checked.
        binding.recordingSettingsRadioGroupScreenFadeOn.isChecked = screenFade.enabled == true
        binding.recordingSettingsRadioGroupScreenFadeNone.isChecked = screenFade.enabled != true
        binding.recordingSettingsRadioGroupScreenFade.setOnChecked {
            val option = RecordingOptionFadeScreen().apply {
                enabled = it == binding.recordingSettingsRadioGroupScreenFadeOn
            }

            presenter.setRecordingSetting(option)

            fadeObservable.onNext(option)
        }

        // The anon row appears only when the feature is on for this user and no recording is
        // running; otherwise the row is hidden.
        if (AnonSettings.anonEnabled(user.get()) && !isRecording) {
            binding.recordingSettingsRadioGroupAnonOn.isChecked = isAnonymised
            binding.recordingSettingsRadioGroupAnonOff.isChecked = !isAnonymised
            binding.recordingSettingsRadioGroupAnonOff.isEnabled = !isRecording
            binding.recordingSettingsRadioGroupAnonOn.isEnabled = !isRecording
        } else {
            binding.recordingSettingsAnonLayout.visibility = View.GONE
        }

        // Runs whether or not the row is visible and overrides the enabled states above. A user
        // with anonymisedRequired gets both buttons locked; everyone else gets them enabled only
        // when not recording.
        if (user.get()?.anonymisedRequired == true) {
            binding.recordingSettingsAnonLayout.isEnabled = false
            binding.recordingSettingsRadioGroupAnonOff.isEnabled = false
            binding.recordingSettingsRadioGroupAnonOn.isEnabled = false
        } else {
            binding.recordingSettingsRadioGroupAnonOff.isEnabled = !isRecording
            binding.recordingSettingsRadioGroupAnonOn.isEnabled = !isRecording
            binding.recordingSettingsAnonLayout.isEnabled = !isRecording
        }

        // Both buttons are disabled while the BLE Anonymise message is sent and the choice is
        // emitted. After 1500 ms both are set to enabled again, but only if the view still exists.
        binding.recordingSettingsRadioGroupAnon.setOnChecked {
            binding.recordingSettingsRadioGroupAnonOff.isEnabled = false
            binding.recordingSettingsRadioGroupAnonOn.isEnabled = false
            val anonymise = (it == binding.recordingSettingsRadioGroupAnonOn)
            bleApi.sendMessage(BleMessage.Anonymise(anonymise))

            anonymizeObservable.onNext(anonymise)

            // re-enable the anon buttons later, unless the view has been destroyed meanwhile
            Handler(Looper.getMainLooper()).postDelayed({
                _binding?.recordingSettingsRadioGroupAnonOff?.isEnabled = true
                _binding?.recordingSettingsRadioGroupAnonOn?.isEnabled = true

            }, 1500)
        }

        // Dual mic rows are shown only when DualAudioSettings allows it for this user; otherwise
        // the layout is hidden.
        if (DualAudioSettings.dualAudioEnabled(user.get())) {
            binding.recordingSettingsRadioGroupDualmicOn.isEnabled = !isRecording
            binding.recordingSettingsRadioGroupDualmicOff.isEnabled = !isRecording
            binding.recordingSettingsDualmicLayout.isEnabled = !isRecording
            val dualMic = presenter.interactor.personalDeviceManager.getRecordingRadio2<SmartMikeEnabled, Boolean>(true)
            binding.recordingSettingsRadioGroupDualmicOn.isChecked = dualMic.enabled == true
            binding.recordingSettingsRadioGroupDualmicOff.isChecked = dualMic.enabled != true

            // Local helper shared by the immediate path and the confirmed-dialog path, so both
            // persist and emit the same way.
            fun changeSetting(enabled :Boolean) {
                val setting = SmartMikeEnabled().apply {
                    this.enabled = enabled
                }
                presenter.setRecordingSetting(setting)
                dualMicObservable.onNext(enabled)
            }

            binding.recordingSettingsRadioGroupDualmic.setOnChecked {
                val dualmicEnabled = it == binding.recordingSettingsRadioGroupDualmicOn

                // Turning dual mic off asks for confirmation first. One dialog callback applies
                // the change; the other re-checks On, putting the radio back, and nothing is
                // saved. Turning it on applies at once.
                if (!dualmicEnabled) {
                    Alerts.showChooseError(requireContext(), null,
                        getString(R.string.recording_settings_dual_audio_warning),
                        {changeSetting(dualmicEnabled)},
                        {binding.recordingSettingsRadioGroupDualmicOn.isChecked = true},
                        )
                } else changeSetting(dualmicEnabled)
            }
        } else {
            binding.recordingSettingsDualmicLayout.visibility = View.GONE
        }

        val micPrompt =
            presenter.interactor.personalDeviceManager.getRecordingRadio2<MicPromptEnabled, Boolean>(
                true
            )
        // Unlike the camera and fade options, a null stored value checks On here; Off is checked
        // only for an explicit false.
        binding.recordingSettingsRadioGroupMicpromptOn.isChecked = micPrompt.enabled ?: true
        binding.recordingSettingsRadioGroupMicpromptOff.isChecked = micPrompt.enabled == false
        binding.recordingSettingsRadioGroupMicprompt.setOnChecked {
            val setting = MicPromptEnabled().apply {
                this.enabled = it == binding.recordingSettingsRadioGroupMicpromptOn
            }
            presenter.setRecordingSetting(setting)
            micPromptObservable.onNext(it == binding.recordingSettingsRadioGroupMicpromptOn)
        }

        val preview =
            presenter.interactor.personalDeviceManager.getRecordingRadio2<ActualPreviewEnabled, Boolean>(
                true
            )
        // Same defaulting as the mic prompt: null means On, and only false selects Off.
        binding.recordingSettingsRadioGroupPreviewOn.isChecked = preview.enabled ?: true
        binding.recordingSettingsRadioGroupPreviewOff.isChecked = preview.enabled == false
        binding.recordingSettingsRadioGroupPreview.setOnChecked {
            val setting = ActualPreviewEnabled().apply {
                this.enabled = it == binding.recordingSettingsRadioGroupPreviewOn
            }
            presenter.setRecordingSetting(setting)
            actualCameraPreview.onNext(it == binding.recordingSettingsRadioGroupPreviewOn)
        }

        if (AudioOnlySettings.audioOnlyEnabled(user.get())) {
            val audioOnly = presenter.interactor.personalDeviceManager.getRecordingRadio2<RecordingOptionOnlyAudio, Boolean>(true)
            // A null stored value selects Off, so audio-only is opt-in.
            binding.recordingSettingsRadioGroupOnlyAudioOn.isChecked = audioOnly.enabled ?: false
            binding.recordingSettingsRadioGroupOnlyAudioOff.isChecked = audioOnly.enabled != true
            binding.recordingSettingsOnlyAudioLayout.isEnabled = !isRecording
            binding.recordingSettingsRadioGroupOnlyAudioOn.isEnabled = !isRecording
            binding.recordingSettingsRadioGroupOnlyAudioOff.isEnabled = !isRecording

            binding.recordingSettingsRadioGroupOnlyAudio.setOnChecked {
                val option = RecordingOptionOnlyAudio().apply {
                    enabled = it == binding.recordingSettingsRadioGroupOnlyAudioOn
                }
                presenter.setRecordingSetting(option)
                audioOnlyObservable.onNext(option)
            }
        } else {
            binding.recordingSettingsOnlyAudioLayout.visibility = View.GONE
        }

        binding.recordingSettingsQualityItem.isEnabled = !isRecording
        binding.recordingSettingsQualityItem.setOnClickListener {
            if (resList != null) {
                // The starting choice is the user's limitVideoQuality matched against the enum
                // values; with no user it falls back to VideoQuality.Companion.default.
                val initialQuality = user.get()?.let { user -> VideoQuality.values().first { it == user.limitVideoQuality } } ?: VideoQuality.Companion.default
                // The picker gets every quality, that starting choice, and the current selection,
                // which is null until something has been chosen.
                val res = ResolutionsFragment(VideoQuality.values().toList(), initialQuality, qualitySelected.value)
                // Observed with the view lifecycle, so picks stop arriving once this view is
                // destroyed. Each pick updates qualitySelected, which refreshes the label, and is
                // sent to the device over BLE.
                res.resolutionLiveData.observe(viewLifecycleOwner) {
                    qualitySelected.onNext(it)

                    bleApi.sendMessage(BleMessage.VideoQuality(it))
                }
                // Pushes the picker on top of this fragment through the base class navigation.
                navigation.add(res)
            }
        }

        binding.recordingSettingsGainBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // The label updates on every change, whether it comes from the user or from code,
                // because fromUser is ignored.
                binding.recordingGainText.text = "gain: $progress"
                gainSelected.onNext(progress)
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })
        binding.recordingSettingsDropGainThreshold.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // Emits the raw 0..max progress as the threshold value; no scaling is applied.
                binding.recordingDropGainText.text = "drop gain thresshold: $progress"
                dropGainThresholdSelected.onNext(progress)
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })
        binding.recordingSettingsDropGainPerSample.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                binding.recordingDropGainPerSampleText.text =
                    "drop gain per sample: ${progress.toFloat() / 100}"
                // Progress is divided by 100, so a slider at 25 emits 0.25 and a slider at 100
                // emits 1.0.
                dropGainPerSample.onNext(progress.toFloat() / 100)
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })

        // Emits each toggle of the noise suppression switch; the button argument is unused.
        binding.recordingSettingsNoiseSupression.setOnCheckedChangeListener { buttonView, checked -> noiseSuppressor.onNext(checked) }

        // The seek listeners only fire on change, so the labels are filled here from the sliders'
        // starting progress.
        binding.recordingGainText.text = "gain: ${binding.recordingSettingsGainBar.progress}"
        binding.recordingDropGainText.text =
            "drop gain thresshold: ${binding.recordingSettingsDropGainThreshold.progress}"
        binding.recordingDropGainPerSampleText.text =
            "drop gain per sample: ${binding.recordingSettingsDropGainPerSample.progress.toFloat() / 100}"

        resList?.let {
            VideoQuality.default.size(ArrayList(it))
        }

        // Any earlier subscription is dropped first, so repeated setup never leaves two
        // subscribers writing the label.
        qualityLabelDisposable?.dispose()
        // Produces "<title>: <name>", adding " (<default text>)" when the chosen quality is the
        // default. For example, picking the default quality shows its name followed by the default
        // marker in brackets.
        qualityLabelDisposable = qualitySelected.subscribe {
            val name = requireContext().getString(it.nameTextId)
            binding.recordingSettingsQualityItemText.text =
                "${context?.getString(R.string.recording_settings_quality_title)}: ${if (it == VideoQuality.default) name + " (${requireContext().getString(R.string.recording_settings_quality_default)})" else name}"
        }
        // The resolutions text is cleared, and the gain, drop-gain and noise controls are hidden.
        // Their listeners above stay wired but cannot be reached while the views are gone.
        binding.recordingSettingsVideoResolutions.text = null
        binding.recordingGainText.visibility = View.GONE
        binding.recordingSettingsGainBar.visibility = View.GONE
        binding.recordingSettingsNoiseSupression.visibility = View.GONE
        binding.recordingSettingsDropGainPerSample.visibility = View.GONE
        binding.recordingSettingsDropGainThreshold.visibility = View.GONE
        binding.recordingDropGainPerSampleText.visibility = View.GONE
        binding.recordingDropGainText.visibility = View.GONE

        // Hidden last, after the row's radios were already set up, so the stored camera choice is
        // still loaded even when switching is unsupported.
        if (!isSwitchCameraSupported) {
            binding.recordingSettingsFrontLayout.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home arrow is handled as a back press on the host activity; any other
            // item goes to the default handling.
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }

        }
    }
}
