/*
 * Lists the videos held in the shared IrisQueue, shows an empty-state label when there are none,
 * and turns a left swipe on a row into a delete request and a tap into onItemUploadTapped. A
 * DashboardPresenter receives the swipe, and the DashboardView methods remove a row, redraw one or
 * show a snackbar. The adapter is filled in onViewCreated and refilled in onRefresh, which also
 * runs when the current-video stream emits while the queue is empty. The binding and that
 * subscription live only between onCreateView and onDestroyView.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.VerticalSpaceItemDecoration
import com.draronor.discoverykit.databinding.FragmentUploadsBinding
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.DashboardInteractorImpl
import com.draronor.discoverykit.usecases.dashboard.presentation.presenter.DashboardPresenter
import com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters.UploadsRecyclerAdapter
import com.draronor.discoverykit.utils.CurrentVideoManager
import com.draronor.discoverykit.utils.IrisQueue
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class DashboardFragment : BaseFragment(), DashboardView {
    private var _binding: FragmentUploadsBinding? = null
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var presenter: DashboardPresenter
    private lateinit var recyclerView: RecyclerView
    private val irisQueue = IrisQueue.getInstance()
    private var queueDisposable: Disposable? = null
    /**
     * Set by the host and called with the tapped row's video; while it is null a tap does nothing.
     */
    var onItemUploadTapped: ((IrisVideo) -> (Unit))? = null

    private val binding get() = _binding!!
    private lateinit var recyclerAdapter: UploadsRecyclerAdapter

    override val toolbarTitleId: Int
        get() = R.string.uploads_title

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentUploadsBinding.inflate(inflater, container, false)
        viewManager = LinearLayoutManager(activity)
        presenter = DashboardPresenter(
            this,
            requireActivity(),
            DashboardInteractorImpl(requireActivity())
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only ever set to visible here; when the queue has videos the label keeps the visibility
        // it was inflated with.
        if (irisQueue.allVideos.isEmpty()) {
            binding.uploadsNoTitle.visibility = View.VISIBLE
        }
        // recyclerAdapter is lateinit and assigned only inside this block, so onRefresh,
        // deleteItemFromList and the swipe handler need it to have run with an attached activity.
        activity?.let { activity ->
            recyclerAdapter = UploadsRecyclerAdapter(ArrayList(irisQueue.allVideos))
            recyclerView = view.findViewById<RecyclerView>(R.id.uploads_recycler)!!.apply {
                // use this setting to improve performance if you know that changes
                // in content do not change the layout size of the RecyclerView
                setHasFixedSize(true)

                // use a linear layout manager
                layoutManager = viewManager

                // specify an viewAdapter
                adapter = recyclerAdapter
            }
            SwipeToDeleteCallback().also {
                // The swiped position is resolved to its video before the presenter is called, so
                // the presenter receives both the index and the item at that index.
                it.onSwipped = { position ->
                    presenter.deleteVideo(position, recyclerAdapter.itemByPosition(position))
                }
                ItemTouchHelper(it).attachToRecyclerView(recyclerView)
            }
            recyclerView.addItemDecoration(
                VerticalSpaceItemDecoration(
                    resources.getDimensionPixelSize(
                        R.dimen.divider_list_items_height
                    )
                )
            )
            recyclerAdapter.mItemClickListener = object :
                UploadsRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, video: IrisVideo) {
                    onItemUploadTapped?.invoke(video)
                }
            }
            // Each emission is handled on the main thread, and the list and label are rebuilt
            // through onRefresh only if the queue has become empty by then.
            val observable = CurrentVideoManager.getInstance().mObservable
            val d = observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (irisQueue.allVideos.isEmpty()) {
                        onRefresh()
                    }
                }
            // Added to the base class's compositeDisposable and also kept in queueDisposable, so
            // this single subscription can be removed when the view goes away.
            compositeDisposable.add(d)
            queueDisposable = d
        }
    }

    override fun onDestroyView() {
        // CompositeDisposable.remove also disposes the subscription, so no later emission reaches
        // onRefresh after the binding is cleared below.
        queueDisposable?.let { compositeDisposable.remove(it) }
        queueDisposable = null
        _binding = null
        super.onDestroyView()
    }

    override fun onRefresh() {
        super.onRefresh()

        // The adapter's list is cleared and refilled in place from the queue and then every row is
        // redrawn. The label is visible exactly when the queue is empty.
        recyclerAdapter.dataset.clear()
        recyclerAdapter.dataset.addAll(irisQueue.allVideos)

        recyclerAdapter.notifyDataSetChanged()
        binding.uploadsNoTitle.visibility =
            if (irisQueue.allVideos.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Nothing is shown if the activity has no recording_mainLayout view. An Undo button is added
     * only when an action is passed.
     */
    override fun showBarMessage(message: String, action: (() -> Unit)?) {
        (activity?.findViewById<ConstraintLayout>(R.id.recording_mainLayout))
            ?.let { layout ->
                val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG)
                action?.let {
                    snackbar.setAction("Undo") { action() }
                }
                snackbar.show()
            }
    }

    override fun deleteItemFromList(position: Int) {
        // After the adapter drops the row, the label is set again from the queue's current
        // contents.
        recyclerAdapter.deleteItem(position)
        binding.uploadsNoTitle.visibility =
            if (irisQueue.allVideos.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun reloadItem(position: Int) {
        recyclerAdapter.notifyItemChanged(position)
    }
}
