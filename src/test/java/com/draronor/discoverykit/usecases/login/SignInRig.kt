package com.draronor.discoverykit.usecases.login

import android.app.Application
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import android.widget.ImageButton
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.draronor.android_sdk.data.sso.OAuthWebActivity
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import kotlinx.coroutines.Job
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import replacement.Replacements
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The sign-in tests' device: the replacements running, the app started as Android starts it (StartProgram), and the
 * taps of a user on its screens. Robolectric keeps the app's singletons (the database among them) from test to test,
 * so each start begins with an empty database.
 */
class SignInRig(val compose: ComposeTestRule) {
    val context: Application = ApplicationProvider.getApplicationContext()
    val replacements: Replacements.Running = Replacements.start()
    lateinit var activity: RecordingActivity

    /** Starts the app; unless [firstRun], on a device already set up as a shared one. */
    fun start(firstRun: Boolean = false): RecordingActivity {
        // a new process: no camera bound by an earlier test's screen, an empty database
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS)
        thread { AppDatabase.getInstance(context).clearAllTables() }.join()
        if (!firstRun) PersonalDeviceManager(context).run { setSharedDevice(); firstRunDone() }
        online(true)
        activity = StartProgram.launch() as RecordingActivity
        return activity
    }

    fun stop() = replacements.stop()

    /** The device on Wi-Fi, or with no network. */
    fun online(connected: Boolean) {
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java)!!)
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        connectivity.setNetworkCapabilities(context.getSystemService(ConnectivityManager::class.java)!!.activeNetwork, wifi)
        connectivity.setDefaultNetworkActive(connected)
    }

    fun string(id: Int): String = context.getString(id)

    /** Runs the main looper, its clock on by steps (animations), and lets background work go on until [condition] holds. */
    fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)!!

    val recordButton: String get() = view<TextView>(R.id.btn_start_recording).text.toString()

    /** The user banner's text, while it shows. */
    val banner: String?
        get() = view<View>(R.id.recording_banner_personal_device).takeIf { it.visibility == View.VISIBLE && it.alpha > 0f }
            ?.let { view<TextView>(R.id.recording_banner_txt).text.toString() }

    fun shows(text: String, substring: Boolean = false) = compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        idleUntil(text) { shows(text, substring) }
        return compose.onNodeWithText(text, substring)
    }

    /** The back arrow of the screen on top. */
    fun back() {
        val toolbar = activity.navFragments.currentFragment!!.requireView().findViewById<Toolbar>(R.id.toolbar)!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
    }

    /** Taps the record button, which reads "Sign in" while no one is signed in. */
    fun tapSignIn() {
        check(recordButton == string(R.string.login_dialog_login_button)) { recordButton }
        view<View>(R.id.btn_start_recording).performClick()
    }

    fun enterUsername(username: String) {
        waitFor(string(R.string.login_next))
        compose.onNode(hasSetTextAction()).performTextReplacement(username)
        compose.onNodeWithText(string(R.string.login_next)).performClick()
    }

    fun enterPassword(password: String) {
        waitFor(string(R.string.login_forgot_password))
        compose.onNode(hasSetTextAction()).performTextReplacement(password)
        compose.onNodeWithText(string(R.string.login_dialog_login_button)).performClick()
    }

    fun signedIn(username: String) {
        idleUntil("$username signed in") { recordButton == string(R.string.start_recording) && banner?.endsWith(username) == true }
    }

    /** Signs [username] in with the two steps of the login screen, which the record button opens. */
    fun signIn(username: String, password: String) {
        enterUsername(username)
        enterPassword(password)
        signedIn(username)
    }

    /** The users that the select-user dialog lists, once it shows. */
    fun listedUsers(): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.dialog_select_user_recycler) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.select_user_spinner_item_text)!!.text.toString() }
    }

    fun listed(vararg usernames: String) = idleUntil("listed ${usernames.toList()}") { listedUsers().sorted() == usernames.sorted() }

    private fun row(username: String): View = view<RecyclerView>(R.id.dialog_select_user_recycler).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.select_user_spinner_item_text)!!.text == username }
    }

    fun pick(username: String) = row(username).performClick()

    /** Swipes the listed user's row to the left, as a finger does. */
    fun swipeOut(username: String) {
        val list = view<RecyclerView>(R.id.dialog_select_user_recycler)
        val row = row(username)
        val y = (row.top + row.bottom) / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, step: Int) = MotionEvent.obtain(start, start + step * 20L, action, x, y, 0).also {
            list.dispatchTouchEvent(it)
            it.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, list.width * 0.9f, 0)
        (1..8).forEach { touch(MotionEvent.ACTION_MOVE, list.width * (0.9f - it * 0.1f), it) }
        touch(MotionEvent.ACTION_UP, list.width * 0.1f, 9)
    }

    /**
     * Taps the login screen's [index]th SSO provider (in the service's order) and signs in on its sign-in page as
     * [identity], as a user does in the page's web view: Android's part (the page's activity and its result) and the
     * web view's (loading the page, following its form) are done here; the page is the sign-in service stand-in's.
     * Returns the page's result code.
     */
    fun signInAtProvider(index: Int, identity: String, redirect: (Uri) -> Uri = { it }): Int {
        idleUntil("the providers") { compose.onAllNodesWithContentDescription("content description").fetchSemanticsNodes().size == 3 }
        compose.onAllNodesWithContentDescription("content description")[index].performClick()
        var started: Intent? = null
        idleUntil("the sign-in page") {
            started = shadowOf(activity).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == OAuthWebActivity::class.java.name }
            started != null
        }
        return signInOnPage(activity, started!!, identity, redirect)
    }

    /** The shared device's re-authentication timer (RecordingInteractorImpl's), while one is pending. */
    fun reauthentication(): Job? = activity.presenter.interactor.let { interactor ->
        interactor.javaClass.getDeclaredField("needReauthJob").apply { isAccessible = true }.get(interactor) as Job?
    }

    /** Signs out from the user banner's button, confirming its question. */
    fun signOut() {
        view<View>(R.id.recording_banner_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_choose_accept)!!.performClick()
        idleUntil("signed out") { recordButton == string(R.string.login_dialog_login_button) && banner == null }
    }

    companion object {
        /**
         * The sign-in page that the app started for its result ([request]): the page's activity, its web view's part
         * (loading the page, posting its form as [identity]) and the redirect back (as [redirect] gives it), whose result
         * goes to [activity] and is returned.
         */
        fun signInOnPage(activity: Activity, request: Intent, identity: String, redirect: (Uri) -> Uri = { it }): Int {
            val page = Robolectric.buildActivity(OAuthWebActivity::class.java, request).setup().get()
            val web = page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
            val url = URL(shadowOf(web).lastLoadedUrl)
            val form = url.readText()
            val action = URL(url, Regex("action=\"([^\"]*)\"").find(form)!!.groupValues[1])
            val answer = (action.openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = false
                requestMethod = "POST"
                doOutput = true
                outputStream.use { it.write("identity=${URLEncoder.encode(identity, "UTF-8")}".toByteArray()) }
            }
            check(answer.responseCode == 302) { "${answer.responseCode} from $action" }
            val back = redirect(Uri.parse(answer.getHeaderField("Location")))
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
                override fun getUrl() = back
                override fun isForMainFrame() = true
                override fun isRedirect() = true
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            })
            check(page.isFinishing)
            shadowOf(activity).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
            return shadowOf(page).resultCode
        }
    }
}
