package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkManager
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.UploadRig
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** An upload's options (UploadDetailOptionsFragment), opened from its detail screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class UploadOptionsTest {
    /**
     * Needed for the compose login screen opened by the edit password option.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Each test instance gets its own rig, which starts the service and S3 replacements when it is
     * constructed.
     */
    private val rig = UploadRig()
    /**
     * A getter, so every access asks the singleton again.
     */
    private val mobile get() = MobileNetworkManager.getInstance()

    @Before
    fun start() {
        rig.launch()
        // Must follow launch, so that every video recorded afterwards is held with an error
        // status.
        rig.holdUploads()
    }

    @After
    fun stop() = rig.stop()

    private fun string(id: Int) = rig.activity.getString(id)

    /**
     * By default the video has 90,000 bytes, each byte its index divided by three (index 7 gives
     * 2), recorded as "ann"; the function returns once the held error status shows.
     */
    private fun heldVideo(bytes: ByteArray = ByteArray(90_000) { (it / 3).toByte() }): IrisVideo = rig.record(rig.login("ann"), bytes).also { video ->
        rig.waitUntil("the held upload") { video.uploadStatus == UploadStatus.error }
    }

    private fun openOptions(video: IrisVideo): RecyclerView {
        rig.openDetail(video)
        rig.activity.findViewById<View>(R.id.uploadDetailOptions)!!.performClick()
        // The recycler may not exist yet, so the check is null-safe and waits until it is shown.
        rig.waitUntil("the options") { rig.activity.findViewById<RecyclerView>(R.id.upload_options_detail_recycler)?.isShown == true }
        return rig.activity.findViewById(R.id.upload_options_detail_recycler)!!
    }

    /**
     * Read from the adapter's dataset, so the list includes rows that are not laid out.
     */
    private fun titles(list: RecyclerView) = (list.adapter as UploadDetailOptionsAdapter).dataset.map { it.tittle }

    /**
     * A title missing from the list gives position -1, so no view holder ever appears and the wait
     * times out after 20 seconds.
     */
    private fun tap(list: RecyclerView, title: String) {
        val position = titles(list).indexOf(title)
        // RecyclerView only binds rows near the visible area, so the test scrolls first and then
        // waits for the holder.
        list.scrollToPosition(position)
        rig.waitUntil("the option $title") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        rig.idle()
    }

    /**
     * Matches any fragment in the activity's manager whose simple class name is equal and which is
     * visible.
     */
    private fun shows(fragment: String) =
        rig.activity.supportFragmentManager.fragments.any { it.javaClass.simpleName == fragment && it.isVisible }

    @Test
    fun optionsFollowTheVideoStateDiagnoseRetryAndDelete() {
        // an uploaded video of a user without platform access: delete only
        mobile.isMobileNetworkEnabled = true
        val others = rig.record(rig.login("gus"))
        rig.waitUntil("the upload") { others.isUploaded() }
        val otherOptions = openOptions(others)
        // The options load after the screen opens, so the test waits for them; the delete option
        // uses the upload_view_btn_cancel title.
        rig.waitUntil("the completed options") { titles(otherOptions) == listOf(string(R.string.upload_view_btn_cancel)) }
        // Clears the navigation stack so that the next openOptions starts from the recording
        // screen, then turns mobile data off so the next video is held.
        rig.activity.navFragments.removeAll()
        rig.idle()
        mobile.isMobileNetworkEnabled = false

        val video = heldVideo()
        var list = openOptions(video)
        // A held video offers seven options, in this order.
        assertEquals(listOf(R.string.upload_view_btn_cancel, R.string.upload_view_btn_retry, R.string.upload_option_save_gallery,
            R.string.upload_option_disagnose, R.string.upload_option_new_reflection, R.string.upload_option_edit_password,
            R.string.upload_option_edit_user).map(::string), titles(list))

        tap(list, string(R.string.upload_option_disagnose))
        rig.waitUntil("the system check") { shows("SystemCheckFragment") }
        // Going back from the system check leaves the options screen on top again.
        rig.activity.navFragments.goBack()
        rig.waitUntil("the options again") { shows("UploadDetailOptionsFragment") }

        // retry clears the error, the queue takes the video again and the screen closes
        mobile.isMobileNetworkEnabled = true
        tap(list, string(R.string.upload_view_btn_retry))
        // Mobile data is turned on first; otherwise the retried upload would be held again.
        rig.waitUntil("the upload") { video.isUploaded() && shows("UploadDetailFragment") && !shows("UploadDetailOptionsFragment") }

        // an uploaded video of a user with platform access: delete and review only; delete asks a confirmation
        list = openOptionsFromDetail()
        rig.waitUntil("the completed options") { titles(list) == listOf(string(R.string.upload_view_btn_cancel), string(R.string.customize_button_review)) }
        tap(list, string(R.string.upload_view_btn_cancel))
        val confirm = rig.dialog("the confirmation")
        assertTrue(rig.texts(confirm).contains(string(R.string.uploads_delete_title_warning)))
        confirm.findViewById<View>(R.id.dialog_choose_accept)!!.performClick()
        // Deleting removes the video from the queue and returns to the dashboard.
        rig.waitUntil("the deletion") { video !in IrisQueue.getInstance().allVideos && shows("DashboardFragment") && !shows("UploadDetailFragment") }
        // The service's reflection is left untrashed by the delete.
        assertFalse(rig.replacements.service.reflections.getValue(video.reflection!!.reflectionId!!).trashed)
    }

    /**
     * Unlike openOptions, this assumes the detail screen is already showing and waits for the
     * options fragment itself.
     */
    private fun openOptionsFromDetail(): RecyclerView {
        rig.activity.findViewById<View>(R.id.uploadDetailOptions)!!.performClick()
        rig.waitUntil("the options") { shows("UploadDetailOptionsFragment") }
        return rig.activity.findViewById(R.id.upload_options_detail_recycler)!!
    }

    @Test
    fun codePromptsEditPasswordNewReflectionAndTheGalleryExport() {
        // Each byte is index*13 + index/9; for example, index 20 gives 260 + 2 = 262, which
        // becomes the byte 6.
        val bytes = ByteArray(150_000) { (it * 13 + it / 9).toByte() }
        val video = heldVideo(bytes)
        val list = openOptions(video)

        // save to gallery and edit user ask for the administrator's one-time code (GauthGenerator's secret is a
        // placeholder that is not Base32, so no code can be checked against it here: each prompt is cancelled)
        tap(list, string(R.string.upload_option_save_gallery))
        rig.dialog("the code").findViewById<View>(R.id.dialog_otp_cancel)!!.performClick()
        rig.idle()
        // After the cancel, no dialog is still showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        tap(list, string(R.string.upload_option_edit_user))
        val code = rig.dialog("the code")
        assertTrue(rig.texts(code).contains(string(R.string.otp_input_description)))
        code.findViewById<View>(R.id.dialog_otp_cancel)!!.performClick()
        rig.idle()

        // edit password: the login screen of the video's user; its sign-in replaces the video's user and queues it again
        video.reflection!!.user!!.password = "Ann-old-pass"
        tap(list, string(R.string.upload_option_edit_password))
        rig.waitUntil("the login screen") { shows("LoginFragment") }
        compose.onNodeWithText(string(R.string.login_password)).performTextInput("Ann-pass-1")
        compose.onNodeWithText(string(R.string.login_dialog_login_button)).performClick()
        rig.waitUntil("the uploads list") { shows("DashboardFragment") && !shows("LoginFragment") && !shows("UploadDetailFragment") }
        assertEquals("Ann-pass-1", video.reflection!!.user!!.password)

        // new recording: the video leaves its reflection and uploads to another that the service creates
        val old = video.reflection!!.reflectionId!!
        // The sign-in queued the video again, but mobile data is still off, so it returns to the
        // held state.
        rig.waitUntil("the held upload") { video.uploadStatus == UploadStatus.error }
        mobile.isMobileNetworkEnabled = true
        // The options screen closed after sign-in, so a fresh one is opened.
        tap(openOptions(video), string(R.string.upload_option_new_reflection))
        rig.waitUntil("the upload") { video.isUploaded() && !shows("UploadDetailOptionsFragment") }
        assertNotEquals(old, video.reflection!!.reflectionId)
        assertTrue(video.reflection!!.chronosMetadata!!.uploadedToNewReflection)
        // The new reflection on the service holds only this video.
        assertEquals(1, rig.replacements.service.reflections.getValue(video.reflection!!.reflectionId!!).videos.size)

        // the gallery export behind the code: the encrypted copy decrypted into the media store, with its progress
        val store = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        val progress = mutableListOf<Int>()
        var done = false
        // Progress values are collected, errors are rethrown, and completion sets `done`.
        IrisVideoDataManager(rig.activity).saveVideoToGallery(video).subscribe({ progress += it }, { throw it }, { done = true })
        rig.waitUntil("the export") { done }
        rig.idle()
        // Exactly one row must exist; `single` throws otherwise.
        val (uri, row) = store.rows.entries.single()
        // The exported file must equal the recorded bytes, which shows the encrypted copy was
        // decrypted.
        assertArrayEquals(bytes, store.file(uri).readBytes())
        // The export cleared IS_PENDING through an update on the inserted row.
        assertEquals(0, row.getAsInteger(MediaStore.Video.Media.IS_PENDING))
        assertTrue(row.getAsString(MediaStore.Video.Media.DISPLAY_NAME).startsWith("${video.id}_"))
        // The progress values must not decrease; the message shows them on failure.
        assertTrue(progress.toString(), progress.isNotEmpty() && progress == progress.sorted())
    }

    @Test
    fun theGalleryExportRepeatsAndLeavesAnUploadedVideoUploaded() {
        mobile.isMobileNetworkEnabled = true
        val video = rig.record(rig.login("gus"))
        // Waits for both the uploaded flag and the completed status before exporting.
        rig.waitUntil("the upload") { video.isUploaded() && video.uploadStatus == UploadStatus.completed }
        // each export decrypts a copy and gives the video back its status, so a second one runs and the queue leaves it
        val store = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        // Each round has its own `done` flag, so the second round waits for its own completion.
        repeat(2) {
            var done = false
            IrisVideoDataManager(rig.activity).saveVideoToGallery(video).subscribe({}, { throw it }, { done = true })
            rig.waitUntil("the export") { done }
        }
        // Each export inserts its own row, so two rows exist.
        assertEquals(2, store.rows.size)
        assertEquals(UploadStatus.completed, video.uploadStatus)
    }

    /** The device's media store for the gallery export: its rows, each with a file. */
    class MediaStoreStandIn : ContentProvider() {
        /**
         * Keyed by the URI that insert returns; each value is a copy of the inserted values.
         */
        val rows = mutableMapOf<Uri, ContentValues>()
        /**
         * Named by the URI's last segment; for example, a row URI ending in 2 maps to media-2 in
         * the cache directory.
         */
        fun file(uri: Uri) = File(context!!.cacheDir, "media-${uri.lastPathSegment}")
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            Uri.withAppendedPath(uri, "${rows.size + 1}").also { rows[it] = ContentValues(values) }
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
            // `getValue` throws for a URI that was never inserted; otherwise the new values are
            // merged into the row, and one row is reported as updated.
            rows.getValue(uri).putAll(values)
            return 1
        }
        /**
         * Opens the row's cache file in the mode that the caller's mode string names.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }
}
