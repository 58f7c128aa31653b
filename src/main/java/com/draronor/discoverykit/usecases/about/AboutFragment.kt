package com.draronor.discoverykit.usecases.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.FragmentAboutBinding

/**
 * The fragment only shows the rows; reading the device values and building them is left to
 * AboutViewModel.
 */
class AboutFragment : BaseFragment() {

    override val toolbarTitleId: Int? get() = R.string.about_title

    private var _binding: FragmentAboutBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private lateinit var viewManager: RecyclerView.LayoutManager

    private lateinit var viewModel: AboutViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentAboutBinding.inflate(inflater, container, false)
        val root: View = binding.root

        viewManager = LinearLayoutManager(activity)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives view
        // recreation and redelivers its list.
        viewModel = ViewModelProviders.of(this).get(AboutViewModel::class.java)

        return root


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release the binding so the destroyed view is not held; using binding after this throws.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AboutRecyclerAdapter(emptyList())
        binding.aboutRecycler.apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an adapter
            this.adapter = adapter


        }
        // Observing with viewLifecycleOwner stops updates once the view is destroyed and the
        // binding is null.
        viewModel.items.observe(viewLifecycleOwner) {
            adapter.dataset = it
            adapter.notifyDataSetChanged()
        }

    }
}
