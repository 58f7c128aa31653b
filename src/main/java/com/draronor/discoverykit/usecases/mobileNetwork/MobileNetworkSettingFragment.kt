/*
 * Screen with On and Off buttons for the mobile-network upload setting. It creates a
 * MobileNetworkSettingViewModel tied to the view lifecycle. That view model's checked LiveData
 * drives which button is shown as checked. Checking either button posts the matching value back
 * into that LiveData.
 */
package com.draronor.discoverykit.usecases.mobileNetwork

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.CheckableIndicatorButton
import com.draronor.discoverykit.databinding.ActivityMobileNetworkSettingsBinding

class MobileNetworkSettingFragment : BaseFragment(){

    override val toolbarTitleId: Int? get() = R.string.mobile_network_settings_tittle

    private var _binding: ActivityMobileNetworkSettingsBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; access outside that window throws.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: MobileNetworkSettingViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ActivityMobileNetworkSettingsBinding.inflate(inflater, container, false)

        // Built with its constructor rather than a ViewModelProvider, so each new view gets a
        // fresh view model bound to viewLifecycleOwner.
        viewModel = MobileNetworkSettingViewModel(requireActivity().application, viewLifecycleOwner).apply {
            // true checks the On button, false the Off button. The view model seeds a value in
            // init, so the first delivery is non-null.
            checked.observe(viewLifecycleOwner) {
                if (it!!) {
                    binding.mobileNetworkRadioGroupOn.isChecked = true
                } else {
                    binding.mobileNetworkRadioGroupOff.isChecked = true
                }
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.mobileNetworkRadioGroupOn.addOnCheckChangeListener(object :
            CheckableIndicatorButton.OnCheckedChangeListener {
            override fun onCheckedChanged(
                view: View,
                isChecked: Boolean
            ) {
                // Only checking the button posts; postValue delivers later on the main thread,
                // which then persists it through the view model.
                if (isChecked) viewModel.checked.postValue(true)
            }
        })

        // Mirrors the On listener, posting false when Off becomes checked.
        binding.mobileNetworkRadioGroupOff.addOnCheckChangeListener(object :
            CheckableIndicatorButton.OnCheckedChangeListener {
            override fun onCheckedChanged(
                view: View,
                isChecked: Boolean
            ) {
                if (isChecked) viewModel.checked.postValue(false)
            }
        })


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment lives
        // on.
        _binding = null
    }

}
