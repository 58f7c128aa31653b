/*
 * Drives the pairing screen, opened from the recording screen, on a landscape Robolectric device
 * with BleRig's radio. Each BlePeer advertises, records what it receives and sends BleMessages
 * back. Time is advanced with BleRig.idle, and conditions are polled with BleRig.waitFor before
 * compose text is asserted. One test follows a peer from discovery through list pruning,
 * connection, pair permission and forgetting; the other turns Bluetooth off and on.
 */
package com.draronor.discoverykit.usecases.pairing

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.managers.ble.BLEClient
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.ble.BleMessage.PairPermission
import com.draronor.discoverykit.managers.ble.BlePeer
import com.draronor.discoverykit.managers.ble.BleRig
import com.draronor.discoverykit.managers.ble.RadioGatt
import com.draronor.discoverykit.managers.ble.RadioGattServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The pairing screen, opened from the recording screen, with the radio and peers of BleRig. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class, RadioGatt::class, RadioGattServer::class])
class BlePairingScreenTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val rig = BleRig()

    /** Opens the pairing screen; returns when, as the screen's pruning timer counts from it. */
    private fun openPairing(): Long {
        StartProgram.launch().findViewById<View>(R.id.btn_pairing)!!.performClick()
        // The time is read before idling, so later offsets from it line up with the screen's
        // pruning timer.
        return System.currentTimeMillis().also { BleRig.idle() }
    }

    @Test
    fun foundDevicesAreListedUntilUnseenAndATapConnects() {
        val opened = openPairing()
        val tablet = BlePeer("Classroom tablet", "3C:22:FB:10:20:30")
        val phone = BlePeer("Hallway phone", "3C:22:FB:10:20:31")
        tablet.advertise()
        phone.advertise()
        compose.onNodeWithText(tablet.name).assertExists()
        compose.onNodeWithText(phone.name).assertExists()
        // every 5 s the list loses what was not seen since the previous pass: the tablet goes at the second
        BleRig.idle(opened + 7_000 - System.currentTimeMillis())
        phone.advertise()
        BleRig.idle(opened + 12_000 - System.currentTimeMillis())
        compose.onNodeWithText(tablet.name).assertDoesNotExist()

        compose.onNodeWithText(phone.name).performClick()
        compose.onNodeWithText("Connecting…").assertExists()
        // The screen sends this device's id first; only then does the peer answer with its own.
        BleRig.waitFor("this device's id at the phone") { phone.received.any { it is BleMessage.TransferUuid } }
        phone.send(phone.transferUuid)
        compose.onNodeWithText("Connected to Hallway phone").assertExists()
        compose.onNodeWithText("Connected device").assertExists()
        // the phone asks its user first
        phone.send(PairPermission(PairPermission.State.PENDING))
        compose.onNodeWithText("Waiting for Hallway phone to accept").assertExists()
        // PENDING showed the waiting text; ACCEPTED brings the connected text back.
        phone.send(PairPermission(PairPermission.State.ACCEPTED))
        compose.onNodeWithText("Connected to Hallway phone").assertExists()

        compose.onNodeWithText("Forget device").performClick()
        BleRig.waitFor("the phone to be told") { phone.received.last() is BleMessage.ForgetDevice }
        compose.onNodeWithText("Forget device").assertDoesNotExist()
        compose.onNodeWithText("Connected device").assertDoesNotExist()
        // Forgetting also clears the device name stored in the BLEClient singleton.
        assertEquals(null, BLEClient.getInstance(rig.context).storedDeviceName)
        // the forgetting ends, after its pause, in advertising again
        BleRig.waitFor("advertising again") { rig.advertiser.advertisementRequestCount == 1 }
    }

    @Test
    fun bluetoothOffEmptiesTheListUntilItIsOnAgain() {
        // The opening time is not kept, since this test checks no pruning.
        openPairing()
        val tablet = BlePeer("Classroom tablet", "3C:22:FB:10:20:30")
        tablet.advertise()
        compose.onNodeWithText(tablet.name).assertExists()
        // Turning the radio off empties the list, shows the off message and ends every scan.
        rig.bluetooth(on = false)
        compose.onNodeWithText(tablet.name).assertDoesNotExist()
        compose.onNodeWithText("Bluetooth is turned off.").assertExists()
        assertTrue(rig.scanner.activeScans.isEmpty())

        rig.bluetooth(on = true)
        // Turning it on again starts from an empty list; the tablet shows only once it advertises
        // again.
        compose.onNodeWithText("No devices found.").assertExists()
        tablet.advertise()
        compose.onNodeWithText(tablet.name).assertExists()
    }
}
