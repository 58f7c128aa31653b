/*
 * Robolectric tests that the production environment's server config follows the region set in
 * IrisRegionManager, and that staging keeps its own config. A second test checks that an open
 * AtlasTestServer receives the API calls.
 */
package com.draronor.android_sdk.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Region → the service's hosts, and the setting that points the app at another server. */
@RunWith(RobolectricTestRunner::class)
class EnvironmentRegionTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val environments = EnvironmentManager.getInstance(context)
    private val regions = IrisRegionManager.getInstance(context)

    @Test
    fun productionFollowsTheChosenRegionAndStagingStays() {
        regions.setRegion(IrisRegionAustralia())
        // Both parts of the config, the API url and the browser url, come from the chosen region.
        assertEquals(ServerConfig(IrisRegionAustralia().url, IrisRegionAustralia().browserUrl), environments.currentEnvironment.serverConfig)
        regions.setRegion(IrisRegionUSA())
        assertEquals(IrisRegionUSA().url, environments.currentEnvironment.serverConfig.atlasUrl)

        // Once staging is current, a region change leaves its config equal to a fresh
        // StgEnvironment's.
        environments.setCurrentEnvironment(StgEnvironment())
        regions.setRegion(IrisRegionAustralia())
        assertEquals(StgEnvironment().serverConfig, environments.currentEnvironment.serverConfig)
        // Puts production back, so tests that run later do not start on staging.
        environments.setCurrentEnvironment(ProductionEnvironment(context))
    }

    @Test
    fun theServerSettingTakesTheCallsElsewhere() = runBlocking {
        // use closes the server even when the assertion fails, which clears the server setting and
        // stops it.
        AtlasTestServer().use { server ->
            AtlasAPIBuilder.getInstance(context).api("test").me("key")
            // The me call is the only request made, and it reaches the test server at
            // /v1/users/me.
            assertEquals(listOf("/v1/users/me"), server.paths)
        }
    }
}
