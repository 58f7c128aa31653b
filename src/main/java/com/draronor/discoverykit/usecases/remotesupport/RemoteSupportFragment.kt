/*
 * Hosts a Compose screen inside a view-based fragment. The screen explains remote support and
 * offers a button that starts a remote assistance session. onCreateView inflates the binding and
 * sets the pairingCompose view's content to RemoteSupport wrapped in MaterialTheme. RemoteSupport
 * stacks two texts and the button in a centered column. The button passes the host activity to
 * IrisLantarexManager.instance.startLantarexSession.
 */
package com.draronor.discoverykit.usecases.remotesupport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.compose.IrisButton
import com.draronor.discoverykit.compose.IrisButtonType
import com.draronor.discoverykit.databinding.FragmentRemoteSupportBinding
import com.draronor.discoverykit.managers.IrisLantarexManager

class RemoteSupportFragment : BaseFragment() {

    private var _binding: FragmentRemoteSupportBinding? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!

    override val toolbarTitleId: Int?
        get() = R.string.support_title

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRemoteSupportBinding.inflate(inflater, container, false)

        // The composable reads its activity from this view's LocalContext, not from the fragment,
        // so the view must be hosted in an AppCompatActivity.
        binding.pairingCompose.setContent {
            MaterialTheme {
                RemoteSupport()
            }
        }

        return binding.root
    }
}

/** Displays remote support page which could initiate lantarex remote assistance session */
@Composable
fun RemoteSupport() {
    // Throws ClassCastException unless the composition's context is an AppCompatActivity, which
    // startLantarexSession receives.
    val activity = LocalContext.current as AppCompatActivity
    // The same margin pads the column and each child, so content sits two margins in from the
    // column edge; with a 16dp margin that is 32dp.
    Column(
        modifier = Modifier.padding(dimensionResource(id = R.dimen.margin)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Both texts share padding and the list_item_text color and differ only in their string
        // resource.
        Text(
            text = stringResource(id = R.string.support_text),
            modifier = Modifier.padding(dimensionResource(id = R.dimen.margin)),
            color = colorResource(id = R.color.list_item_text)
        )

        Text(
            text = stringResource(id = R.string.support_description),
            modifier = Modifier.padding(dimensionResource(id = R.dimen.margin)),
            color = colorResource(id = R.color.list_item_text)
        )

        // Every click calls startLantarexSession again with the host activity.
        IrisButton(
            IrisButtonType.BLUE,
            stringResource(id = R.string.camera_settings_menu_remote_support),
            modifier = Modifier.padding(dimensionResource(id = R.dimen.margin)),
            { IrisLantarexManager.instance.startLantarexSession(activity) })
    }
}
