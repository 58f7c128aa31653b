/*
 * Walks the login screen through the cases that keep a user signed out, using SignInRig and a
 * replaced service. The first test goes through an empty name, a wrong password, a temporary
 * account, an SSO-only organisation and an offline attempt in order, with back() between cases.
 * The last two tests check that a provider redirect without this sign-in's state is refused, first
 * through the full sign-in and then in the custom tab on its own.
 */
package com.draronor.discoverykit.usecases.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.draronor.android_sdk.data.sso.CustomTabOAuthActivity
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What the login screen checks and says when a sign-in can't go on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class SignInErrorsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * lazy builds the rig at its first use, after the compose rule is in place.
     */
    private val rig by lazy { SignInRig(compose) }

    @After fun tearDown() = rig.stop()

    /**
     * Signed out means the record button still reads the login button's text.
     */
    private fun stillSignedOut() = assertEquals(rig.string(R.string.login_dialog_login_button), rig.recordButton)

    @Test
    fun emptyNameWrongPasswordTemporaryAccountSsoRequiredAndNoServiceKeepTheUserOut() {
        rig.start()
        rig.tapSignIn()
        // Next with no username entered.
        rig.waitFor(rig.string(R.string.login_next)).performClick()
        rig.waitFor(rig.string(R.string.login_no_username))

        rig.enterUsername("ann")
        rig.enterPassword("Ann-pass-2")
        // A wrong password shows the attempts left, 4 here, and the service's count for ann must
        // agree.
        rig.waitFor(rig.string(R.string.iris_error_invalid_login) + " " + rig.string(R.string.login_num_attemps).format(4))
        assertEquals(4, rig.replacements.service.users.first { it.username == "ann" }.remainingAttempts)

        rig.back()
        rig.enterUsername("ben")
        rig.enterPassword("Ben-pass-1")
        // This account only has temporary authorizations.
        rig.waitFor(rig.string(R.string.iris_error_temporary_authorizations))
        stillSignedOut()

        // an organisation that requires SSO: its providers only
        rig.back()
        rig.enterUsername("cara")
        rig.enterPassword("Cara-pass-1")
        rig.waitFor(rig.string(R.string.iris_error_sso_login))
        // Exactly two provider buttons, matched by their shared content description.
        rig.idleUntil("google and microsoft only") { compose.onAllNodesWithContentDescription("content description").fetchSemanticsNodes().size == 2 }
        stillSignedOut()

        rig.back()
        // Signs ann in and out first, so the device lists ann in the offline case below.
        rig.signIn("ann", "Ann-pass-1")
        rig.signOut()
        // offline, with the service out of reach: the login screen asks the service, the stored password doesn't do
        rig.online(false)
        rig.replacements.service.stop()
        rig.tapSignIn()
        rig.listed("ann", "ben")
        rig.pick("ann")
        rig.enterPassword("Ann-pass-1")
        rig.waitFor("Connection Error", substring = true)
        stillSignedOut()
        // No user is left selected after the failure.
        assertNull(rig.activity.presenter.userSelected)
    }

    @Test
    fun aProviderRedirectThatDoesNotAnswerThisSignInIsRefused() {
        rig.start()
        rig.tapSignIn()
        // the code comes back without this request's state (as an earlier sign-in's redirect would): not taken
        val result = rig.signInAtProvider(1, "ann@microsoft.example") {
            it.buildUpon().clearQuery().appendQueryParameter("code", it.getQueryParameter("code")).build()
        }
        assertEquals(Activity.RESULT_CANCELED, result)
        stillSignedOut()
    }

    @Test
    fun theCustomTabRefusesARedirectOfAnEarlierSignIn() {
        val redirect = "com.draronor.discoverykit:/oauth2redirect"
        // Starts the tab with state "second".
        val tab = Robolectric.buildActivity(CustomTabOAuthActivity::class.java, Intent(rig.context, CustomTabOAuthActivity::class.java)
            .putExtra("authorizationUrl", Uri.parse("https://idp.example/authorize")).putExtra("redirectUrl", redirect)
            .putExtra("state", "second")).setup()
        // The redirect brings state "first", which differs from the tab's own, so the tab ends
        // with RESULT_CANCELED.
        tab.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$redirect?code=ann&state=first")))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tab.get()).resultCode)
    }
}
