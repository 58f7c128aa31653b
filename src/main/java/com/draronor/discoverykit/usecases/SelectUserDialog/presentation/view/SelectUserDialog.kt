/*
 * Shows a searchable list of users that can be swiped to delete, and reports a tapped user or an
 * add request to its listener. onCreateView builds the binding and the presenter, and
 * onViewCreated then subscribes the adapter to the presenter's streams, so the presenter must
 * exist before the view is set up. The presenter's user list fills the adapter. A swipe asks the
 * presenter to delete a user, and the presenter's deletion index then removes that row. Search
 * text filters the adapter, and the whole list is redrawn after each filter.
 */
package com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.VerticalSpaceItemDecoration
import com.draronor.discoverykit.databinding.FragmentSelectUserBinding
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.SelectUserDialog.domain.SelectUserDialogInteractorImpl
import com.draronor.discoverykit.usecases.SelectUserDialog.presentation.presenter.SelectUserDialogPresenter
import com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view.adapters.SelectUserRecyclerAdapter
import com.draronor.discoverykit.usecases.dashboard.presentation.view.SwipeToDeleteCallback
import com.draronor.discoverykit.utils.Alerts
import com.jakewharton.rxbinding3.appcompat.queryTextChanges

import io.reactivex.android.schedulers.AndroidSchedulers

class SelectUserDialog : BaseFragment() {
    private var _binding: FragmentSelectUserBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding, so every access must come after view
     * creation.
     */
    private val binding get() = _binding!!

    // Dialog listener
    var listener: SelectUserDialogListener? = null

    // presenter
    private lateinit var presenter: SelectUserDialogPresenter

    // recyclerView config
    private lateinit var viewManager: RecyclerView.LayoutManager

    // Toolbar
    override val toolbarTitleId: Int? get() = R.string.select_user_tittle

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached to the container here because the fragment machinery adds the
        // returned view itself.
        _binding = FragmentSelectUserBinding.inflate(inflater, container, false)

        // resize the layout when the keyboard shows up
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )

        // set linear layout manager to recyclerView
        viewManager = LinearLayoutManager(this.activity)

        // presenter
        activity?.let {
            // Built in onCreateView because onViewCreated subscribes to the presenter's streams
            // right away; the interactor takes the host activity, not the context.
            val context = requireContext()
            val interactor = SelectUserDialogInteractorImpl(it)
            val presenter = SelectUserDialogPresenter(context, interactor)
            this.presenter = presenter
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // instance recyclerView adapter
        val selectUserRecyclerViewAdapter = SelectUserRecyclerAdapter(ArrayList())

        //observe presenter deletion item action
        presenter.deleteItemIndex
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { position ->
                selectUserRecyclerViewAdapter.deleteItem(position)
            }

        //observe presenter update item
        presenter.reloadItem
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { position ->
                selectUserRecyclerViewAdapter.notifyItemChanged(position.toInt())
            }

        // All list, search and click wiring runs only while the fragment has a host activity.
        activity?.let {
            //observe the user list
            presenter.allUsers().observe(viewLifecycleOwner) {
                // Copies the observed list into a new ArrayList so the adapter holds its own list
                // rather than the presenter's.
                selectUserRecyclerViewAdapter.dataset = ArrayList(it)
                selectUserRecyclerViewAdapter.datasetChanged()
            }

            //observe side effect such as alerts
            presenter.sideEffect.subscribe { se ->
                when (se) {
                    is SelectUserDialogPresenter.SideEffect.Alert -> activity?.let { act ->
                        Alerts.showWarningError(
                            act, "",
                            se.text
                        )
                    }
                }
            }

            // The !! throws if the inflated layout has no view with this id.
            view.findViewById<RecyclerView>(R.id.dialog_select_user_recycler)!!.apply {

                // the recycler's size does not depend on its content
                setHasFixedSize(true)

                // use a linear layout manager
                layoutManager = viewManager

                // Sets the adapter of the RecyclerView to our SelectUserRecyclerViewAdapter instance
                adapter = selectUserRecyclerViewAdapter

                //set swipe items behaviour
                val swipeHandler = SwipeToDeleteCallback()
                // Passes both the swiped position and the user at it; the row leaves the list only
                // when the presenter emits that index on deleteItemIndex.
                swipeHandler.onSwipped = { position ->
                    //sends deletion request to presenter
                    presenter.deleteUser(
                        position,
                        selectUserRecyclerViewAdapter.itemByPosition(position)
                    )
                }

                // Links the swipe callback to this RecyclerView so the gesture reaches onSwipped.
                ItemTouchHelper(swipeHandler).attachToRecyclerView(this)

                // vertical spacing between items
                addItemDecoration(
                    VerticalSpaceItemDecoration(
                        this@SelectUserDialog.resources.getDimensionPixelSize(R.dimen.divider_list_items_height)
                    )
                )
            }

            //set onAdUser callBack
            binding.dialogSelectUserAdd.setOnClickListener {
                // With no listener set, the tap is ignored.
                listener?.onAdUser()
            }

            // listen searchView filter actions
            binding.dialogSelectUserSearch.onActionViewExpanded()
            // Expanding and then clearing focus shows an open search field without giving it input
            // focus.
            binding.dialogSelectUserSearch.clearFocus()
            // Each query change, including the current text when subscribing, runs the adapter's
            // search, and the list is refreshed once that search emits.
            binding.dialogSelectUserSearch.queryTextChanges().subscribe { query ->
                selectUserRecyclerViewAdapter
                    .search((query.toString()))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Refreshes the whole list because filtering can change any number of
                        // rows.
                        selectUserRecyclerViewAdapter.notifyDataSetChanged()

                    }
            }

            // get selected item in list and notify  to dialog listener
            selectUserRecyclerViewAdapter.mItemClickListener = object :
                SelectUserRecyclerAdapter.OnItemClickListener {
                // Reports the tapped row's user rather than its position, so the listener needs no
                // access to the adapter.
                override fun onItemClick(view: View, position: Int, user: IrisUser) {
                    listener?.onUserSelected(user)
                }
            }
        }
    }

    /**
     * Runs onRefresh on every resume, so the search field loses focus each time the fragment
     * returns.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    /**
     * Calls the base refresh first, then drops focus from the search field.
     */
    override fun onRefresh() {
        super.onRefresh()
        binding.dialogSelectUserSearch.clearFocus()
    }
}
