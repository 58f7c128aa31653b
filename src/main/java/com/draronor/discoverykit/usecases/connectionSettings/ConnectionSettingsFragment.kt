/*
 * Shows a screen for choosing the connection environment with two radio buttons. A click sends 0
 * for production or 1 for staging to the view model. The checked state is not set by the click
 * itself but by observing the model's optionSelected. The bindings are created in onCreateView and
 * cleared in onDestroyView, so code that touches them must run only in between.
 */
package com.draronor.discoverykit.usecases.connectionSettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.ConnectionSettingsActivityBinding
import com.draronor.discoverykit.databinding.ToolbarBinding

class ConnectionSettingsFragment: BaseFragment() {

    private var _binding: ConnectionSettingsActivityBinding? = null
    private var _toolbarBinding: ToolbarBinding? = null

    private lateinit var viewModel: ConnectionSettingsModel
    override val toolbarTitleId: Int?
        get() = R.string.connection_settings_title

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private val toolbarBinding get() = _toolbarBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = ConnectionSettingsActivityBinding.inflate(inflater, container, false)
        val root: View = binding.root
        _toolbarBinding = binding.toolbar

        // The model is scoped to this fragment, so it outlives view recreation and keeps the
        // selected option.
        viewModel = ViewModelProviders.of(this).get(ConnectionSettingsModel::class.java)
        binding.viewModel = viewModel
        // This lets binding expressions that read the model's LiveData update while this fragment
        // is active.
        binding.lifecycleOwner = this

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _toolbarBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarBinding.toolbar.title = view.context.getString(R.string.connection_settings_title)

        binding.radioProduction.setOnClickListener {
            viewModel.setEnvironment(0)
        }
        binding.radioStg.setOnClickListener {
            viewModel.setEnvironment(1)
        }

        // The observer is tied to the view's lifecycle, so it stops before onDestroyView nulls the
        // binding.
        viewModel.optionSelected.observe(viewLifecycleOwner, Observer<Int?> { integer ->
            binding.radioProduction.isChecked = integer != null && integer == 0
            // A null value or any value other than 0 or 1 leaves both buttons unchecked.
            binding.radioStg.isChecked = integer != null && integer == 1
        })
    }

}
