/*
 * Checks the upload detail screen through UploadRig: each test gets a launched app with uploads
 * held by @Before and stopped by @After. Most tests record a video, wait for its held upload to
 * reach error status, then open its detail and drive retry, review or lesson code. Live progress
 * is checked by subscribing to the video's upload observable on the main thread and comparing
 * every event with the bar and text shown at that moment. The failure cases each set up one cause
 * (maintenance, refused login, ended SSO session, missing lesson code) and require the retry path
 * to carry the upload to completion. The manual upload case ends by decrypting the stored object
 * with the key sent to the service.
 */
package com.draronor.discoverykit.usecases.dashboard

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.draronor.android_sdk.data.sso.SsoProvider
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.customviews.HorizontalProgressView
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkManager
import com.draronor.discoverykit.utils.IrisFriendlyError
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.UploadRig
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.cryptonode.jncryptor.AES256JNCryptorInputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** An upload's detail screen (UploadDetailFragment), opened from its row in the uploads list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class UploadDetailTest {
    /**
     * An empty rule launches no activity of its own; it reaches the Compose content of the rig's
     * activity, such as the login screen in the refused-login test.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * JUnit 4 builds a new test instance for every test method, so each test gets its own rig.
     */
    private val rig = UploadRig()

    @Before
    fun start() {
        rig.launch()
        rig.holdUploads()
    }

    @After
    fun stop() = rig.stop()

    /**
     * Looked up again on every call, so the current view is read; the !! fails if the id is not on
     * screen.
     */
    private fun text(id: Int) = rig.activity.findViewById<TextView>(id)!!

    @Test
    fun detailShowsTheRowsLiveProgressAndReview() {
        val video = rig.record(rig.login("ann"))
        // Uploads are held, so the recorded video ends in error rather than uploaded; the detail
        // is opened only after that.
        rig.waitUntil("the held upload") { video.uploadStatus == UploadStatus.error }
        rig.openDetail(video)
        val context = rig.activity
        // Maps each shown row label to its value; it is re-read after the upload because the rows
        // change.
        var rows = rig.detailRows()
        assertEquals(video.reflection!!.tittle, rows[context.getString(R.string.upload_detail_title)])
        assertEquals("ann", rows[context.getString(R.string.create_user_username_hint)])
        assertEquals(video.reflection!!.reflectionId.toString(), rows[context.getString(R.string.upload_detail_reflectionid)])
        assertEquals(video.reflection!!.pairingUuid, rows[context.getString(R.string.upload_detail_pairing_id)])
        // The size row is present before the upload and must be gone afterwards.
        assertEquals(video.fileSizeText(), rows[context.getString(R.string.upload_detail_size)])

        // retry, and the screen follows the upload
        val bar = rig.activity.findViewById<HorizontalProgressView>(R.id.uploadDetailProgressBar)!!
        val seen = mutableListOf<String>()
        // Each event records two booleans: whether the bar equals progress times 100 truncated
        // (0.456 gives 45), and whether the text reads sent/total in short file size format.
        video.videoUploadObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
            val expected = "${Formatter.formatShortFileSize(context, it.bytesSent)}/${Formatter.formatShortFileSize(context, it.bytesTotal)}"
            seen += "${(it.progress * 100).toInt() == bar.progress} ${text(R.id.uploadDetailProgress).text == expected}"
        }
        // Mobile network use is allowed before the click, so the retried upload can go ahead.
        MobileNetworkManager.getInstance().isMobileNetworkEnabled = true
        text(R.id.uploadDetailRetry).performClick()
        // Waits for both the completed upload and the retry button hidden.
        rig.waitUntil("the upload") { video.isUploaded() && text(R.id.uploadDetailRetry).visibility == View.GONE }
        // seen is the failure message, so every pair is shown; isNotEmpty stops an empty list from
        // passing all().
        assertTrue(seen.toString(), seen.isNotEmpty() && seen.all { it == "true true" })
        assertEquals(100, bar.progress)
        rows = rig.detailRows()
        assertEquals(video.getUploadedDateString(), rows[context.getString(R.string.upload_detail_date_uploaded)])
        // Once uploaded, the date row appears and the size row is dropped.
        assertFalse(rows.containsKey(context.getString(R.string.upload_detail_size)))

        // review: the platform app's store page, or the app itself once installed
        val application = shadowOf(RuntimeEnvironment.getApplication())
        text(R.id.uploadDetailReview).performClick()
        // With the platform app not installed, the click opens its store page.
        assertEquals("http://play.google.com/store/apps/details?id=com.draronor.platform", application.nextStartedActivity.dataString)
        // Installs the package and gives it a MAIN/LAUNCHER activity, so the package manager
        // reports a launchable app for it.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.draronor.platform" })
        val platform = ComponentName("com.draronor.platform", "com.draronor.platform.Main")
        shadowOf(context.packageManager).addActivityIfNotPresent(platform)
        shadowOf(context.packageManager).addIntentFilterForActivity(platform, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        text(R.id.uploadDetailReview).performClick()
        // Now the click opens the app's link for this video's reflection id.
        assertEquals("irisconnectplatform://reflection/${video.reflection!!.reflectionId}", application.nextStartedActivity.dataString)
    }

    @Test
    fun retryOfAnUploadStoppedByMaintenanceStartsItAgain() {
        val video = rig.record(rig.login("ann"))
        rig.waitUntil("the held upload") { video.uploadStatus == UploadStatus.error }
        // The held error is replaced by a maintenance error before the detail opens, so the screen
        // is built for that cause.
        video.error = IrisFriendlyError(IrisErrorMessage.MAINTENANCE, loginError = null)
        rig.openDetail(video)
        assertEquals(View.VISIBLE, text(R.id.uploadDetailRetry).visibility)
        MobileNetworkManager.getInstance().isMobileNetworkEnabled = true
        text(R.id.uploadDetailRetry).performClick()
        rig.waitUntil("the upload") { video.isUploaded() }
    }

    @Test
    fun retryOfARefusedLoginSignsTheUserInAgain() {
        val video = rig.record(rig.login("ann"))
        rig.waitUntil("the held upload") { video.uploadStatus == UploadStatus.error }
        // the device keeps an old password and no session key; the password asked for is not given
        video.reflection!!.user!!.password = "Ann-old-pass"
        // With no session key, the restarted upload must sign in with the stored password.
        video.reflection!!.user!!.authorizationKey = null
        MobileNetworkManager.getInstance().isMobileNetworkEnabled = true
        // Restarted through the queue, not the detail screen, so the password question comes from
        // the upload itself.
        IrisQueue.getInstance().restart(video)
        // Cancelling the question leaves the old password refused, which the next wait expects as
        // INVALID_LOGIN.
        rig.dialog("the password question").findViewById<View>(R.id.dialog_login_cancel)!!.performClick()
        rig.waitUntil("the refusal") { (video.error as? IrisFriendlyError)?.errorMessage == IrisErrorMessage.INVALID_LOGIN }

        rig.openDetail(video)
        assertEquals(View.VISIBLE, text(R.id.uploadDetailRetry).visibility)
        text(R.id.uploadDetailRetry).performClick()
        // Matched by simple class name and visibility.
        rig.waitUntil("the login screen") { rig.activity.supportFragmentManager.fragments.any { it.javaClass.simpleName == "LoginFragment" && it.isVisible } }
        // The correct password, unlike the stale one stored above.
        compose.onNodeWithText(rig.activity.getString(R.string.login_password)).performTextInput("Ann-pass-1")
        compose.onNodeWithText(rig.activity.getString(R.string.login_dialog_login_button)).performClick()
        rig.waitUntil("the upload") { video.isUploaded() }
    }

    @Test
    fun retryOfAnEndedSsoSessionSignsInAtTheProviderAgain() {
        // The cast fails the test if the provider sign-in is refused.
        val eve = (runBlocking { LoginManager(rig.activity).ssoLogin("eve@microsoft.example", SsoProvider.Microsoft, false) } as Result.Ok).value
        val video = rig.record(eve)
        rig.waitUntil("the held upload") { video.uploadStatus == UploadStatus.error }
        // Ends the sessions held by the replaced service, so the restarted upload is refused with
        // INVALID_SESSION.
        rig.replacements.service.endSessions()
        MobileNetworkManager.getInstance().isMobileNetworkEnabled = true
        IrisQueue.getInstance().restart(video)
        rig.waitUntil("the refusal") { (video.error as? IrisFriendlyError)?.errorMessage == IrisErrorMessage.INVALID_SESSION }

        rig.openDetail(video)
        text(R.id.uploadDetailRetry).performClick()
        rig.signInAtProvider("eve@microsoft.example")
        rig.waitUntil("the upload") { video.isUploaded() }
    }

    @Test
    fun manualUploadIsRefusedWhenDisabledElseQueuedAndAMissingLessonCodeIsAskedFor() {
        // Enabled once for both manual uploads below.
        MobileNetworkManager.getInstance().isMobileNetworkEnabled = true
        // settings menu → Manual Upload: a user whose organisation disables desktop uploads gets no picker
        rig.manualUpload(rig.login("gus"))
        assertTrue(rig.texts(rig.dialog("the refusal")).contains(rig.activity.getString(R.string.camera_settings_manual_upload_disabled)))
        ShadowDialog.getLatestDialog().dismiss()
        // The refused upload leaves nothing queued.
        assertTrue(IrisQueue.getInstance().allVideos.isEmpty())

        // the picked file is copied and queued with a new reflection; this user's organisation requires lesson codes
        val bytes = ByteArray(120_000) { (it % 251).toByte() }
        rig.manualUpload(rig.login("fay"), bytes)
        // firstOrNull, because the queue can be empty until the copy has been queued.
        rig.waitUntil("the refusal") { IrisQueue.getInstance().allVideos.firstOrNull()?.uploadStatus == UploadStatus.error }
        // single() fails if more than one video was queued.
        val video = IrisQueue.getInstance().allVideos.single()
        assertEquals("Manual upload", video.reflection!!.tittle)
        assertTrue(video.reflection!!.chronosMetadata!!.manualUpload)
        assertEquals(IrisErrorMessage.MISSING_LESSON_CODE, (video.error as IrisFriendlyError).errorMessage)
        rig.openDetail(video)
        assertEquals(View.VISIBLE, text(R.id.uploadDetailLessonCode).visibility)
        // For a missing lesson code the screen offers the lesson-code button and hides retry.
        assertEquals(View.GONE, text(R.id.uploadDetailRetry).visibility)
        text(R.id.uploadDetailLessonCode).performClick()
        // Types the code into the dialog's code field, then presses accept.
        rig.answer(rig.dialog("the lesson code"), R.id.dialog_otp_code, "MATHS-7B", R.id.dialog_otp_accept)
        rig.waitUntil("the upload") { video.isUploaded() }
        // getValue throws if the service never received this reflection.
        val reflection = rig.replacements.service.reflections.getValue(video.reflection!!.reflectionId!!)
        assertEquals("MATHS-7B", reflection.lessonCode)
        val sent = reflection.videos.values.single()
        // Exactly one object is expected under the prefix the service recorded for the video.
        val stored = rig.replacements.s3.objectsUnder(rig.replacements.service.bucket, sent.prefix).values.single()
        // The key sent to the service is Base64 text; once decoded it is the password for the
        // JNCryptor stream, so a match proves the stored bytes were encrypted with that key.
        val key = String(Base64.getDecoder().decode(sent.encryptionKey))
        assertArrayEquals(bytes, AES256JNCryptorInputStream(stored.inputStream(), key.toCharArray()).readBytes())
    }
}
