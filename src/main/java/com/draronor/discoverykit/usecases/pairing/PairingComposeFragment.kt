/*
 * Shows a Bluetooth pairing screen built with Compose, hosted inside a view-binding fragment.
 * PairingContent reads several LiveData streams from PairingViewModel and picks what to show: the
 * stored device's status with a forget button, the connected device's row, the list of found
 * devices, or an empty-state message. A tap on a found device goes to viewModel.connectDevice,
 * while PairingItem keeps its own label state so the row can show "connecting" at once. The
 * fragment creates the view model in onCreateView, starts scanning or asks for permissions in
 * onViewCreated, and hands teardown to the view model in onDestroyView.
 */
package com.draronor.discoverykit.usecases.pairing

import android.bluetooth.BluetoothDevice
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.draronor.discoverykit.R
import com.draronor.discoverykit.compose.IrisButton
import com.draronor.discoverykit.compose.IrisButtonType
import com.draronor.discoverykit.compose.getColor
import com.draronor.discoverykit.compose.irisTypography
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.FragmentPairingBinding
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.managers.ble.BLEClient

/**
 * Gives a non-null label for a device by walking a chain of fallbacks and ending at the literal
 * "--".
 */
val BluetoothDevice.nameNonOptional
    get() = when {
        // getAlias exists only from API 30 (R), so the alias step is skipped on older systems,
        // which go straight from name to address.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> name ?: alias ?: address?: "--"
        else -> name ?: address ?: "--"
    }

/**
 * Red button that asks the view model to forget the device; it is shown only in the header row,
 * which appears only when a stored name exists.
 */
@Composable
fun forgetButton(viewModel: PairingViewModel) {
    IrisButton(
        type = IrisButtonType.RED,
        text = stringResource(R.string.pairing_forget_device),
        onClick = { viewModel.forgetDevice() }
    )
}

/**
 * Rebuilds the whole screen from the view model's LiveData; each observeAsState default sets what
 * the first frame shows before anything is emitted.
 */
@Composable
fun PairingContent(viewModel: PairingViewModel) {

    // Starts as an empty list, so the first frame takes the empty-state branch.
    val devices by viewModel.searchDevices.observeAsState(listOf())
    // Has no default, so this is null until a device is emitted, which hides both the connected
    // row and the connected header text.
    val connectedDevice by viewModel.connectedDevice.observeAsState()
    // Also null by default, and a null value hides the whole header row.
    val storedName by viewModel.storedDeviceName.observeAsState()
    val isConnecting by viewModel.isConnecting.observeAsState(false)
    val btOn by viewModel.btOn.observeAsState(false)
    // The text and color shown in the header while a device is connected are both supplied by the
    // view model.
    val connectedText by viewModel.connectedText.observeAsState("")
    // This holds a color resource id, not a color; it is resolved with colorResource when drawn.
    val connectedTextColor by viewModel.connectedTextColor.observeAsState(R.color.irisGreen)

    // The two arguments are the horizontal and vertical padding, both margin_double; the vertical
    // value is reused below as a spacer height.
    val margin = PaddingValues(
        dimensionResource(R.dimen.margin_double),
        dimensionResource(R.dimen.margin_double)
    )

    // Children are spaced by R.dimen.margin; the extra Spacer after the connected row adds
    // margin_double on top of that spacing.
    Column(
        modifier = Modifier.padding(margin),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.margin)),
        content = {
            if (storedName != null) {
                // Left column shows the connection status and right column holds the forget
                // button; the outer Row centres them vertically.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.Start,
                            content = {
                                if (connectedDevice != null) {
                                    // With a device connected, the header uses the view model's
                                    // text and color instead of a fixed string.
                                    Text(
                                        text = connectedText,
                                        color = colorResource(connectedTextColor),
                                        style = irisTypography.h1
                                    )
                                } else {
                                    // A property delegated with `by` cannot be smart-cast, so the
                                    // explicit cast is needed even though the enclosing check has
                                    // ruled out null.
                                    Text(
                                        text = stringResource(R.string.pairing_searching_for_device, storedName as String),
                                        color = colorResource(R.color.irisOrange),
                                        style = irisTypography.h1
                                    )
                                }
                            }
                        )

                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.End,
                            content = {
                                forgetButton(viewModel)
                            }
                        )
                    }
                )
            }


            val devicesObs = connectedDevice
            if (devicesObs != null) {
                // The same smart-cast limit is why the connected device is copied into a local
                // first; the row is disabled, labelled with the stored name and fixed in the
                // CONNECTED state.
                PairingItem(
                    device = devicesObs,
                    enabled = false,
                    optionalName = storedName,
                    state = PairingItemViewState.CONNECTED)
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.margin_double)))
            }

            Row(
                verticalAlignment = Alignment.Top,
                content = {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        content = {
                            Text(
                                text = stringResource(R.string.pairing_available_devices),
                                color = colorResource(R.color.text_color_secondary),
                                style = irisTypography.h1
                            )
                        }
                    )
                }
            )

            if (devices.isNotEmpty()) {
                // The hint text appears only when at least one device has been found.
                Row(
                    verticalAlignment = Alignment.Top,
                    content = {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            content = {
                                Text(
                                    text = stringResource(R.string.pairing_text_desc),
                                    color = colorResource(R.color.text_color_secondary),
                                    style = irisTypography.body1
                                )
                            }
                        )
                    }
                )

                // Every row is disabled while `isConnecting` is true, which blocks a second
                // selection.
                Row(
                    verticalAlignment = Alignment.Top,
                    content = {
                        LazyColumn(
                            content = {
                                items(devices) { device ->
                                    PairingItem(
                                        device = device,
                                        enabled = !isConnecting,
                                        deviceTapped = {
                                            viewModel.connectDevice(device)
                                        }
                                    )
                                }
                            }
                        )
                    }
                )
            } else {
                // With nothing found, a red message appears only while no device is connected, and
                // the tips text is shown in both cases.
                Row(
                    verticalAlignment = Alignment.Top,
                    content = {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            content = {

                                if (connectedDevice == null) {
                                    // For example, btOn false gives pairing_bt_turned_off, and
                                    // btOn true with an empty list gives pairing_no_devices.
                                    Text(
                                        text = stringResource(if (btOn) R.string.pairing_no_devices else R.string.pairing_bt_turned_off),
                                        color = colorResource(R.color.irisRed),
                                        style = irisTypography.h1
                                    )

                                    // calculateBottomPadding returns the vertical value from
                                    // `margin`, so this gap is margin_double high.
                                    Spacer(modifier = Modifier
                                        .fillMaxWidth()
                                        .height(margin.calculateBottomPadding()))
                                }

                                Text(
                                    text = stringResource(R.string.pairing_no_devices_tips),
                                    color = getColor(android.R.attr.textColorPrimary),
                                    style = irisTypography.body1
                                )
                            }
                        )
                    }
                )
            }
        }
    )
}

/**
 * One device row: the name on the left and, to its right, a status label taken from local state; a
 * null deviceTapped means a tap only changes that label.
 */
@Composable
fun PairingItem(
    device: BluetoothDevice,
    enabled: Boolean,
    deviceTapped: ((BluetoothDevice) -> Unit)? = null,
    state: PairingItemViewState = PairingItemViewState.NO_CONNECTED,
    optionalName: String? = null,
    modifier: Modifier = Modifier) {

    // Seeded from `state` for each device and `state` argument; the CONNECTING set on tap lasts
    // until the row is enabled again, when it returns to `state`.
    var stateMut by remember(device, state) { mutableStateOf(state) }
    // The effect runs when the row first appears and again each time `enabled` changes. For
    // example, tapping sets CONNECTING, isConnecting becomes true and rows are disabled, and when
    // it turns false again the label goes back to NO_CONNECTED.
    LaunchedEffect(enabled) { if (enabled) stateMut = state }

    // The onClick sets CONNECTING before it calls the callback, so the label changes on the tap
    // itself and not after the view model reacts.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = {
                stateMut = PairingItemViewState.CONNECTING
                deviceTapped?.invoke(device)
            }),
        verticalAlignment = Alignment.CenterVertically,
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = {
                    val name = optionalName ?: device.nameNonOptional

                    Text(
                        text = name,
                        color = colorResource(R.color.irisBlue),
                        style = irisTypography.h1
                    )
                }
            )

            when (stateMut) {
                // NO_CONNECTED falls into the empty else branch, so a row in that state shows only
                // the device name.
                PairingItemViewState.CONNECTING -> {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.End,
                        content = {
                            Text(
                                text = stringResource(R.string.pairing_connecting_device),
                                color = getColor(android.R.attr.textColorPrimary),
                                style = irisTypography.h1
                            )
                        }
                    )
                }
                // The right-hand column fills the remaining width and aligns its text to the end,
                // which pushes the label to the right edge.
                PairingItemViewState.CONNECTED -> {
                    Column(
                        modifier = Modifier.fillMaxWidth(),

                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.End,
                        content = {
                            Text(
                                text = stringResource(R.string.pairing_connected_device),
                                color = colorResource(R.color.irisGreen),
                                style = irisTypography.h1
                            )
                        }
                    )
                }
                else -> {}
            }
        }
    )
}

/**
 * Preview only: it copies the row layout with placeholder text and does not call PairingItem.
 */
@Preview
@Composable
fun PairingItemPreview() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        content = {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
                content = {
                    Text(
                        text = "device.name",
                        fontSize = 22.sp
                    )
                }
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.End,
                content = {
                    Text(text = "dsdasds")
                }
            )
        }
    )
}

/**
 * Hosts the Compose screen inside the pairingCompose view of a binding-inflated layout, and sets
 * the toolbar title through BaseFragment.
 */
class PairingComposeFragment : BaseFragment() {

    private var _binding: FragmentPairingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; using it outside that span throws because
     * of `!!`.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: PairingViewModel

    /**
     * When true, onViewCreated skips the permission request when permission is missing.
     */
    var isRecording = false
    private lateinit var permissionManager: PermissionManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPairingBinding.inflate(inflater, container, false)
        // Built directly each time the view is created rather than fetched from a provider, so a
        // recreated view gets a fresh view model bound to the new viewLifecycleOwner.
        viewModel = PairingViewModel(
            requireActivity().application,
            requireContext(),
            BLEClient.getInstance(requireActivity().application),
            viewLifecycleOwner
        )
        // The composition captures this view model instance, so it must be assigned before
        // setContent.
        binding.pairingCompose.setContent {
            PairingContent(viewModel)
        }
        return binding.root
    }

    override val toolbarTitleId: Int?
        get() = R.string.pairing_title


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        permissionManager = PermissionManager(requireActivity())
        // Scanning starts only if Bluetooth permission is already granted; otherwise, unless
        // isRecording is true, the permissions are requested and scanning is not started here.
        if (permissionManager.isBluetoothPermissionEnabled()) {
            viewModel.startScanning()
        } else if (!isRecording) {
            permissionManager.requestBLEPermissions()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is told about teardown before the binding is cleared.
        viewModel.onDestroyView()
        _binding = null
    }

}
