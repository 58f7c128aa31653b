package com.draronor.android_sdk.data

import android.content.Context

import com.draronor.android_sdk.utils.SingletonHolder

class AtlasAPIBuilder(val context: Context) {

	/**
	 * Builds a fresh AtlasAPI on each call, using whichever environment is current at that moment.
	 */
	fun api(userAgent: String, mobile: Boolean = true): AtlasAPI {
		val serverConfig = EnvironmentManager.getInstance(context).currentEnvironment.serverConfig
		return AtlasAPI.create(serverConfig.atlasUrl, serverConfig.browserUrl, userAgent, mobile)
	}

	companion object : SingletonHolder<AtlasAPIBuilder, Context>(::AtlasAPIBuilder)
}
