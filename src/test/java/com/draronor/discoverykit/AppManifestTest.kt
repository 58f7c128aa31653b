/*
 * Robolectric loads the app's manifest, and these tests ask PackageManager whether the launcher
 * intent and the discoverykit authenticate link resolve to the expected activities. They also
 * check that the declared services resolve, that the scrapper service has its foreground type, and
 * that the listed assets are packaged and readable.
 */
package com.draronor.discoverykit

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The manifest's launcher, link, services and packaged assets resolve. */
@RunWith(RobolectricTestRunner::class)
class AppManifestTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val packageManager = context.packageManager

    @Test
    fun launcherStartsTheSplashScreen() {
        // setPackage limits the query to this app, so exactly one launcher activity, the splash
        // screen, is expected.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val activities = packageManager.queryIntentActivities(launcher, 0)
        assertEquals(listOf("com.draronor.discoverykit.usecases.splash.SplashScreenActivity"), activities.map { it.activityInfo.name })
    }

    @Test
    fun authenticateLinkOpensTheRecordingScreenOnTop() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("discoverykit://authenticate/user/token"))
        // MATCH_DEFAULT_ONLY requires the link's intent filter to include the DEFAULT category, as
        // an intent from a browser would need.
        val info = packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
        assertEquals("com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity", info.name)
        // With a single-top launch, a repeated link goes to the recording screen already on top
        // instead of stacking a new one. The screen is also fixed to landscape.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation)
    }

    @Test
    fun servicesResolve() {
        listOf(
            "com.draronor.discoverykit.managers.ble.advertiser.GattService",
            "com.draronor.discoverykit.managers.ble.central.GattCentralService",
            "com.amazonaws.mobileconnectors.s3.transferutility.TransferService",
        ).forEach { assertNotNull(it, packageManager.resolveService(Intent().setClassName(context, it), 0)) }
        val scrapper = ComponentName(context, "com.draronor.discoverykit.services.LantarexSessionScrapperService")
        // The comparison is exact, so the service must declare media projection alone, not
        // combined with other types.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, packageManager.getServiceInfo(scrapper, 0).foregroundServiceType)
    }

    @Test
    fun assetsArePackaged() {
        // Reading one byte shows that each asset exists and is not empty; open throws if the path
        // is missing.
        listOf("font/lato_regular.ttf", "sampleipod.m4v").forEach { context.assets.open(it).use { s -> assertTrue(it, s.read() >= 0) } }
    }
}
