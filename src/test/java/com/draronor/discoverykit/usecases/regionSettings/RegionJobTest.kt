/*
 * Checks that choosing Oceania on the login screen's region settings stores the Australia region
 * and sends the next sign-in to that region's server. The test points that server at a separate
 * service replacement through a system property. It forces `before` once the rig has started, so
 * that `tearDown` can restore the region, clear the property and stop the rig. The sign-in as
 * "uma" can only succeed on that replacement.
 */
package com.draronor.discoverykit.usecases.regionSettings

import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.login.SignInRig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import replacement.service.ServiceReplacement
import java.net.URI

/** The region chosen on the login screen: stored, and the next call goes to that region's server (on this machine). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class RegionJobTest {
    /**
     * An empty compose rule, which the rig receives when it is first used.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val rig by lazy { SignInRig(compose) }
    /**
     * The property name joins SERVER_PROPERTY and the Australia region URL's host; it is set to
     * the Oceania replacement's URL before the app starts.
     */
    private val setting = AtlasAPIBuilder.SERVER_PROPERTY + "." + URI(IrisRegionAustralia().url).host
    private val regions by lazy { IrisRegionManager.getInstance(rig.context) }
    private val before by lazy { regions.currentRegion }

    /**
     * Clears the property, restores the earlier region, then stops the rig.
     */
    @After fun tearDown() {
        System.clearProperty(setting)
        regions.setRegion(before)
        rig.stop()
    }

    @Test
    fun chosenRegionIsStoredAndTheNextLoginGoesToItsServer() {
        // Oceania's server: another service replacement, with its own user
        val oceania = ServiceReplacement("""{"users": [{"id": 301, "username": "uma", "password": "Uma-pass-1", "first_name": "Uma"}]}""",
            rig.replacements.s3)
        System.setProperty(setting, oceania.url)
        try {
            rig.start()
            before
            rig.tapSignIn()
            val region = rig.string(R.string.region_settings_tittle) + ": "
            rig.waitFor(region, substring = true).performClick()
            // The list is read only once four rows exist; until then some rows may be missing.
            rig.idleUntil("the regions") { rig.activity.findViewById<ListView>(R.id.region_settings_list_view)?.childCount == 4 }
            val list = rig.view<ListView>(R.id.region_settings_list_view)
            // `first` throws if no row shows the Oceania text.
            val row = (0 until list.childCount).first {
                list.getChildAt(it).findViewById<TextView>(R.id.list_region_settings_item_text)!!.text == rig.string(R.string.region_oceania)
            }
            list.performItemClick(list.getChildAt(row), row, list.adapter.getItemId(row))
            // Choosing Oceania stores AUSTRALIA under the region key.
            assertEquals("AUSTRALIA", regions.prefs.getString(regions.PREFS_IRIS_REGION, null))

            rig.back()
            rig.waitFor(region + rig.string(R.string.region_oceania))
            rig.signIn("uma", "Uma-pass-1")
        } finally {
            // Stopped even when an assertion fails.
            oceania.stop()
        }
    }
}
