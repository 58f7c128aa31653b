/*
 * Checks that the region on a first start comes from the device's location, and that a region the
 * user picks is kept. Before launch, the test sets a fused last known location and a geocoder
 * answer of country code AU. It then waits for the region manager to pick Australia, and checks
 * that the choice is stored and that the environment's server URL matches. Next it picks the USA
 * from the settings menu's region list and replays the permission result, which causes another
 * location look-up. The location and addresses must be in place before StartProgram.launch,
 * because the first start reads them.
 */
package com.draronor.discoverykit.managers

import android.app.Application
import android.location.Address
import android.location.LocationManager
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.usecases.cameraSettings.SettingsMenu
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The device's location sets the region of a first start; a region that the user chose stays. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class, ShadowAppUpdateManagerFactory::class,
    LocationDevice.FusedLocation::class, LocationDevice.Geocoding::class])
class LocationRegionTest {

    @Test
    fun theDevicesCountryGivesTheRegionUntilTheUserChoosesOne() {
        // the device is in Sydney
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The FusedLocation shadow reads the FUSED_PROVIDER entry, so the provider name set here
        // must match the one it asks getLastKnownLocation for.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.FUSED_PROVIDER,
            android.location.Location(LocationManager.FUSED_PROVIDER).apply { latitude = -33.87; longitude = 151.21 })
        // Geocoding.addresses is a static list, so this one AU address is what getFromLocation
        // returns for any maxResults of 1 or more, whatever the coordinates are.
        LocationDevice.Geocoding.addresses = listOf(Address(Locale.ENGLISH).apply { countryCode = "AU" })
        val activity = StartProgram.launch() as RecordingActivity
        val regions = IrisRegionManager.getInstance(activity)
        // The region is chosen some time after launch, so the test polls for it instead of
        // asserting at once.
        SettingsMenu.waitFor("the region") { regions.currentRegion is IrisRegionAustralia }
        // stored, and the service calls go to its server
        assertTrue(regions.prefs.contains(regions.PREFS_IRIS_REGION))
        // The expected URL is taken from a new IrisRegionAustralia, so the check holds whatever
        // that URL is.
        assertEquals(IrisRegionAustralia().url, EnvironmentManager.getInstance(activity).currentEnvironment.serverConfig.atlasUrl)

        // the user chooses the USA; the next look-up of the location changes nothing
        SettingsMenu.open(activity)
        SettingsMenu.select(activity, activity.getString(R.string.camera_settings_menu_region))
        val list = activity.findViewById<ListView>(R.id.region_settings_list_view)!!
        // The USA row is found by the adapter item's type, not by its position, so a change in the
        // list's order does not break the test.
        val usa = (0 until list.adapter.count).first { list.adapter.getItem(it) is IrisRegionUSA }
        // performItemClick needs a row view, so getView builds one for that position without a
        // recycled view.
        list.performItemClick(list.adapter.getView(usa, null, list), usa, usa.toLong())
        SettingsMenu.idle()
        assertTrue(regions.currentRegion is IrisRegionUSA)
        // Empty permission and result arrays are passed, because only the callback's run matters
        // here, not any particular grant.
        activity.presenter.onRequestPermissionsResult(PermissionManager.REQUEST_CODE, emptyArray(), IntArray(0))
        SettingsMenu.idle()
        // This is the same check as before the replay: the user's choice must outlast the look-up
        // that follows it.
        assertTrue(regions.currentRegion is IrisRegionUSA)
    }
}
