/*
 * Shows a single-choice list of video qualities and publishes the user's pick through
 * resolutionLiveData. Choosing LOW or HIGH first shows a confirmation alert. Confirming records
 * and posts the choice; cancelling re-checks the previously confirmed quality, or unchecks the
 * tapped row if there is none. Any other quality is accepted at once. qualitySelected holds the
 * last confirmed choice and decides which row is pre-checked when the view is created.
 */
package com.draronor.discoverykit.usecases.recordingSettings.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.FragmentResolutionsBinding
import com.draronor.discoverykit.usecases.recordingSettings.presentation.view.adapters.ResolutionsAdapter
import com.draronor.discoverykit.utils.Alerts

class ResolutionsFragment(
    private val resolutions: List<VideoQuality>,
    limitQuality: VideoQuality,
    private var qualitySelected: VideoQuality?
) : BaseFragment() {
    override val toolbarTitleId: Int? get() = R.string.recording_settings_quality_title

    private var _binding: FragmentResolutionsBinding? = null

    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!

    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * limitQuality is only handed to the adapter; the fragment itself never reads it.
     */
    private val recyclerAdapter: ResolutionsAdapter =
        ResolutionsAdapter(resolutions, limitQuality)

    private var currentQuality: VideoQuality? = null
    private val _resolutionLiveData: MutableLiveData<VideoQuality> = MutableLiveData()

    val resolutionLiveData: LiveData<VideoQuality> = _resolutionLiveData

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val inflater2 = inflater.cloneInContext(
            ContextThemeWrapper(
                activity,
                R.style.AppThemeNormal
            )
        )
        // The cloned inflater applies AppThemeNormal to these views whatever the hosting
        // activity's theme is.
        _binding = FragmentResolutionsBinding.inflate(inflater2, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager = LinearLayoutManager(requireActivity())

        // The click listener, choiceMode and setItemChecked are AbsListView APIs. Here position is
        // the tapped row, and the adapter turns it into a quality.
        binding.resolutionsRecycler.setOnItemClickListener { parent, view, position, id ->
            val resolution = recyclerAdapter.getItem(position)
            currentQuality = resolutionLiveData.value
            when (resolution) {
                VideoQuality.LOW -> {
                    // In single-choice mode the tapped row is already checked when the alert
                    // appears. Cancel must therefore undo that: it re-checks the last confirmed
                    // quality, or unchecks the tapped row when nothing was confirmed yet.
                    Alerts.showChooseError(requireContext(), null,
                        getString(R.string.resolutions_low_res_alert),
                        ok = {
                            qualitySelected = resolution
                            _resolutionLiveData.postValue(resolution)
                        },
                        cancel = {
                            qualitySelected?.let {
                                val positionByQuality = getPositionByQuality(it)
                                binding.resolutionsRecycler.setItemChecked(positionByQuality, true)
                            } ?: binding.resolutionsRecycler.setItemChecked(position, false)
                        })
                }
                // Same confirm-or-revert flow as LOW, but with the high-resolution warning text.
                VideoQuality.HIGH -> {
                    Alerts.showChooseError(requireContext(), null,
                        getString(R.string.resolutions_high_res_alert),
                        ok = {
                            qualitySelected = resolution
                            _resolutionLiveData.postValue(resolution)
                        },
                        cancel = {
                            qualitySelected?.let {
                                val positionByQuality = getPositionByQuality(it)
                                binding.resolutionsRecycler.setItemChecked(positionByQuality, true)
                            } ?: binding.resolutionsRecycler.setItemChecked(position, false)
                        })
                }
                else -> {
                    // Accepted without confirmation. postValue hands the value to observers on the
                    // main thread after this listener returns.
                    qualitySelected = resolution
                    _resolutionLiveData.postValue(resolution)
                }
            }
        }

        // Choice mode must be set before the setItemChecked call below, because setItemChecked
        // does nothing while choice mode is none.
        binding.resolutionsRecycler.apply {
            adapter = recyclerAdapter
            choiceMode = AbsListView.CHOICE_MODE_SINGLE
        }

        // Pre-checks the quality passed in. For example, with resolutions [LOW, HIGH] and
        // qualitySelected HIGH, row 1 is checked.
        if(qualitySelected != null) {
            val positionByQuality = getPositionByQuality(qualitySelected!!)
            binding.resolutionsRecycler.setItemChecked(positionByQuality, true)
        }
    }

    /**
     * Linear search that returns the first index whose quality equals the argument, or -1 when the
     * list lacks it. For example, [LOW, HIGH] with LOW gives 0.
     */
    private fun getPositionByQuality(quality: VideoQuality): Int {
        for((idx, q) in resolutions.withIndex()) {
            if(q == quality) {
                return idx
            }
        }
        return -1
    }
}
