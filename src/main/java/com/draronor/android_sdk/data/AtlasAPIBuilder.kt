package com.draronor.android_sdk.data

import android.content.Context

import com.draronor.android_sdk.utils.SingletonHolder

import java.net.URI

class AtlasAPIBuilder(val context: Context) {

	/**
	 * Builds a fresh AtlasAPI on each call, using whichever environment is current at that moment.
	 */
	fun api(userAgent: String, mobile: Boolean = true): AtlasAPI {
		val serverConfig = EnvironmentManager.getInstance(context).currentEnvironment.serverConfig
		// The system property SERVER_PROPERTY (e.g. "http://127.0.0.1:8080/") points the app at
		// another server, SERVER_PROPERTY.<API host> only the calls to that host (one region's);
		// without them the environment's hosts stand.
		val server = System.getProperty("$SERVER_PROPERTY.${URI(serverConfig.atlasUrl).host}") ?: System.getProperty(SERVER_PROPERTY)
		return AtlasAPI.create(server ?: serverConfig.atlasUrl, server ?: serverConfig.browserUrl, userAgent, mobile)
	}

	companion object : SingletonHolder<AtlasAPIBuilder, Context>(::AtlasAPIBuilder) {
		const val SERVER_PROPERTY = "discoverykit.server"
	}
}
