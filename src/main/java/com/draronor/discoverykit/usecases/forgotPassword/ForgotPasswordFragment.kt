package com.draronor.discoverykit.usecases.forgotPassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.FragmentForgotBinding

class ForgotPasswordFragment : BaseFragment() {

    private var _binding: FragmentForgotBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!


    override fun getToolbarTitleId(): Int? {
        return R.string.forgot_password_title
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // false: the fragment attaches the returned root itself.
        _binding = FragmentForgotBinding.inflate(inflater, container, false)

        binding.forgotCompose.setContent{
            // Built inside the content block, not from a ViewModelProvider, so each run of this
            // block starts with empty email and prompt.
            ForgotPasswordContent(
                viewModel = ForgotPasswordViewModel(
                    application = requireActivity().application,
                    context = requireContext()
                )
            )
        }

        return binding.root
    }

}
