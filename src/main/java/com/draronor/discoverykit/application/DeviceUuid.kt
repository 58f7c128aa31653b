/*
 * Loads a device UUID and a four-character short id from private shared preferences. It generates
 * and stores each one on first use, so later instances return the same values. The short id is
 * drawn from a pool of 22 characters: a to f, A to F and 0 to 9.
 */
package com.draronor.discoverykit.application

import android.content.Context
import com.draronor.discoverykit.utils.randomString
import com.draronor.discoverykit.utils.randomUUID
import java.util.UUID

class DeviceUuid(context: Context) {

	val deviceUuid: UUID
	val deviceShortId: String

	init {
		val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
		deviceUuid = prefs.getString(PREFS_DEVICE_UUID, null)
			?.let { UUID.fromString(it) }
			?: let {
				('0'..'9').randomUUID().also {
					// commit writes synchronously, so the new value is stored before the
					// constructor returns.
					prefs.edit().putString(PREFS_DEVICE_UUID, it.toString()).commit()
				}
			}
		deviceShortId = prefs.getString(PREFS_DEVICE_ID, null)
			?: let {
				val pool = ('a'..'f') + ('A'..'F') + ('0'..'9')
				pool.randomString(4).also {
					prefs.edit().putString(PREFS_DEVICE_ID, it).commit()
				}
			}
	}

	companion object {
		protected const val PREFS_FILE = "device_id.xml"
		protected const val PREFS_DEVICE_UUID = "device_uuid"
		protected const val PREFS_DEVICE_ID = "device_id"
	}
}
