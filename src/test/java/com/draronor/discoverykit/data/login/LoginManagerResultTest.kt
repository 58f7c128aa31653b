/*
 * Tests LoginManager against an AtlasTestServer that answers with a fixed body. A successful
 * online login should become the returned IrisUser and the user saved through userDataManager.
 * Once one online login has saved the credentials, an offline login is expected to pass on a 503
 * maintenance answer or with no active network, but only with the saved password. A 500 with no
 * body makes ssoVerify fail. Every suspend call runs under runBlocking on the test thread.
 */
package com.draronor.discoverykit.data.login

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.draronor.android_sdk.data.AtlasTestServer
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.AuthStatus
import com.draronor.discoverykit.model.IrisUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A login's answer mapped onto the saved user, and the cached credentials when the service can't be had. */
@RunWith(RobolectricTestRunner::class)
class LoginManagerResultTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own LoginManager on the
     * Robolectric application context.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = LoginManager(context)

    /**
     * The test expects dk_anonymise, the disable_desktop_uploads_toggle entry and is_temporary to
     * come out as true flags on the user, with the unknown feature_control entry something_new
     * passed over.
     */
    private val login = """{"data":{"login":{
        "user":{"id":7,"username":"ana","first_name":"Ana","last_name":"Lee"},
        "authorization":{"key":"k1","is_temporary":true,"mode":"mobile"},
        "settings":{"dk_max_video_quality":"HIGH","lesson_codes":"required","dk_anonymise":true,
          "feature_control":["disable_desktop_uploads_toggle","something_new"],"platform_app_access":false,
          "teachstone_submission":"user","sso":"default"},
        "sales_area":"EU"}}}"""

    /**
     * Always logs in as "ana" in personal mode and blocks until the Result is ready, so the tests
     * can vary only the password and whether the service must answer.
     */
    private fun login2(password: String, needsOnline: Boolean): Result<IrisUser, Error> = runBlocking {
        manager.login2("ana", password, isPersonalMode = true, needsOnline = needsOnline, isTest = false, provenance = null)
    }

    @Test
    fun loginAnswerBecomesTheSavedUser() {
        // The server records the path of each request it gets, so a single online login must make
        // exactly one call.
        AtlasTestServer(body = login).use { server ->
            val user = (login2("pw", needsOnline = true) as Result.Ok).value
            assertEquals(listOf("/v1/mobile/login"), server.paths)
            assertEquals("k1", user.authorizationKey)
            assertEquals(IrisUser.Mode.MOBILE, user.mode)
            assertTrue(user.isTemporaryAuth && user.desktopUploadDisabled && user.anonymisedRequired)
            assertEquals(AuthStatus.Online, user.authStatus)
            assertEquals(VideoQuality.HIGH, user.limitVideoQuality)
            assertEquals(IrisLoginSettings.SettingAvailability.REQUIRED, user.lessonCodeRequired)

            val saved = runBlocking { manager.userDataManager.userBy("ana") }!!
            // The saved record keeps the typed password, as the offline fallback below needs.
            // platform_app_access false and teachstone_submission "user" are expected to become
            // false and true.
            assertEquals(listOf(7, "pw", IrisUser.Mode.MOBILE, false, true, "EU"),
                listOf(saved.userId, saved.password, saved.mode, saved.platformAccess, saved.isTeachstone, saved.salesArea))
        }
    }

    @Test
    fun maintenanceAndNoNetworkFallBackToTheCachedCredentials() {
        // The active network is made a Wi-Fi one so the manager sees a connection and tries the
        // service first.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        AtlasTestServer(body = login).use { server ->
            login2("pw", needsOnline = true)
            // From here on the service answers with the maintenance message and a 503.
            server.status = 503
            server.body = """{"message":"atlas-maintenance_mode"}"""
            assertEquals("ana", (login2("pw", needsOnline = false) as Result.Ok).value.username)
            // With maintenance the cached credentials decide, so a password other than the saved
            // "pw" fails.
            assertTrue(login2("other", needsOnline = false) is Result.Err)
            // ...but a login that must be online fails
            assertTrue(login2("pw", needsOnline = true) is Result.Err)

            // With no active network no request should be made at all; the path count taken first
            // must stay the same.
            shadowOf(connectivity).setDefaultNetworkActive(false)
            val requests = server.paths.size
            assertEquals("ana", (login2("pw", needsOnline = false) as Result.Ok).value.username)
            assertEquals(requests, server.paths.size)
        }
    }

    @Test
    fun aVerificationTheServiceFailsWithoutAnErrorBodyFails() {
        // A 500 with no body gives ssoVerify no error message to read, and it must still end in
        // Result.Err.
        AtlasTestServer(status = 500).use {
            assertTrue(runBlocking { manager.ssoVerify("k1", "shared") } is Result.Err)
        }
    }
}
