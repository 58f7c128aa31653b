package com.draronor.discoverykit.utils

import android.app.NotificationManager
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkManager
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.Base64
import org.cryptonode.jncryptor.AES256JNCryptorInputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The upload queue's jobs through the app: a recorded video to S3 and the service, mobile data, retries. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class UploadQueueTest {
    private val rig = UploadRig()

    @Before
    fun start() {
        rig.launch()
    }

    @After
    fun stop() = rig.stop()

    @Test
    fun recordedVideoUploadsToS3AndTheHashCheckDeletesTheLocalCopy() {
        // held (mobile data refused) until the test watches its progress, then restarted as the upload screens do
        rig.holdUploads()
        val mobile = MobileNetworkManager.getInstance()
        val user = rig.login("ann")
        val bytes = ByteArray(300_000) { (it * 7 + it / 1000).toByte() }
        val bar = rig.activity.currentProgressBar.progressView
        val count = rig.activity.findViewById<TextView>(R.id.recording_number_uploads_text)!!
        val notifications = shadowOf(rig.activity.getSystemService(NotificationManager::class.java))
        // what the recording screen shows at each progress event of the upload
        val seen = mutableListOf<String>()
        val video = rig.record(user, bytes)
        val file = File(video.localPath!!)
        rig.waitUntil("the held upload") { video.uploadStatus == UploadStatus.error }
        video.videoUploadObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
            seen += "${(it.progress * 100).toInt()} ${bar.progress} ${count.text} ${notifications.getNotification(1)?.number}"
        }
        mobile.isMobileNetworkEnabled = true
        IrisQueue.getInstance().restart(video)
        rig.waitUntil("the upload") { video.uploadStatus == UploadStatus.completed }
        assertTrue(seen.toString(), seen.isNotEmpty() && seen.all { it.split(" ").let { s -> s[0] == s[1] && s[2] == "1" && s[3] == "1" } })
        assertEquals("100 100 1 1", seen.last())

        // the stored object decrypts, with the key the app sent, to the recorded file; the service matched its hash
        val reflection = rig.replacements.service.reflections.getValue(video.reflection!!.reflectionId!!)
        val sent = reflection.videos.getValue(1)
        val stored = rig.replacements.s3.objectsUnder(rig.replacements.service.bucket, sent.prefix).values.single()
        val key = String(Base64.getDecoder().decode(sent.encryptionKey))
        assertArrayEquals(bytes, AES256JNCryptorInputStream(stored.inputStream(), key.toCharArray()).readBytes())
        assertEquals("ready", sent.prepState)
        assertEquals(reflection.title, video.reflection!!.tittle)
        assertTrue(video.isUploaded())
        rig.waitUntil("the count to clear") { count.visibility == View.GONE }
        assertNull(notifications.getNotification(1))

        // the minute's hash check (the queue's timer runs it once a minute): the service has the file, the copy goes
        assertTrue(file.exists())
        IrisQueue.getInstance().checkHermesStatus()
        rig.waitUntil("the local copy to go") { !file.exists() }
        assertNull(video.encryptionKey)
        assertTrue(video in IrisQueue.getInstance().allVideos)
    }

    @Test
    fun mobileDataIsAskedForOnceThenTheSettingDecides() {
        val mobile = MobileNetworkManager.getInstance()
        mobile.isMobileNetworkEnabled = false
        mobile.mobileNetworkPermissionAsked = false
        val user = rig.login("ann")
        // Robolectric's device is on mobile data: the first upload asks, and waits for the answer
        val first = rig.record(user)
        val ask = rig.dialog("the mobile data question")
        assertTrue(rig.texts(ask).contains(rig.activity.getString(R.string.mobile_network_first_time_text)))
        assertFalse(first.isUploaded())
        assertTrue(rig.replacements.s3.objects.isEmpty())
        ask.findViewById<View>(R.id.dialog_choose_accept)!!.performClick()
        rig.waitUntil("the upload") { first.isUploaded() }
        assertTrue(mobile.isMobileNetworkEnabled)

        // the mobile network setting shows the answer and turns it off again
        rig.activity.findViewById<View>(R.id.btn_camera_settings)!!.performClick()
        rig.idle()
        rig.menu(rig.activity.getString(R.string.camera_settings_menu_mobile_network))
        val on = rig.activity.findViewById<View>(R.id.mobile_network_radio_group_on) as Checkable
        assertTrue(on.isChecked)
        rig.activity.findViewById<View>(R.id.mobile_network_radio_group_off)!!.performClick()
        rig.waitUntil("the setting") { !mobile.isMobileNetworkEnabled }

        // asked once: the next upload over mobile data is refused without asking
        val dialogs = ShadowDialog.getShownDialogs().size
        val second = rig.record(user)
        rig.waitUntil("the refusal") { second.error?.message == rig.activity.getString(R.string.mobile_network_error) }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertEquals(1, rig.replacements.s3.objects.size)
    }

    @Test
    fun aRefusedUploadIsTriedTwiceUntilRestarted() {
        MobileNetworkManager.getInstance().isMobileNetworkEnabled = true
        // a temporary sign-in may not create reflections
        val video = rig.record(rig.login("ben"))
        rig.waitUntil("the first attempt") { video.uploadStatus == UploadStatus.error }
        assertEquals(rig.activity.getString(R.string.iris_error_temporary_authorizations), video.error!!.message)
        var attempts = 0
        video.statusObservable.subscribe { if (it == UploadStatus.authenticating) attempts++ }
        // the minute's retries (the queue's timer runs them): a second attempt, then none
        IrisQueue.getInstance().retryIfNoUploading()
        rig.waitUntil("the second attempt") { attempts == 1 && video.uploadStatus == UploadStatus.error }
        assertFalse(video.canUpload)
        IrisQueue.getInstance().retryIfNoUploading()
        Thread.sleep(500)
        rig.idle()
        assertEquals(1, attempts)
        // a restart (the retry of the upload screens) gives it its two attempts again
        IrisQueue.getInstance().restart(video)
        rig.waitUntil("the next attempt") { attempts == 2 && video.uploadStatus == UploadStatus.error }
        assertTrue(video.canUpload)
        assertTrue(rig.replacements.service.reflections.values.none { it.owner.username == "ben" })
    }

    @Test
    fun anInvalidLoginAsksForThePasswordAndTheUploadGoesOn() {
        rig.holdUploads()
        val mobile = MobileNetworkManager.getInstance()
        val video = rig.record(rig.login("ann"))
        rig.waitUntil("the held upload") { video.uploadStatus == UploadStatus.error }
        // the device keeps an old password and, as after a restart, no session key
        video.reflection!!.user!!.password = "Ann-old-pass"
        video.reflection!!.user!!.authorizationKey = null
        mobile.isMobileNetworkEnabled = true
        IrisQueue.getInstance().restart(video)
        val ask = rig.dialog("the password question")
        assertTrue(rig.texts(ask).contains(rig.activity.getString(R.string.iris_error_invalid_login_enter_password)))
        assertEquals("ann", ask.findViewById<TextView>(R.id.dialog_login_username)!!.text.toString())
        rig.answer(ask, R.id.dialog_login_password, "Ann-pass-1", R.id.dialog_login_accept)
        rig.waitUntil("the upload") { video.isUploaded() }
        assertEquals("Ann-pass-1", video.reflection!!.user!!.password)
    }
}
