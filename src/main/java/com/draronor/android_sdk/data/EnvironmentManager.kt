package com.draronor.android_sdk.data

import android.content.Context

import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.utils.SingletonHolder

/**
 * The hosts an environment talks to: atlasUrl for the API, browserUrl for the web app.
 */
data class ServerConfig(val atlasUrl: String, val browserUrl: String)

interface EnvironmentInterface {
    val serverConfig: ServerConfig
    fun getPlatformKey(): String
}

/**
 * The live service, at the hosts of the region chosen when it is built.
 */
class ProductionEnvironment(context: Context) : EnvironmentInterface {
    override val serverConfig: ServerConfig =
        IrisRegionManager.getInstance(context).currentRegion.let { ServerConfig(it.url, it.browserUrl) }

    override fun getPlatformKey(): String = "PLATFORM_KEY_PLACEHOLDER"
}

/**
 * The staging service, the same in every region.
 */
class StgEnvironment : EnvironmentInterface {
    override val serverConfig = ServerConfig("https://stg.atlas.service.example", "https://stg.service.example")

    override fun getPlatformKey(): String = "STG_PLATFORM_KEY_PLACEHOLDER"
}

/**
 * Holds the environment the API calls go to: production unless another one is set.
 */
class EnvironmentManager private constructor(val context: Context) {
    companion object : SingletonHolder<EnvironmentManager, Context>(::EnvironmentManager)

    private var environment: EnvironmentInterface = ProductionEnvironment(context)

    val currentEnvironment: EnvironmentInterface
        get() = environment

    fun setCurrentEnvironment(environment: EnvironmentInterface) {
        this.environment = environment
    }

    /**
     * Rebuilds production after a region change, so it takes the new region's hosts.
     */
    fun refreshEnv() {
        if (environment is ProductionEnvironment) {
            environment = ProductionEnvironment(context)
        }
    }
}
