/*
 * Shows the regions as a single-choice ListView and passes the user's choice to a presenter. After
 * onCreateView inflates the layout, onViewCreated builds the presenter with this fragment as its
 * view and calls its onCreate. Region data arrives through onRegionsReceived, which builds the
 * adapter and connects row clicks to presenter.regionSelected. selectRegion then checks a row by
 * position. The list and adapter are lateinit, so selectRegion only works after onRegionsReceived
 * has run.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.FragmentRegionSettingsBinding
import com.draronor.discoverykit.usecases.regionSettings.domain.RegionSettingsInteractorImpl
import com.draronor.discoverykit.usecases.regionSettings.presentation.presenter.RegionSettingsPresenter
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.adapters.ListRegionSettingsAdapter

class RegionFragment : BaseFragment(), RegionSettingsView {
    private var _binding: FragmentRegionSettingsBinding? = null
    /**
     * Non-null access to _binding; it throws if read before onCreateView has set it.
     */
    private val binding get() = _binding!!
    /**
     * Set in onRegionsReceived; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var regionsListView: ListView
    lateinit var adapter: ListRegionSettingsAdapter
    lateinit var presenter: RegionSettingsPresenter




    override val toolbarTitleId: Int? get() = R.string.region_settings_tittle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached to container here, because the fragment framework adds the
        // returned view itself.
        _binding = FragmentRegionSettingsBinding.inflate(inflater, container, false)

        return binding.root

    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is built here rather than in onCreateView because requireContext and the
        // inflated binding are both available by this point.
        setupPresenter()
    }



    private fun setupPresenter(){
       // The fragment passes itself as the presenter's RegionSettingsView, along with the
       // inherited navigation and a new interactor built on the same context.
       presenter = RegionSettingsPresenter(
            requireContext(),
            this,
            RegionSettingsInteractorImpl(requireContext()),
            navigation
        )

        presenter.onCreate()
    }




    override fun onRegionsReceived(regions: List<IrisRegion>) {
        activity?.let {
            adapter = ListRegionSettingsAdapter(it, regions)
            regionsListView = binding.regionSettingsListView
            // Single-choice mode means that when selectRegion checks a row, any previously checked
            // row is unchecked.
            regionsListView.choiceMode = ListView.CHOICE_MODE_SINGLE
            regionsListView.adapter = adapter
        }

        // The clicked position is turned into its IrisRegion through the adapter, so the presenter
        // receives the region itself rather than an index.
        regionsListView.setOnItemClickListener { _, _, position, _ ->
            presenter.regionSelected(adapter.getItem(position))
        }
    }

    override fun selectRegion(position: Int) {
        regionsListView.setItemChecked(position, true)
    }


}
