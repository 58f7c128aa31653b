/*
 * Application entry point that sets up fonts, logging, Bluetooth monitoring, Firebase, IrisQueue,
 * Zendesk chat, the Solvifen SDK and TrueTime at startup. It exposes itself and its context
 * through companion singletons. appContext is set first in onCreate, but instance is set only
 * partway through. BaseActivity writes currentActivity on each resume. The inner BluetoothHelper
 * logs headset and SCO events and passes them on to registered BluetoothHelperListener objects,
 * and CameraX gets the default Camera2 configuration.
 */
package com.draronor.discoverykit.application

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.instacart.library.truetime.TrueTime
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.utils.BluetoothHeadsetUtils
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.TypefaceUtil
import com.solvifen.swiss.provide.SWSDKManager
import org.jetbrains.anko.doAsync
import zendesk.chat.Chat

class DraroNorApplication : Application(), CameraXConfig.Provider {

	lateinit var bluetoothHelper: BluetoothHelper
	var currentActivity: Activity? = null

	/**
	 * Reads the companion appContext, so it throws if accessed before onCreate has set it.
	 */
	val context: Context get() = appContext

	override fun onCreate() {
		super.onCreate()
		appContext = applicationContext
		TypefaceUtil().overridefonts(this, "SERIF", "font/lato_regular.ttf")
		IrisLogger.init(applicationContext)

		bluetoothHelper = BluetoothHelper(applicationContext)

		FirebaseApp.initializeApp(this)
		IrisQueue.initialize(applicationContext)
		Chat.INSTANCE.init(applicationContext, "YOUR_CHAT_ACCOUNT_KEY", "YOUR_CHAT_APP_ID")

		// Code called earlier in onCreate cannot read instance yet, because the lateinit is still
		// unset.
		instance = this

		// An UnsatisfiedLinkError means the native library is unavailable; it is swallowed so
		// startup continues without the SDK.
		try {
			SWSDKManager.init(applicationContext,
				"YOUR_SOLVIFEN_APP_KEY", "YOUR_SOLVIFEN_APP_SECRET")
			SWSDKManager.setDeBug(true)
		} catch (e: UnsatisfiedLinkError) {
			// Solvifen SDK not supported on this platform
		}

		// Runs on a background thread so onCreate does not wait for TrueTime to initialise.
		doAsync {
			TrueTime.build().initialize()
		}
		initFirebase()
	}

	private fun initFirebase() {
		firebaseAnalytics = Firebase.analytics

		val remoteConfig = Firebase.remoteConfig
		val configSettings = remoteConfigSettings {
			// Remote config may fetch new values at most once every 300 seconds, that is five
			// minutes.
			minimumFetchIntervalInSeconds = 300L
		}

		// Tags Crashlytics reports with the persisted device UUID, so all crashes from one install
		// share an id.
		FirebaseCrashlytics.getInstance().setUserId(
			DeviceUuid(context).let {
				it.deviceUuid.toString()
			}
		)

		remoteConfig.setConfigSettingsAsync(configSettings)
		// The returned task is not awaited, so fetched values become active some time after
		// startup.
		remoteConfig.fetchAndActivate()
	}

	companion object {
		lateinit var instance: DraroNorApplication
		lateinit var appContext: Context
		private lateinit var firebaseAnalytics: FirebaseAnalytics
	}

	inner class BluetoothHelper(context: Context) : BluetoothHeadsetUtils(context) {

		private val listeners: MutableList<BluetoothHelperListener> = mutableListOf()

		override fun onHeadsetDisconnected() {
			IrisLogger.logInfo("onHeadsetDisconnected")
			listeners.forEach { it.onBTHeadsetDisconnected() }
		}

		override fun onHeadsetConnected() {
			IrisLogger.logInfo("onHeadsetConnected")
			listeners.forEach { it.onBTHeadsetConnected() }
		}

		override fun onScoAudioDisconnected() {
			IrisLogger.logInfo("onScoAudioDisconnected")
			listeners.forEach { it.onBTScoDisabled() }
		}

		override fun onScoAudioConnected() {
			IrisLogger.logInfo("onScoAudioConnected")
			listeners.forEach { it.onBTScoEnabled() }
		}

		fun addListener(listener: BluetoothHelperListener) {
			// Duplicate registrations are ignored, so each listener gets one callback per event.
			if (!listeners.contains(listener))
				listeners.add(listener)
		}

		fun removeListener(listener: BluetoothHelperListener) {
			listeners.remove(listener)
		}
	}

	override fun getCameraXConfig(): CameraXConfig {
		return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig()).build()
	}
}
