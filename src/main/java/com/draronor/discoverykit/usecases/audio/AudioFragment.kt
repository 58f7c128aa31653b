package com.draronor.discoverykit.usecases.audio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.compose.material.MaterialTheme
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.FragmentAudioBinding
import com.draronor.discoverykit.utils.Cookies

class AudioFragment : BaseFragment() {
    private var _binding: FragmentAudioBinding? = null
    /**
     * Valid only between onCreateView and view destruction; reading it outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!
    override val toolbarTitleId: Int? get() = R.string.audio_view_title

    /**
     * Set only by create(). onCreateView reads it, so it must be assigned before the view is
     * built.
     */
    lateinit var viewModel: AudioViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAudioBinding.inflate(inflater, container, false)
        Cookies.enable()

        // The Compose UI is hosted inside the inflated layout's pairingCompose view, not returned
        // directly.
        binding.pairingCompose.setContent {
            MaterialTheme {
                Audio(viewModel)
            }
        }

        return binding.root
    }

    companion object {
        fun create(viewModel: AudioViewModel): AudioFragment =
            AudioFragment().apply {
                this.viewModel = viewModel
            }
    }
}
