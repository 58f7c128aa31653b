package com.draronor.discoverykit.usecases.recording.presentation.presenter

import android.widget.Button
import android.widget.TextView
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.ble.BleMessage.PairPermission
import com.draronor.discoverykit.managers.ble.BlePeer
import com.draronor.discoverykit.managers.ble.BleRig
import com.draronor.discoverykit.managers.ble.RadioGatt
import com.draronor.discoverykit.managers.ble.RadioGattServer
import com.draronor.discoverykit.managers.ble.StorePairDevice
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The recording screen's side of the BLE link: accepting a peer, the peer's messages, this device's own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class, RadioGatt::class, RadioGattServer::class])
class BlePairingPresenterTest {

    private val rig = BleRig()

    private fun RecordingActivity.pairingIcon() = shadowOf(btnPairing.background).createdFromResId

    @Test
    fun anUnknownPeerIsAskedForAndAcceptedByTheUser() {
        val activity = StartProgram.launch() as RecordingActivity
        assertEquals(R.drawable.circle_button_gray, activity.pairingIcon())
        val peer = BlePeer("Classroom tablet", "3C:22:FB:10:20:30")
        peer.connectToServer()
        BleRig.waitFor("this device's id") { peer.received.any { it is BleMessage.TransferUuid } }
        peer.send(peer.transferUuid)

        // the user is asked, and the peer told to wait
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Pair with Classroom tablet?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals(R.drawable.circle_button_orange, activity.pairingIcon())
        assertEquals(PairPermission(PairPermission.State.PENDING), peer.received.last())
        assertEquals(null, StorePairDevice(rig.context).storedDeviceId)

        dialog.findViewById<Button>(R.id.dialog_choose_accept)!!.performClick()
        BleRig.waitFor("the acceptance at the peer") { peer.received.last() == PairPermission(PairPermission.State.ACCEPTED) }
        BleRig.idle()
        assertEquals(R.drawable.circle_button_green, activity.pairingIcon())
        assertEquals(peer.uuid.toString(), StorePairDevice(rig.context).storedDeviceId)
    }
}
