/*
 * Runs BLEClient over BleRig's simulated radio, with BlePeer objects as the remote devices, and
 * records every ConnectionState the client publishes into states. Each test first calls launch,
 * which starts the app and subscribes to the client's state. The peers then act, and
 * BleRig.waitFor polls until the client reacts. The tests cover going back only to the stored peer
 * after a drop, switching to another peer, and the reasons reported when a connection fails.
 */
package com.draronor.discoverykit.managers.ble

import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.StartProgram
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** BLEClient's link over the radio of BleRig: back to the stored peer after a drop, and why a link failed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class, RadioGatt::class, RadioGattServer::class])
class BleLinkTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own rig and its
     * own states list.
     */
    private val rig = BleRig()
    private lateinit var client: BLEApi
    private val states = mutableListOf<ConnectionState>()

    private fun launch() {
        StartProgram.launch()
        client = BLEClient.getInstance(rig.context)
        // observeForever has no lifecycle owner, so every state is recorded for the whole test.
        client.state().observeForever { states += it }
    }

    @Test
    fun aDroppedLinkComesBackWithTheStoredPeerOnly() {
        launch()
        val tablet = BlePeer("Classroom tablet", "3C:22:FB:10:20:30")
        val phone = BlePeer("Hallway phone", "3C:22:FB:10:20:31")
        tablet.acceptConnectionFrom(client)
        // Accepting the link stores the tablet's uuid as the auto-pair peer, which decides who is
        // linked to after the drop.
        assertEquals(tablet.uuid.toString(), StorePairDevice(rig.context).storedDeviceIdForAutoPair)

        // the tablet ends the link (status 19), and this device scans and advertises again
        tablet.disconnect(19)
        BleRig.waitFor("scanning again") { rig.scanner.activeScans.isNotEmpty() }
        assertEquals(ConnectionState.Disconnected(tablet.device, FailedConnectionReason.DEVICE_DISCONNECTED),
            states.first { it is ConnectionState.Disconnected })
        phone.advertise()
        // The phone advertises for 700 ms, and the client must not link to it because it is not
        // the stored peer.
        BleRig.idle(700)
        assertFalse(client.isConnected)
        tablet.advertise()
        BleRig.waitFor("the link back") { client.isConnected }
        // The count reaches 2: one TransferUuid from the first link and one from the link back.
        BleRig.waitFor("this device's id again") { tablet.received.count { it is BleMessage.TransferUuid } == 2 }

        // connecting another device ends this link first, for that reason and without a Cancelled
        val before = states.size
        client.connect(phone.device)
        BleRig.waitFor("the phone linked", 15_000) { phone.received.any { it is BleMessage.TransferUuid } }
        val switched = ConnectionState.Disconnected(reason = FailedConnectionReason.CONNECT_OTHER_DEVICE)
        // Disconnected with CONNECT_OTHER_DEVICE appears twice, then Connected for the phone, with
        // no other state in between.
        assertEquals(listOf(switched, switched, ConnectionState.Connected(phone.device)), states.drop(before))
        // Switching to another device clears the stored auto-pair id.
        assertEquals(null, StorePairDevice(rig.context).storedDeviceId)
    }

    @Test
    fun aFailedConnectionTellsWhy() {
        launch()
        // The peer is built with a service UUID other than the default, and the client answers it
        // with DEVICE_NOT_SUPPORTED.
        val speaker = BlePeer("Speaker", "3C:22:FB:10:20:40", UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"))
        client.connect(speaker.device)
        BleRig.waitFor("the speaker's answer") { states.isNotEmpty() }
        assertEquals(ConnectionState.Disconnected(speaker.device, FailedConnectionReason.DEVICE_NOT_SUPPORTED), states.first())

        // each of the tries times out
        val far = BlePeer("Far tablet", "3C:22:FB:10:20:41").apply { inRange = false }
        client.connect(far.device)
        // Out of range, the peer never answers, so once all tries are used, the last state is
        // Failed with TIMEOUT.
        BleRig.waitFor("the tries to end") { states.last() is ConnectionState.Failed }
        assertEquals(ConnectionState.Failed(far.device, FailedConnectionReason.TIMEOUT), states.last())
        assertFalse(client.isConnected)
    }

    @Test
    fun aDeviceThatFailedToConnectConnectsWhenAskedAgain() {
        launch()
        val tablet = BlePeer("Far tablet", "3C:22:FB:10:20:41").apply { inRange = false }
        client.connect(tablet.device)
        // lastOrNull is used because states may still be empty when polling starts.
        BleRig.waitFor("the tries to end") { states.lastOrNull() is ConnectionState.Failed }
        // back in range, the next request links
        tablet.inRange = true
        // A peer that failed is not blocked: a new connect request starts fresh tries.
        client.connect(tablet.device)
        BleRig.waitFor("the link") { client.isConnected }
    }
}
