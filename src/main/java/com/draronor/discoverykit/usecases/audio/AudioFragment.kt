/*
 * Renders the audio screen: a Fragment inflates a view binding and hosts a Compose tree whose
 * root, Audio, reads the microphone list, dialog text id and dual-audio state from an
 * AudioViewModel and forwards resume, pause and taps back to it. Audio lays out an InfoBar with
 * the dual-audio status and a settings entry above a LazyColumn of AudioItem rows. Each row shows
 * an icon, name, battery, a coloured state bubble and either a note or a volume bar. Extension
 * functions on AudioMic.State and DualAudioState map each state to a colour and a string resource.
 * The view model must be injected through AudioFragment.create before the view is created.
 */
package com.draronor.discoverykit.usecases.audio

import android.app.Activity
import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import com.draronor.discoverykit.BuildConfig
import com.draronor.discoverykit.R
import com.draronor.discoverykit.compose.IrisButton
import com.draronor.discoverykit.compose.IrisButtonType
import com.draronor.discoverykit.compose.OnLifecycleEvent
import com.draronor.discoverykit.compose.Rounded
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.compose.material.MaterialTheme
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.FragmentAudioBinding
import com.draronor.discoverykit.utils.Cookies

@Composable
internal fun Audio(viewModel: AudioViewModel) {
    // The cast throws ClassCastException unless the composition's context is an Activity; the
    // activity is what settingsDidTap receives.
    val context = LocalContext.current as Activity
    // remember caches these holders from the view model for the lifetime of the composition, so
    // the same objects are read on every recomposition; the dialog's OK button writes null back
    // into dialogTextId.
    val microphones = remember { viewModel.microphones }
    val dialogTextId = remember { viewModel.dialogTextId }
    val dualAudioState = remember { viewModel.dualAudioState }

    // Start follows ON_RESUME, matching the viewModel's stop on ON_PAUSE.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> viewModel.onStart()
            Lifecycle.Event.ON_PAUSE -> viewModel.onStop()
            else -> {}
        }
    }

    // dialog
    dialogTextId.value?.let { textId ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text(stringResource(id = textId)) },
            confirmButton = {
                IrisButton(
                    type = IrisButtonType.BLUE,
                    text = stringResource(id = R.string.audio_view_ok_info_alert),
                    modifier = Modifier.padding(dimensionResource(R.dimen.margin)).fillMaxWidth(),
                ) { dialogTextId.value = null }
            }
        )
    }

    // list view
    Column {
        // The bar gets the current dual-audio state and two callbacks. Tapping the status bubble
        // calls infoDidTap, and tapping Device Settings calls settingsDidTap with the activity;
        // the bar's height is fixed at 50dp.
        InfoBar(
            dualAudioState.value,
            { viewModel.infoDidTap() },
            { viewModel.settingsDidTap(context) },
            modifier = Modifier.height(50.dp)
        )
        Surface {
        }
        LazyColumn {
            items(microphones.value) { mic ->
                var divider = false
                // divider is true for every mic except the last. With three mics, indices 0 and 1
                // pass (< 2) and index 2 does not. indexOf returns the first element equal to mic,
                // so the index follows AudioMic value equality.
                if (microphones.value.indexOf(mic) < microphones.value.size - 1) {
                    divider = true
                }
                // The flag arrives as smallerVersion, which on non-tablet screens halves the
                // volume bar height.
                AudioItem(mic = mic, divider)
            }

        }
    }
}

@Composable
internal fun AudioItem(mic: AudioMic, smallerVersion: Boolean) {
    // Computed once per composition and used both to tint the icon and to fill the status bubble,
    // so the two always show the same colour.
    val color = mic.state.connectionColor()
    // Combined with smallerVersion below to pick the volume bar height.
    val tablet = isTablet()


    // main view
    Row(
        modifier = Modifier
            .background(colorResource(id = R.color.list_item_background))
            .padding(
                horizontal = dimensionResource(id = R.dimen.margin),
                vertical = dimensionResource(id = R.dimen.margin_smaller)
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // audio icon
        Image(painter = painterResource(id = mic.imageResource),
            contentDescription = "builtin-mic",
            modifier = Modifier.size(dimensionResource(id = R.dimen.audio_item_size)),
            colorFilter = ColorFilter.tint(color)
        )

        Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.margin)))

        // status and labels
        Column(verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.margin))
        ) {
            // name and status
            Row(horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.margin)), verticalAlignment = Alignment.CenterVertically) {
                // name
                Text(
                    mic.name,
                    color = colorResource(id = R.color.list_item_text)
                )

                // battery level
                mic.battery?.let { batteryValue ->
                    Text(
                        "Battery: $batteryValue%",
                        color = colorResource(id = R.color.list_item_text)
                    )
                }

                // status bubble
                Rounded(
                    color = color
                ) {
                    val stateText = mic.state.connectionText()
                    Text(
                        stateText,
                        modifier = Modifier.padding(
                            horizontal = dimensionResource(id = R.dimen.margin),
                            vertical = dimensionResource(id = R.dimen.margin_smaller)
                        ),
                        color = Color.White
                    )
                }

                // ID - beta flavor only
                if(BuildConfig.FLAVOR == "beta"){
                    // maxLines = 1 keeps a long id from wrapping inside the name row.
                    Text(
                        mic.id,
                        color = colorResource(id = R.color.list_item_text),
                        maxLines = 1
                    )
                }
            }
            
            // When the mic has a text resource, that text replaces the volume bar. Text returns
            // Unit, so the let result is non-null and run executes only when
            // textWithNoBarsResource is null.
            mic.textWithNoBarsResource?.let { text ->
                Text(
                    text = stringResource(id = text),
                    color = colorResource(id = R.color.list_item_text)
                )
            } ?: run {
                // The height is 25dp only for rows other than the last on a non-tablet screen;
                // tablets and the last row get 50dp. fillMaxSize then takes the available width
                // within that fixed height.
                VolumeIndicatorHorizontalView(mic.volume,
                    modifier = Modifier
                        .height(
                            if (!tablet && smallerVersion) 25.dp else 50.dp
                        )
                        .fillMaxSize()
                )
            }
        }
    }
}

@Composable
internal fun AudioMic.State.connectionColor(): Color {
    return when (this) {
        AudioMic.State.CONNECTED,
        AudioMic.State.RECONNECTED,
        AudioMic.State.CONNECTED_SINGLE,
        AudioMic.State.CONNECTED_MULTIPLE -> colorResource(id = R.color.irisGreen)
        AudioMic.State.CONNECTED_NOT_RECORDING -> colorResource(id = R.color.irisGrey)
        AudioMic.State.DISCONNECTED -> colorResource(id = R.color.irisRed)
        AudioMic.State.SEARCHING -> colorResource(id = R.color.irisBlue)
    }
}

@Composable
internal fun AudioMic.State.connectionText(): String {
    return when (this) {
        AudioMic.State.CONNECTED -> stringResource(id = R.string.audio_view_connected)
        AudioMic.State.RECONNECTED -> stringResource(id = R.string.audio_view_connected_reconnected)
        AudioMic.State.CONNECTED_SINGLE -> stringResource(id = R.string.audio_view_connected_single)
        AudioMic.State.CONNECTED_MULTIPLE -> stringResource(id = R.string.audio_view_connected_multiple)
        AudioMic.State.CONNECTED_NOT_RECORDING -> stringResource(id = R.string.audio_view_connected_no_recording)
        AudioMic.State.DISCONNECTED -> stringResource(id = R.string.audio_view_disconnected)
        AudioMic.State.SEARCHING -> stringResource(id = R.string.audio_view_searching)
    }
}

@Composable
internal fun DualAudioState.backgroundColor(): Color {
    return when (this) {
        DualAudioState.CONNECTED -> colorResource(id = R.color.irisGreen)
        DualAudioState.DISCONNECTED -> colorResource(id = R.color.irisRed)
        DualAudioState.DISABLED, DualAudioState.RESTRICTED -> colorResource(id = R.color.audio_view_disabled_background)
    }
}

@Composable
internal fun DualAudioState.text(): String {
    return when (this) {
        DualAudioState.CONNECTED -> stringResource(id = R.string.audio_view_connected)
        DualAudioState.DISCONNECTED -> stringResource(id = R.string.audio_view_disconnected)
        DualAudioState.DISABLED, DualAudioState.RESTRICTED -> stringResource(id = R.string.audio_view_disabled)
    }
}

/**
 * The status row and the settings column are stacked in one Box, and both fill its width and
 * height. The status row centres its contents, while the settings column aligns to the end, so the
 * settings entry sits at the right edge over the same area.
 */
@Composable
internal fun InfoBar(
    dualAudioState: DualAudioState,
    onInfoTapped: () -> Unit,
    onSettingsTapped: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.padding(horizontal = dimensionResource(R.dimen.margin)),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For RESTRICTED nothing is drawn, which leaves an empty row at the caller's height.
        if (dualAudioState != DualAudioState.RESTRICTED) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // Status
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(id = R.string.audio_view_dual_audio_status),
                        color = colorResource(id = R.color.list_item_text)
                    )
                    // Only the coloured bubble is clickable, not the label in front of it.
                    Rounded(
                        modifier = Modifier
                            .padding(horizontal = dimensionResource(id = R.dimen.margin_smaller))
                            .clickable {
                                onInfoTapped()
                            },
                        color = dualAudioState.backgroundColor()
                    ) {
                        Text(
                            text = dualAudioState.text(),
                            modifier = Modifier.padding(
                                horizontal = dimensionResource(id = R.dimen.margin),
                                vertical = dimensionResource(id = R.dimen.margin_smaller)
                            ),
                            color = Color.White,
                            fontWeight = FontWeight.Normal
                        )
                    }
                }
                // Setting
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
                    // The inner column wraps the icon and the caption, so the pair forms a single
                    // tap target.
                    Column(
                        modifier = Modifier.clickable { onSettingsTapped() },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.settings_icon),
                            contentDescription = "",
                            colorFilter = ColorFilter.tint(colorResource(id = R.color.list_item_text))
                        )
                        Text(
                            "Device Settings",
                            color = colorResource(id = R.color.list_item_text),
                            fontWeight = FontWeight.Normal,
                            fontSize = 10.sp
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun isTablet(): Boolean {
    val configuration = LocalConfiguration.current
    return when (configuration.orientation) {
        Configuration.ORIENTATION_LANDSCAPE -> {
            configuration.screenWidthDp > 840
        }

        else -> {
            configuration.screenWidthDp > 600
        }
    }
}

@Preview(showBackground = true, widthDp = 500, heightDp = 50)
@Composable
fun InfoBarPreview() {
    Row(
        modifier = Modifier
            .width(500.dp)
            .height(50.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        InfoBar(DualAudioState.CONNECTED, {}, {})
    }
}

class AudioFragment : BaseFragment() {
    private var _binding: FragmentAudioBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView; outside that
     * window it throws NullPointerException.
     */
    private val binding get() = _binding!!
    override val toolbarTitleId: Int? get() = R.string.audio_view_title

    /**
     * Set only by create(); reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: AudioViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAudioBinding.inflate(inflater, container, false)
        Cookies.enable()

        // The Compose tree is installed on the binding's pairingCompose view and wrapped in
        // MaterialTheme, so the Material components above get theme values.
        binding.pairingCompose.setContent {
            MaterialTheme {
                Audio(viewModel)
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference after the view is gone releases the view hierarchy while the
        // fragment instance may live on.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding runs in onDestroy rather than onDestroyView, so the bluetooth helper stays
        // bound across view recreation.
        viewModel.unbindBluetoothHelper()
    }

    companion object {
        /**
         * Factory that assigns the view model before the fragment is attached, which onCreateView
         * relies on.
         */
        internal fun create(viewModel: AudioViewModel): AudioFragment =
            AudioFragment().apply {
                this.viewModel = viewModel
            }
    }
}
