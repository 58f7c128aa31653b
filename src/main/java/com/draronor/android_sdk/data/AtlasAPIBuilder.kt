package com.draronor.android_sdk.data

import android.content.Context

import com.draronor.android_sdk.utils.SingletonHolder

class AtlasAPIBuilder(val context: Context) {

	/**
	 * Builds a fresh AtlasAPI on each call, using whichever environment is current at that moment.
	 */
	fun api(userAgent: String, mobile: Boolean = true): AtlasAPI {
		val serverConfig = EnvironmentManager.getInstance(context).currentEnvironment.serverConfig
		// The system property SERVER_PROPERTY (e.g. "http://127.0.0.1:8080/") points the app at
		// another server; without it the environment's hosts stand.
		val server = System.getProperty(SERVER_PROPERTY)
		return AtlasAPI.create(server ?: serverConfig.atlasUrl, server ?: serverConfig.browserUrl, userAgent, mobile)
	}

	companion object : SingletonHolder<AtlasAPIBuilder, Context>(::AtlasAPIBuilder) {
		const val SERVER_PROPERTY = "discoverykit.server"
	}
}
