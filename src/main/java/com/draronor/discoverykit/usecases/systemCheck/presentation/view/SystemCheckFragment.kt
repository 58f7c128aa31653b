/*
 * Shows a list of system checks with a passed counter, a test button and a done button.
 * onViewCreated creates the presenter, wires both buttons, observes the presenter's visibility
 * data, and then calls presenter.onCreate. The presenter answers through setupList and
 * checksPassed. During onboarding, the screen cannot be dismissed and the done button stays hidden
 * until the test button is pressed.
 */
package com.draronor.discoverykit.usecases.systemCheck.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.VerticalSpaceItemDecoration
import com.draronor.discoverykit.databinding.ActivitySystemCheckBinding
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheck
import com.draronor.discoverykit.usecases.systemCheck.presentation.presenter.SystemCheckPresenter
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.SystemCheckRecyclerAdapter

class SystemCheckFragment : BaseFragment(), SystemCheckView {

    private var _binding: ActivitySystemCheckBinding? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!

    /**
     * Outside onboarding the screen is always dismissable; during onboarding it becomes
     * dismissable only after a test press. The setter ignores any assigned value.
     */
    override var isDismissable: Boolean
        get() = !isOnboarding || testsRun
        set(value) {}

    lateinit var presenter: SystemCheckPresenter

    var onRunTest: (() -> Unit)? = null
    var onDone: (() -> Unit)? = null

    private var testsRun: Boolean = false
    var isOnboarding: Boolean = false

    override val toolbarTitleId: Int?
        get() = R.string.system_check_title

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = ActivitySystemCheckBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter = SystemCheckPresenter(this, requireActivity())

        viewManager = LinearLayoutManager(requireContext())

        recyclerView = binding.systemCheckRecycler
        val divider = resources.getDimensionPixelSize(R.dimen.divider_list_items_height)
        recyclerView.addItemDecoration(
            VerticalSpaceItemDecoration(divider)
        )

        textProgress = binding.systemCheckTxtPassed

        val btnDone = binding.systemCheckBtnDone
        btnDone.setOnClickListener {
            onDone?.invoke()
        }
        // Starts hidden and is shown only by a test press while isOnboarding is true.
        btnDone.visibility = View.GONE

        val btnTest = binding.systemCheckBtnTest
        btnTest.setOnClickListener {
            // Set before the callbacks so isDismissable already reports true while they run.
            testsRun = true
            onRunTest?.invoke()

            presenter.test()
            if (isOnboarding) {
                btnDone.visibility = View.VISIBLE
            }
        }

        presenter.testButtonVisible.observe(viewLifecycleOwner) {
            if (it) {
                btnTest.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the button's space in the layout, unlike GONE, which the results
                // text uses.
                btnTest.visibility = View.INVISIBLE
            }
        }

        presenter.resultsVisible.observe(viewLifecycleOwner) {
            if (it) {
                textProgress.visibility = View.VISIBLE
            } else {
                textProgress.visibility = View.GONE
            }
        }

        // Called last so that recyclerView, viewManager and textProgress, which setupList and
        // checksPassed use, are already assigned.
        presenter.onCreate()
    }

    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var recyclerView: RecyclerView

    private lateinit var textProgress: TextView

    override fun setupList(checks: List<SystemCheck>) {
        // Each call builds a new adapter, and every item callback goes to presenter.checkPassed.
        viewAdapter = SystemCheckRecyclerAdapter(checks) {
            presenter.checkPassed()
        }

        recyclerView.run {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
    }

    override fun checksPassed(passed: Int, total: Int) {
        // For example, passed 3 and total 5 shows "3 of 5 passed".
        textProgress.text = "$passed of $total passed"
    }
}
