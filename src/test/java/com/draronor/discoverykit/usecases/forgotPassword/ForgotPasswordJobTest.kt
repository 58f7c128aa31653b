/*
 * Checks forgot password, opened from the login screen's password step, through SignInRig. send()
 * fills the reset screen's email field and taps the call to action. Three sends follow in order:
 * "ann" gets the valid-email message, an unknown address shows the service's not-found error and
 * keeps the typed address, and a mixed-case known address succeeds and reaches the service
 * lowercased.
 */
package com.draronor.discoverykit.usecases.forgotPassword

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.login.SignInRig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Forgot password, from the login screen's password step: the request reaches the service; its answer shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class ForgotPasswordJobTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * lazy builds the rig at its first use, in the test body, after the compose rule is in place.
     */
    private val rig by lazy { SignInRig(compose) }

    @After fun tearDown() = rig.stop()

    /** The email field (the login screen's password field stays beneath). */
    private val email = hasSetTextAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Password)

    private fun send(address: String) {
        compose.onNode(email).performTextReplacement(address)
        compose.onNodeWithText(rig.string(R.string.forgot_password_cta)).performClick()
    }

    @Test
    fun resetRequestReachesTheServiceAndItsAnswerShows() {
        rig.start()
        rig.tapSignIn()
        rig.enterUsername("ann")
        rig.waitFor(rig.string(R.string.login_forgot_password)).performClick()

        // A plain name, not an address, gets the valid-email message.
        send("ann")
        rig.waitFor(rig.string(R.string.forgot_password_valid_email))
        compose.onNodeWithText("Ok").performClick()

        // an address the service doesn't know: no success; the service's answer shows and the address stays to be corrected
        send("nobody@school.example")
        // Only the fixed text before the %s placeholder is matched, as a substring.
        rig.waitFor(rig.string(R.string.iris_error_not_found).substringBefore("%s"), substring = true)
        assertFalse(rig.shows(rig.string(R.string.forgot_password_success)))
        assertTrue(compose.onAllNodes(email and hasText("nobody@school.example")).fetchSemanticsNodes().isNotEmpty())
        compose.onNodeWithText("Ok").performClick()

        send("Ann@school.example")
        rig.waitFor(rig.string(R.string.forgot_password_success))
        assertEquals(listOf("ann@school.example"), rig.replacements.service.resetRequests)
    }
}
