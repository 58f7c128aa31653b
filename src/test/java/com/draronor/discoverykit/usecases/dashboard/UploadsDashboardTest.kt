/*
 * Checks the uploads list opened from the recording screen, through a rig launched in @Before and
 * stopped in @After. Each test calls holdUploads itself at a chosen point, so some uploads can
 * complete before others are held. One test checks a held row's title, name, status and downloaded
 * avatar, then follows its progress bar through a retry to "Uploaded". The other swipes three
 * kinds of upload left and checks what each asks: a confirmation, the owner's password, or an
 * administrator's code.
 */
package com.draronor.discoverykit.usecases.dashboard

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkManager
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.UploadRig
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The uploads list (DashboardFragment) opened from the recording screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class UploadsDashboardTest {
    private val rig = UploadRig()

    @Before
    fun start() {
        rig.launch()
    }

    @After
    fun stop() = rig.stop()

    @Test
    fun rowsShowStatusProgressAndAvatar() {
        // Held before recording, so this upload stops in error.
        rig.holdUploads()
        val mobile = MobileNetworkManager.getInstance()
        val video = rig.record(rig.login("ann"))
        rig.waitUntil("the held upload") { video.uploadStatus == UploadStatus.error }
        val list = rig.openUploads()
        val row = rig.row(list, video)
        assertEquals(video.reflection!!.tittle, row.findViewById<TextView>(R.id.upload_item_title)!!.text.toString())
        assertEquals("Ann Archer", row.findViewById<TextView>(R.id.upload_item_username)!!.text.toString())
        // The held upload shows the mobile network error status.
        assertEquals(rig.activity.getString(R.string.mobile_network_error), row.findViewById<TextView>(R.id.upload_item_status)!!.text.toString())
        // the avatar the service named at sign-in, downloaded from it
        val avatar = row.findViewById<ImageView>(R.id.upload_item_avatar)!!
        // Polled because the avatar loads after the row is shown; the drawable must become a
        // bitmap 24 pixels wide.
        rig.waitUntil("the avatar") { (avatar.drawable as? BitmapDrawable)?.bitmap?.width == 24 }

        // the row follows the upload
        val bar = row.findViewById<ProgressBar>(R.id.horizontal_progress_bar)!!
        val seen = mutableListOf<Pair<Int, Int>>()
        // Each event stores (expected, shown): progress 0.5 must pair 50 with the bar's value.
        video.videoUploadObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { seen += (it.progress * 100).toInt() to bar.progress }
        mobile.isMobileNetworkEnabled = true
        // Mobile network use is allowed first, so the retried upload can proceed.
        IrisQueue.getInstance().retryIfNoUploading()
        // Waits for both the completed upload and the row's text "Uploaded".
        rig.waitUntil("the upload") { video.isUploaded() && row.findViewById<TextView>(R.id.upload_item_status)!!.text == "Uploaded" }
        assertTrue(seen.toString(), seen.isNotEmpty() && seen.all { it.first == it.second })
        assertEquals(100, bar.progress)
    }

    @Test
    fun swipeToDeleteAsksAccordingToTheUpload() {
        val mobile = MobileNetworkManager.getInstance()
        // Enabled, and holdUploads waits until the first upload completes, so only the next two
        // are held.
        mobile.isMobileNetworkEnabled = true
        val ann = rig.login("ann")
        val uploaded = rig.record(ann)
        rig.waitUntil("the upload") { uploaded.isUploaded() }
        rig.holdUploads()
        val pending = rig.record(ann)
        val orphan = rig.recordWithoutUser()
        rig.waitUntil("the held uploads") { pending.uploadStatus == UploadStatus.error && orphan.uploadStatus == UploadStatus.error }
        val list = rig.openUploads()
        val queue = IrisQueue.getInstance()

        // uploaded: a confirmation
        rig.swipeLeft(list, uploaded)
        val confirm = rig.dialog("the confirmation")
        assertTrue(rig.texts(confirm).contains(rig.activity.getString(R.string.uploads_delete_title_warning)))
        confirm.findViewById<View>(R.id.dialog_choose_accept)!!.performClick()
        // Removed both from the queue and from the list; a negative position means no row.
        rig.waitUntil("the deletion") { uploaded !in queue.allVideos && rig.position(list, uploaded) < 0 }

        // not uploaded, of a user: that user's password, checked by the service
        rig.swipeLeft(list, pending)
        var ask = rig.dialog("the password")
        assertEquals("ann", ask.findViewById<TextView>(R.id.dialog_login_username)!!.text.toString())
        // A wrong password: the row must slide back (translationX 0) and the video stay queued.
        rig.answer(ask, R.id.dialog_login_password, "Ann-wrong-1", R.id.dialog_login_accept)
        // A fixed pause before polling for the row to return.
        Thread.sleep(300)
        rig.waitUntil("the refusal") { rig.row(list, pending).translationX == 0f }
        assertTrue(pending in queue.allVideos)
        rig.swipeLeft(list, pending)
        ask = rig.dialog("the password")
        rig.answer(ask, R.id.dialog_login_password, "Ann-pass-1", R.id.dialog_login_accept)
        rig.waitUntil("the deletion") { pending !in queue.allVideos && rig.position(list, pending) < 0 }
        // The right password trashes the reflection on the service and removes the local file.
        assertTrue(rig.replacements.service.reflections.getValue(pending.reflection!!.reflectionId!!).trashed)
        assertFalse(File(pending.localPath!!).exists())

        // of no user: the administrator's one-time code (GauthGenerator's secret is a placeholder that is not Base32, so
        // no code can be checked against it here: the prompt is asked, and cancelled)
        rig.swipeLeft(list, orphan)
        val code = rig.dialog("the code")
        assertTrue(rig.texts(code).contains(rig.activity.getString(R.string.uploads_delete_existing_desc_warning)))
        code.findViewById<View>(R.id.dialog_otp_cancel)!!.performClick()
        // Cancelling also returns the row and keeps the video.
        rig.waitUntil("the row back") { rig.row(list, orphan).translationX == 0f }
        assertTrue(orphan in queue.allVideos)
        // Deleting the uploaded video did not trash its reflection on the service.
        assertTrue(uploaded.reflection!!.reflectionId!!.let { !rig.replacements.service.reflections.getValue(it).trashed })
    }
}
