/*
 * Shows the upload options for one IrisVideo as a list and passes the chosen option to a view
 * model held at activity scope. The video comes in through newInstance, or after recreation is
 * looked up in IrisQueue by the id saved in onSaveInstanceState. onViewCreated builds the view
 * model, wires the adapter's click listener and observes the view model's LiveData for options,
 * toasts and alerts. onResume and onPause are passed on to the view model. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.VerticalSpaceItemDecoration
import com.draronor.discoverykit.databinding.FragmentUploadDetailOptionsBinding
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.IrisQueue

class UploadDetailOptionsFragment: BaseFragment() {

    companion object {
        private val videoKeySavedState = "irisVideoKey"

        fun newInstance(irisVideo: IrisVideo): UploadDetailOptionsFragment {
            return UploadDetailOptionsFragment().apply {
                // The video is set on the instance rather than in arguments, so after recreation
                // it comes back only through the id saved in onSaveInstanceState.
                this.irisVideo = irisVideo
            }
        }
    }

    lateinit var irisVideo: IrisVideo
    private var _binding: FragmentUploadDetailOptionsBinding ?= null
    /**
     * Throws if read outside the view's lifetime, while _binding is null.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: UploadDetailOptionsViewModel
    private var optionsList = ArrayList<UploadOptionsAction>()

    override val toolbarTitleId: Int? get() {
        return R.string.upload_detail_options_button_title
    }

    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * The adapter gets the optionsList instance itself, so its dataset and optionsList are one
     * list.
     */
    private val recyclerAdapter = UploadDetailOptionsAdapter(optionsList)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentUploadDetailOptionsBinding.inflate(inflater, container, false)
        val view = binding.root
        if (savedInstanceState != null) {
            val videoId = savedInstanceState.getInt(videoKeySavedState)
            val video = IrisQueue.getInstance().videoById(videoId)
            // Throws if the queue no longer holds a video with the saved id.
            this.irisVideo = video!!
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager = LinearLayoutManager(requireActivity())
        val factory = UploadDetailOptionsViewModelFactory(requireActivity().application, irisVideo, viewLifecycleOwner, navigation, requireActivity())
        // Scoped to the activity, so the same view model can outlive this fragment and the factory
        // is used only on first creation. For that reason lifeCycleOwner and irisVideo are set
        // again on each call.
        viewModel = ViewModelProvider(requireActivity(), factory).get(UploadDetailOptionsViewModel::class.java)
        viewModel.lifeCycleOwner = viewLifecycleOwner
        viewModel.irisVideo = irisVideo

        binding.uploadOptionsDetailRecycler.adapter = recyclerAdapter
        binding.uploadOptionsDetailRecycler.setOnClickListener {
            Log.d("","")
        }

        recyclerAdapter.mItemClickListener = object : UploadDetailOptionsAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, option: UploadOptionsAction) {
                viewModel.optionSelected(option)
            }
        }

        binding.uploadOptionsDetailRecycler.apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = recyclerAdapter
        }

        val spaceDecoration = VerticalSpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.divider_list_items_height))
        _binding?.uploadOptionsDetailRecycler?.addItemDecoration(spaceDecoration)

        viewModel.showSnackbar.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }

        viewModel.optionsLiveData.observe(viewLifecycleOwner) {
            // Contents are replaced in place rather than with a new list, because the adapter
            // keeps this list reference. notifyDataSetChanged then redraws every row.
            recyclerAdapter.dataset.clear()
            recyclerAdapter.dataset.addAll(it)
            recyclerAdapter.notifyDataSetChanged()
        }

        viewModel.alert.observe(viewLifecycleOwner) {
            if (it.isInput) {
                // Input alerts use text, falling back to title, as the message, and hand the
                // entered text to the alert's callback.
                Alerts.showInputAlert(requireActivity(), it.text ?: it.title, null, {}, { text -> it.callback?.invoke(text) })
            } else {
                Alerts.showWarningError(requireActivity(), it.title, it.text, null)
            }
        }

        onRefresh()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the fragment-held adapter, which outlives this view, before the binding is
        // dropped.
        _binding?.uploadOptionsDetailRecycler?.adapter = null
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves only the id; throws if the video has no id.
        outState.putInt(videoKeySavedState, irisVideo.id!!)
    }

}
