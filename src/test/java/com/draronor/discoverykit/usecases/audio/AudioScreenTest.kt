/*
 * Tests the audio screen that the recording screen's Bluetooth button opens. Each test launches
 * the app through launchWithDualAudio, connects SmartMikes through the rig or sends the system's
 * headset and SCO broadcasts, and then reads the screen's texts from its Compose semantics tree or
 * its view model's microphone list. The rig is made anew with each test instance and closed after
 * each test.
 */
package com.draronor.discoverykit.usecases.audio

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.media.AudioManager
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.enums.MicModel
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.managers.smartMike.launchWithDualAudio
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.utils.BluetoothHeadsetUtils
import com.solvifen.swiss.provide.SmartMikeRig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import replacement.smartmike.SmartMike

/**
 * Runs on an 800×450 dp landscape screen, with BindingInstrumentation added to Robolectric's
 * shadows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class AudioScreenTest {

    private val rig = SmartMikeRig(false)

    @After
    fun tearDown() = rig.close()

    /**
     * Taps the Bluetooth icon and lets the screen open; single() fails the test unless exactly one
     * AudioFragment is shown.
     */
    private fun openAudio(activity: RecordingActivity): AudioFragment {
        activity.findViewById<View>(R.id.btn_bluetooth_icon)!!.performClick()
        SmartMikeRig.idle(1000)
        return activity.supportFragmentManager.fragments.filterIsInstance<AudioFragment>().single()
    }

    /** The texts the audio screen shows, in order (a text added to a shown row comes last). */
    private fun texts(fragment: AudioFragment): List<String> {
        // Lets pending work settle before reading, so the texts show the latest state.
        SmartMikeRig.idle(500)
        // The ComposeView's first child is the composition's root, and it is read through
        // ViewRootForTest to reach its semantics owner.
        val root = fragment.requireView().findViewById<ComposeView>(R.id.pairing_compose)!!.getChildAt(0) as ViewRootForTest
        val texts = mutableListOf<String>()
        // Pre-order walk: a node's own texts come before its children's, and a node holding
        // several Text values adds each one in turn.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts.add(it.text) }
            node.children.forEach(::walk)
        }
        // Reads the unmerged tree, so texts merged into a parent for accessibility still come out
        // one by one.
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return texts
    }

    /** One second of 44.1 kHz stereo at half of full scale. */
    private fun half() = ByteArray(44100 * 4) { if (it % 2 == 1) 0x40 else 0 }

    /**
     * Sends the broadcast Android sends when a headset profile connection changes state.
     */
    private fun headset(state: Int, device: BluetoothDevice) = rig.context.sendBroadcast(
        Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            .putExtra(BluetoothProfile.EXTRA_STATE, state)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
    )

    /**
     * Sends the broadcast Android sends when the SCO audio link changes state.
     */
    private fun sco(state: Int) = rig.context.sendBroadcast(
        Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state)
    )

    @Test
    fun listsTheBuiltInMicAndEachSmartMikeWithStateBatteryAndLevel() {
        val activity = launchWithDualAudio(true)
        // With 3000 mV as empty and 3920 mV as full, 3460 mV reads as (3460 - 3000) / 920 = 50%,
        // and the second mic's 3920 mV reads as 100%.
        rig.connect(FIRST, "SmartMike+", SmartMike(MicModel.M_MIKE.code, "0.4.30", "SMK2024000000001", 3460), 0)
        val second = rig.connect(SECOND, "SmartMike+", SmartMike(MicModel.M_MIKE.code, "0.4.30", "SMK2024000000002", 3920), 1)
        // Only the second mic's battery is awaited; it is the one connected last.
        SmartMikeRig.waitFor { activity.presenter.externalMic.batteryLevelFromId(SECOND) != null }
        val fragment = openAudio(activity)
        val mics = fragment.viewModel.microphones
        // half() holds little-endian samples of 0x4000, half of full scale, and goes to the second
        // mic alone.
        second.hear(half())
        SmartMikeRig.waitFor { mics.value.any { it.volume > 0 } }

        // the SmartMikes came in as the Bluetooth headset too, so the built-in mic counts as reconnected
        assertEquals(listOf("Dual audio", "Connected", "Device Settings",
            "Built-in mic", "Reconnected",
            "smartmike", "Battery: 50%", "Connected (several microphones)",
            "smartmike", "Battery: 100%", "Connected (several microphones)"), texts(fragment))
        // The built-in mic comes first, then each SmartMike in the order it was connected.
        assertEquals(listOf("built_in_mic", FIRST, SECOND), mics.value.map { it.id })
        // Only the mic that heard the sound shows a level: 50 for half of full scale.
        assertEquals(listOf(0, 0, 50), mics.value.map { it.volume })

        // switched off in the recording settings: the microphones stay listed, disconnected
        activity.presenter.setDualAudioOptionEnabled(false)
        // Waits for both SmartMikes to show as disconnected; the built-in mic stays connected.
        SmartMikeRig.waitFor { mics.value.count { it.state == AudioMic.State.DISCONNECTED } == 2 }
        assertEquals(listOf("Dual audio", "Disconnected", "Device Settings",
            "Built-in mic", "Connected",
            "smartmike", "Battery: 50%", "Disconnected",
            "smartmike", "Battery: 100%", "Disconnected"), texts(fragment))
    }

    @Test
    fun headsetAndScoEventsReachTheScreen() {
        // The app is launched with dual audio not allowed.
        val fragment = openAudio(launchWithDualAudio(false))
        // without the remote flag the dual-audio bar stays empty
        assertEquals(setOf("Built-in mic", "Connected"), texts(fragment).toSet())

        // The headset is named, given 80% battery and added to the headset profile's connected
        // devices before the broadcast, so the app finds it when it asks.
        val device = rig.adapter.getRemoteDevice("00:1B:66:00:00:01")
        shadowOf(device).setName("Jabra Talk")
        shadowOf(device).setBatteryLevel(80)
        shadowOf(rig.headset).addConnectedDevice(device)
        headset(BluetoothProfile.STATE_CONNECTED, device)
        assertEquals(setOf("Built-in mic", "Battery: 80%", "Connected"), texts(fragment).toSet())
        assertEquals(R.drawable.mic_bluetooth, fragment.viewModel.microphones.value[0].imageResource)
        // the audio goes over SCO: the mic is the headset's
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED)
        // With SCO connected, the first row takes the headset's name in place of "Built-in mic".
        assertEquals(setOf("Jabra Talk", "Battery: 80%", "Connected"), texts(fragment).toSet())
        sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
        assertEquals(setOf("Built-in mic", "Battery: 80%", "Connected"), texts(fragment).toSet())
        headset(BluetoothProfile.STATE_DISCONNECTED, device)
        assertEquals(setOf("Built-in mic", "Connected"), texts(fragment).toSet())
        assertEquals(R.drawable.audio_buildin, fragment.viewModel.microphones.value[0].imageResource)

        // the closed screen's model hears the headset no longer
        val model = fragment.viewModel
        // The model is kept before the screen closes, so the later broadcast is checked against
        // it.
        fragment.onBackPressed()
        SmartMikeRig.idle(500)
        val shown = model.microphones.value
        headset(BluetoothProfile.STATE_CONNECTED, device)
        SmartMikeRig.idle(500)
        // assertSame checks identity: even an equal but newly made list would fail the test.
        assertSame(shown, model.microphones.value)
    }

    @Test
    fun aHeadsetServiceAnsweringAfterTheStopRoutesNoAudio() {
        // A connected headset is in place before the helper starts.
        shadowOf(rig.headset).addConnectedDevice(rig.adapter.getRemoteDevice("00:1B:66:00:00:01"))
        val helper = DraroNorApplication.instance.bluetoothHelper
        helper.start()
        helper.stop()
        // the headset service's answer, delivered only now
        val listener = BluetoothHeadsetUtils::class.java.getDeclaredField("profileListener").apply { isAccessible = true }.get(helper)
        (listener as BluetoothProfile.ServiceListener).onServiceConnected(BluetoothProfile.HEADSET, rig.headset)
        // The late answer must leave no headset connected and the audio mode normal.
        assertFalse(helper.isHeadsetConnected())
        assertEquals(AudioManager.MODE_NORMAL, rig.context.getSystemService(AudioManager::class.java)!!.mode)
    }

    /**
     * The system recreates the recording screen (its process ended, or a configuration it doesn't handle changed) while the
     * recording settings' quality list and the audio screen are open: it comes back without them, and opens them anew.
     */
    @Test
    fun aRecreatedRecordingScreenComesBackWithoutTheScreensOverIt() {
        // The app is launched without the remote flag, so the screen shows only the built-in mic.
        val activity = launchWithDualAudio(false)
        activity.findViewById<View>(R.id.btn_recording_settings)!!.performClick()
        SmartMikeRig.idle(500)
        activity.findViewById<View>(R.id.recording_settings_quality_item)!!.performClick()
        openAudio(activity)
        activity.recreate()
        SmartMikeRig.idle(1000)
        // The new activity is read from the application, since the old reference keeps pointing to
        // the destroyed one.
        val again = DraroNorApplication.instance.currentActivity as RecordingActivity
        assertNotSame(activity, again)
        // No screens are stacked over the new recording screen.
        assertEquals(0, again.navFragments.numFragments)
        assertEquals(setOf("Built-in mic", "Connected"), texts(openAudio(again)).toSet())
    }

    /**
     * These addresses both connect the SmartMikes and serve as the microphones' ids in the
     * assertions.
     */
    companion object {
        const val FIRST = "12:FC:08:01:00:01"
        const val SECOND = "12:FC:08:01:00:02"
    }
}
