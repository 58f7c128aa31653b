/*
 * Runs the recording screen against a `BlePeer` on the other end of a shadowed GATT link. The
 * tests cover four things: pairing, advertising once permission is granted, the peer's messages
 * changing the presenter's user, reflection, settings and videos, and this device's messages
 * reaching the peer in the order sent. `withService` wraps the tests that sign users in, and
 * `recorderFinished` finishes a recording without the camera. Most steps cross threads, so the
 * tests wait with `BleRig.waitFor` before asserting.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.ParcelUuid
import android.widget.Button
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.managers.ble.BLEClient
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.ble.BleMessage.PairPermission
import com.draronor.discoverykit.managers.ble.BlePeer
import com.draronor.discoverykit.managers.ble.BleRig
import com.draronor.discoverykit.managers.ble.BleUuids
import com.draronor.discoverykit.managers.ble.RadioGatt
import com.draronor.discoverykit.managers.ble.RadioGattServer
import com.draronor.discoverykit.managers.ble.StorePairDevice
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleFragment
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.utils.CryptLib
import com.draronor.discoverykit.utils.IrisQueue
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import replacement.Replacements

/** The recording screen's side of the BLE link: accepting a peer, the peer's messages, this device's own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class, RadioGatt::class, RadioGattServer::class])
class BlePairingPresenterTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own rig, whose context and
     * advertiser the assertions read.
     */
    private val rig = BleRig()

    /**
     * Pairing state is read from the drawable the button's background was inflated from. In these
     * tests it is gray with no peer, orange while the user is asked, and green once paired.
     */
    private fun RecordingActivity.pairingIcon() = shadowOf(btnPairing.background).createdFromResId

    @Test
    fun anUnknownPeerIsAskedForAndAcceptedByTheUser() {
        val activity = StartProgram.launch() as RecordingActivity
        assertEquals(R.drawable.circle_button_gray, activity.pairingIcon())
        // this device is found by the service it serves and known by its own id
        assertEquals(listOf(BleUuids.MY_SERVICE_UUID, rig.ownUuid).map { ParcelUuid(it) },
            rig.advertiser.lastAdvertisingData.serviceUuids)
        val peer = BlePeer("Classroom tablet", "3C:22:FB:10:20:30")
        peer.connectToServer()
        // The peer sends its own id only after this device's id reaches it; that reply is what
        // makes the screen ask the user.
        BleRig.waitFor("this device's id") { peer.received.any { it is BleMessage.TransferUuid } }
        peer.send(peer.transferUuid)

        // the user is asked, and the peer told to wait
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Pair with Classroom tablet?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals(R.drawable.circle_button_orange, activity.pairingIcon())
        assertEquals(PairPermission(PairPermission.State.PENDING), peer.received.last())
        // While the answer is pending, nothing is stored as the paired device.
        assertEquals(null, StorePairDevice(rig.context).storedDeviceId)

        dialog.findViewById<Button>(R.id.dialog_choose_accept)!!.performClick()
        BleRig.waitFor("the acceptance at the peer") { peer.received.last() == PairPermission(PairPermission.State.ACCEPTED) }
        // Lets the icon change posted to the main looper land before the icon is read.
        BleRig.idle()
        assertEquals(R.drawable.circle_button_green, activity.pairingIcon())
        assertEquals(peer.uuid.toString(), StorePairDevice(rig.context).storedDeviceId)
    }

    @Test
    fun aFirstRunAdvertisesOnceTheUserAllowsBluetooth() {
        // With `granted = false`, the app starts without its permissions, and no advertising may
        // start before the user answers.
        val activity = StartProgram.launch(granted = false) as RecordingActivity
        assertEquals(0, rig.advertiser.advertisementRequestCount)
        // the user allows what the recording screen asks for
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        // Delivers the answer by hand: a fresh `IntArray` is all zeros, and zero is
        // `PackageManager.PERMISSION_GRANTED`, so every requested permission counts as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // Exactly one request: granting starts advertising once.
        BleRig.waitFor("advertising") { rig.advertiser.advertisementRequestCount == 1 }
        val peer = BlePeer("Classroom tablet", "3C:22:FB:10:20:30")
        peer.connectToServer()
        BleRig.waitFor("this device's id") { peer.received.any { it is BleMessage.TransferUuid } }
    }

    /** The service replacement signs users in; the recorder's finished file is the one part played here. */
    private fun withService(test: () -> Unit) {
        val replacements = Replacements.start()
        try {
            // the device has room to record
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
            test()
        } finally {
            // Stopped in `finally`, so a failed assertion does not leave the replacement running
            // into the next test.
            replacements.stop()
        }
    }

    /**
     * Writes a 4096-byte file and reports it as the recorder's output. If no recording created a
     * video, one is created first for the current user and reflection. The method then waits until
     * the title screen shows that video's id.
     */
    private fun RecordingPresenter.recorderFinished(take: String) {
        val file = File(activity.getExternalFilesDir(null), "$take.mp4").apply { writeBytes(ByteArray(4096)) }
        if (irisVideo == null) irisVideo = runBlocking { interactor.createNewVideo(userSelected!!, currentReflection!!) }
        val id = irisVideo!!.id
        stoppedRecording(file.path)
        BleRig.waitFor("the title screen") { title()?.irisVideo?.id == id }
    }

    /**
     * Null once the title fragment is gone; the tests use this to wait for the screen to close.
     */
    private fun RecordingPresenter.title() =
        activity.supportFragmentManager.fragments.filterIsInstance<CustomizeTittleFragment>().firstOrNull()?.presenter

    @Test
    fun thePeersGoToRecordingViewSignsItsUserInAndItsMessagesActOnThisDevice() = withService {
        val presenter = (StartProgram.launch() as RecordingActivity).presenter
        val peer = BlePeer("Classroom tablet", "3C:22:FB:10:20:30")
        peer.acceptConnectionFrom(BLEClient.getInstance(rig.context))
        // Only the password depends on `key`; every other field is fixed, so the two sends below
        // differ only in the key the password was encrypted under.
        fun goToRecording(key: String) = BleMessage.GoToRecordingView("ann",
            CryptLib().encryptPlainTextWithRandomIV("Ann-pass-1", key)!!, "pairing-7", 101, "Ann - Reflection 4",
            null, null, "Ann", "Archer", 5, false, true, BleMessage.VideoQuality(VideoQuality.HIGH))

        // a password encrypted under another key is not taken
        peer.send(goToRecording("another key"))
        // Asserted right after the send, so this holds only if the rejected message set no user.
        assertNull(presenter.userSelected)
        peer.send(goToRecording(BleMessage.GoToRecordingView.PASSWORD_KEY))
        // Waits for the authorization key rather than the user, since sign-in goes through the
        // service and finishes later.
        BleRig.waitFor("ann signed in") { presenter.userSelected?.authorizationKey != null }
        assertEquals("ann", presenter.userSelected?.username)
        val reflection = presenter.currentReflection!!
        assertEquals("pairing-7", reflection.pairingUuid)
        assertFalse(reflection.isPrimary)
        // The reflection is not primary, so its title is the message's title with a "Second angle:
        // " prefix.
        assertEquals("Second angle: Ann - Reflection 4", reflection.tittle)
        assertEquals("ann", reflection.user?.username)
        // the recording set up as the peer's
        assertTrue(presenter.anonymised)
        assertEquals(VideoQuality.HIGH, presenter.qualitySelected)
        peer.send(BleMessage.Anonymise(false))
        // Asserted with no wait after the send, as is the quality change below.
        assertFalse(presenter.anonymised)
        peer.send(BleMessage.VideoQuality(VideoQuality.LOW))
        assertEquals(VideoQuality.LOW, presenter.qualitySelected)

        // a message of another reflection is not acted on
        peer.send(BleMessage.StartRecording("pairing-8", false))
        // "pairing-8" is not the current reflection's id, so recording does not start.
        assertFalse(presenter.isRecording())
        peer.send(BleMessage.StartRecording("pairing-7", false))
        BleRig.waitFor("the video of the reflection") { presenter.irisVideo?.reflection?.pairingUuid == "pairing-7" }
        assertTrue(presenter.isRecording())
        val video = presenter.irisVideo!!
        peer.send(BleMessage.StopRecording("pairing-7"))
        // Stopping from the peer records the paired device as what stopped the reflection.
        assertEquals(StoppedBy.PAIRED_DEVICE.str, video.reflection?.chronosMetadata?.stoppedBy)

        presenter.recorderFinished("first")
        peer.send(BleMessage.Upload(true, "pairing-7"))
        BleRig.waitFor("the title screen to close") { presenter.title() == null }
        // The uploaded video is in the upload queue after the title screen closes.
        assertTrue(IrisQueue.getInstance().allVideos.any { it.id == video.id })

        // the next reflection is this device's own, and the peer records it too
        BleRig.waitFor("the next reflection") { presenter.currentReflection?.isPrimary == true }
        val next = presenter.currentReflection!!.pairingUuid!!
        peer.send(BleMessage.StartRecording(next, false))
        BleRig.waitFor("the second video") { presenter.irisVideo?.reflection?.pairingUuid == next }
        val second = presenter.irisVideo!!
        peer.send(BleMessage.StopRecording(next))
        presenter.recorderFinished("second")
        peer.send(BleMessage.DeleteVideo(next))
        BleRig.waitFor("the title screen to close") { presenter.title() == null }
        // After `DeleteVideo`, the second video is no longer in the stored videos.
        assertNull(runBlocking { IrisVideoDataManager(rig.context).videoById(second.id!!) })
    }

    @Test
    fun thisDevicesMessagesReachThePeerFirstInFirstOut() = withService {
        val activity = StartProgram.launch() as RecordingActivity
        val presenter = activity.presenter
        val peer = BlePeer("Classroom tablet", "3C:22:FB:10:20:30")
        peer.acceptConnectionFrom(BLEClient.getInstance(rig.context))
        // the peer is slow to take its messages, so this device's queue up behind the first
        peer.stalled = true
        // a user signs in here, with the app's authenticate link
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
            Intent(Intent.ACTION_VIEW, Uri.parse("discoverykit://authenticate/ann/Ann-pass-1")))
        // The first `GoToRecordingView` is held at the stalled peer, so every later message queues
        // behind it.
        BleRig.waitFor("the go to recording on its way") { peer.held.isNotEmpty() }
        val first = presenter.currentReflection!!
        presenter.recorderFinished("first")
        // "Next" on the title screen sends `Upload`. Cancel, confirmed in the dialog, sends
        // `DeleteVideo`. Each is followed by a `GoToRecordingView` for the new reflection.
        activity.findViewById<Button>(R.id.custom_tittle_btn_next)!!.performClick()
        BleRig.waitFor("the next reflection") { presenter.currentReflection != first }
        val second = presenter.currentReflection!!
        presenter.recorderFinished("second")
        activity.findViewById<Button>(R.id.custom_tittle_btn_cancel)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_choose_accept)!!.performClick()
        BleRig.waitFor("the reflection after") { presenter.currentReflection != second }
        // Lets the held messages through; order is then checked against the order they were sent.
        peer.release()

        // Six messages in all: this device's id, then the five sent while the peer was stalled.
        BleRig.waitFor("all at the peer") { peer.received.size == 6 }
        val goTo = peer.received.filterIsInstance<BleMessage.GoToRecordingView>()
        assertEquals(listOf("TransferUuid", "GoToRecordingView", "Upload", "GoToRecordingView", "DeleteVideo", "GoToRecordingView"),
            peer.received.map { it.javaClass.simpleName })
        // Each `GoToRecordingView` carries the pairing id of the reflection current when it was
        // sent: first, second, then the one after.
        assertEquals(listOf(first, second, presenter.currentReflection!!).map { it.pairingUuid }, goTo.map { it.pairingID })
        assertEquals(BleMessage.Upload(true, first.pairingUuid!!), peer.received[2])
        assertEquals(BleMessage.DeleteVideo(second.pairingUuid!!), peer.received[4])
        with(goTo.first()) {
            assertEquals(listOf("ann", "Ann", 101, first.tittle), listOf(authorUsername, authorFirstName, authorUserID, originalObservationTitle))
            // The password reaches the peer encrypted under the shared key, and decrypts to the
            // one signed in with.
            assertEquals("Ann-pass-1", CryptLib().decryptCipherTextWithRandomIV(authorPassword, BleMessage.GoToRecordingView.PASSWORD_KEY))
        }
    }
}
