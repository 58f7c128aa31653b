package com.draronor.discoverykit.usecases.pairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.FragmentPairingBinding
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.managers.ble.BLEClient

class PairingComposeFragment : BaseFragment() {

    private var _binding: FragmentPairingBinding? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: PairingViewModel

    var isRecording = false
    private lateinit var permissionManager: PermissionManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPairingBinding.inflate(inflater, container, false)
        // A new view model is built each time the view is created, bound to the view's lifecycle
        // owner rather than the fragment's.
        viewModel = PairingViewModel(
            requireActivity().application,
            requireContext(),
            BLEClient.getInstance(requireActivity().application),
            viewLifecycleOwner
        )
        binding.pairingCompose.setContent {
            PairingContent(viewModel)
        }
        return binding.root
    }

    override fun getToolbarTitleId(): Int? {
        return R.string.pairing_title
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        permissionManager = PermissionManager(requireActivity())
        // Scanning starts only if Bluetooth permission is already granted; otherwise permissions
        // are requested, but not while isRecording is true.
        if (permissionManager.isBluetoothPermissionEnabled()) {
            viewModel.startScanning()
        } else if (!isRecording) {
            permissionManager.requestBLEPermissions()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view teardown, matching the per-view view model created in onCreateView.
        viewModel.onDestroyView()
    }

}
