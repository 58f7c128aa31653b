/*
 * Runs the screen where the user picks a personal or a shared device mode. Each button click goes
 * to PersonalSettingsPresenter, and the presenter answers through the view methods here. Those
 * methods set the two radio buttons, the user info panel and the progress bar, and show toasts and
 * snackbars. onViewCreated wires the views before it builds the presenter, and every onResume asks
 * the presenter to refresh. The result leaves through optionSelected: it emits true when the
 * presenter reports a saved option and false on back press.
 */
package com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.RadioIndicatorButton
import com.draronor.discoverykit.databinding.ActivityPersonalSettingsBinding
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.personalSharedSettings.domain.PersonalSettingsInteractorImpl
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.presenter.PersonalSettingsPresenter

import io.reactivex.subjects.PublishSubject

class PersonalSettingsFragment: BaseFragment(), PersonalSettingsView {

    /**
     * Read only once, when setupPresenter builds the presenter, so changing it later does not
     * reach the existing presenter.
     */
    var firstTime = false
    lateinit var presenter: PersonalSettingsPresenter
    lateinit var btnSharedDevice: RadioIndicatorButton
    lateinit var btnPersonalDevice: RadioIndicatorButton
    lateinit var progressBar: ProgressBar
    private var _binding: ActivityPersonalSettingsBinding? = null
    /**
     * Throws if used before onCreateView has set _binding.
     */
    private val binding get() = _binding!!
    /**
     * A PublishSubject replays nothing, so only observers that subscribe before a save or back
     * press receive that value.
     */
    var optionSelected: PublishSubject<Boolean> = PublishSubject.create()


    override val toolbarTitleId: Int? get() {
        return R.string.personal_settings_title
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = ActivityPersonalSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first so the lateinit buttons and progress bar exist before presenter.onCreate can
        // call back into the view.
        setupButtons()
        setupPresenter()
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated always runs before onResume, so the presenter is already set here.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter.refresh()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        optionSelected.onNext(false)
    }

    fun setupPresenter() {
        presenter = PersonalSettingsPresenter(
            requireContext(),
            viewLifecycleOwner,
            this,
            PersonalSettingsInteractorImpl(requireContext()),
            firstTime,
            navigation
        )
        presenter.onCreate()
    }

    fun setupButtons() {
        btnSharedDevice = binding.personalBtnSharedDevice
        btnPersonalDevice = binding.personalBtnPersonalDevice

        btnPersonalDevice.setOnClickListener {
            presenter.personalDeviceSelected()
        }
        btnSharedDevice.setOnClickListener {
            presenter.sharedDevice()
        }
        progressBar = binding.progressbar
        // INVISIBLE keeps the bar's layout space, so showing and hiding it does not shift the
        // buttons.
        progressBar.visibility = View.INVISIBLE


    }

    override fun showUserSaved(user: IrisUser) {
        binding.personalUserInfo.user = user
        binding.personalUserInfo.visibility = View.VISIBLE
    }

    override fun showToast(message: String) {
        val toast =
            Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG)
        // Centers the toast horizontally at the bottom edge with no x or y offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, 0, 0)
        toast.show()
    }

    override fun personalSelected() {
        btnPersonalDevice.isChecked = true
    }

    override fun sharedSelected() {
        btnSharedDevice.isChecked = true
        // Shared mode hides the user panel; only showUserSaved makes it visible again.
        binding.personalUserInfo.visibility = View.GONE
    }

    override fun nonSelected() {
        // Clears both buttons, the only method here that unchecks either one.
        btnSharedDevice.isChecked = false
        btnPersonalDevice.isChecked = false
    }

    override fun showMessage(message: String) {
        // The !! makes this throw if mainLayout is null.
        val snackbar: Snackbar = (binding.mainLayout)?.let {
            Snackbar.make(
                it,
                message,
                Snackbar.LENGTH_SHORT
            )
        }!!
        snackbar.show()
    }

    override fun onOptionSaved() {
        // Emits true to current optionSelected subscribers, the counterpart of the false sent from
        // onBackPressed.
        optionSelected.onNext(true)
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressBar.visibility = View.INVISIBLE
    }

}
