/*
 * Runs the login use cases end to end on a landscape Robolectric device. Every test calls
 * SignInRig.start, which clears the app database, marks the device as shared with its first run
 * done, and launches the app. The rig then signs users in and out by tapping the record button,
 * the login screen and the select-user dialog. Results are checked in the stored users, in the
 * replacement service's records, and in the banner and record-button label.
 */
package com.draronor.discoverykit.usecases.login

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.platform.app.InstrumentationRegistry
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The sign-in jobs from the program's start, through the app's screens, against the service replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class SignInJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Built on first use, after the rule exists; its constructor starts the replacements, which
     * tearDown stops after each test, even a failing one.
     */
    private val rig by lazy { SignInRig(compose) }

    @After fun tearDown() = rig.stop()

    @Test
    fun passwordLoginInTwoStepsSignsTheUserInUntilTheBannerSignsOut() {
        rig.start()
        rig.tapSignIn()
        // Username, Next, password, then a wait of up to 20 s until the button reads
        // start-recording and the banner ends with the username.
        rig.signIn("ann", "Ann-pass-1")

        val stored = runBlocking { IrisUserDataManager(rig.context).userBy("ann") }!!
        // Checking the three fields as one list reports every mismatch in a single failure; a
        // password login stores MOBILE mode.
        assertEquals(listOf(101, "Ann-pass-1", IrisUser.Mode.MOBILE), listOf(stored.userId, stored.password, stored.mode))
        // a shared device asks again after 20 minutes
        assertTrue(rig.reauthentication()!!.isActive)

        // Taps the banner's logout, accepts the confirmation, and waits for the sign-in label and
        // a hidden banner.
        rig.signOut()
        assertNull(rig.banner)
        assertNull(rig.reauthentication())
    }

    @Test
    fun selectUserListsSearchesPicksAddsAndSwipesOutTheStoredUsers() {
        rig.start()
        rig.tapSignIn()
        rig.signIn("ann", "Ann-pass-1")
        // The signed-out user stays stored, so the next tap opens the select-user dialog instead
        // of the login screen.
        rig.signOut()

        // a stored user: the dialog asks who signs in; add opens the login
        rig.tapSignIn()
        rig.listed("ann")
        rig.view<View>(R.id.dialog_select_user_add).performClick()
        rig.signIn("eve", "Eve-pass-1")
        rig.signOut()

        rig.tapSignIn()
        rig.listed("ann", "eve")
        val search = rig.view<SearchView>(R.id.dialog_select_user_search)
        // The query is part of neither username, yet the test expects it to keep only the second
        // user's row.
        search.setQuery("EVANS", false)
        rig.listed("eve")
        search.setQuery("", false)
        rig.listed("ann", "eve")
        // picking a user asks for the password only
        rig.pick("ann")
        rig.enterPassword("Ann-pass-1")
        rig.signedIn("ann")
        rig.signOut()

        rig.tapSignIn()
        rig.listed("ann", "eve")
        rig.swipeOut("eve")
        rig.listed("ann")
        rig.swipeOut("ann")
        rig.listed()
        assertEquals(0, runBlocking { IrisUserDataManager(rig.context).usersCount() })
    }

    @Test
    fun authenticateLinkSignsTheUserIn() {
        rig.start()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("discoverykit://authenticate/ann/Ann-pass-1"))
        // the manifest's filter takes the link to the recording screen, which is on top (single top)
        assertEquals(RecordingActivity::class.java.name, rig.context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // Delivered to the running activity, as single top does, rather than starting a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rig.activity, link)
        rig.signedIn("ann")
    }

    @Test
    fun ssoLoginOfAnUnlinkedAccountIsLinkedByTheNextPasswordLogin() {
        rig.start()
        rig.tapSignIn()
        rig.signInAtProvider(1, "ann@microsoft.example")
        // The identity has no linked account, so the login screen stays open with this message and
        // takes the password login next.
        rig.waitFor(rig.string(R.string.login_dialog_sso_unlinked))
        rig.signIn("ann", "Ann-pass-1")
        // The link is checked in the replacement service's records rather than on the device.
        val ann = rig.replacements.service.users.first { it.username == "ann" }
        assertEquals(mapOf("microsoft" to "ann@microsoft.example"), ann.ssoLinks.toMap())
        rig.signOut()

        rig.tapSignIn()
        rig.listed("ann")
        rig.view<View>(R.id.dialog_select_user_add).performClick()
        // Now that the identity is linked, it signs the user in with no password step.
        rig.signInAtProvider(1, "ann@microsoft.example")
        rig.signedIn("ann")
        assertEquals(IrisUser.Mode.SSO, rig.activity.presenter.userSelected!!.mode)
    }
}
