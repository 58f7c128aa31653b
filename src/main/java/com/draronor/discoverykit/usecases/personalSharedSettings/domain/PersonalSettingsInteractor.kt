/*
 * Declares the operations for reading and recording whether the device is personal or shared,
 * along with the saved user and the current region.
 */
package com.draronor.discoverykit.usecases.personalSharedSettings.domain

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.model.IrisUser

interface PersonalSettingsInteractor {

  suspend fun savePersonalDevice(username: String, password: String?)
  suspend fun getUserFromDatabase(): IrisUser?

  fun saveSharedDevice()
  fun currentRegion(): IrisRegion
  /**
   * The pair holds a username and an optional password, or is null.
   */
  fun getPersonalDevice(): Pair<String, String?>?
  fun isPersonalDevice(): Boolean
  fun hasBeenSet(): Boolean
}
