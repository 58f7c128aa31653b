/*
 * Backs the personal-or-shared setting with two managers: a device manager that holds the flag and
 * credentials, and a user data manager that holds stored users. Saving a personal device stores
 * the credentials and then checks the username against the user data. Reading the saved user takes
 * the stored username and looks that user up.
 */
package com.draronor.discoverykit.usecases.personalSharedSettings.domain

import android.content.Context
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.data.login.LoginManagerInterface
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisUser

class PersonalSettingsInteractorImpl(
    val context: Context,
    val loginManager: LoginManagerInterface = LoginManager(context),
) : PersonalSettingsInteractor {

  private val personalDeviceManager = PersonalDeviceManager(context)
  private val irisUserData = IrisUserDataManager(context)

  override fun isPersonalDevice(): Boolean {
    return personalDeviceManager.isPersonalDevice()
  }

  override fun hasBeenSet(): Boolean {
    return personalDeviceManager.hasPersonalDeviceOptionBeenSet()
  }

  override suspend fun savePersonalDevice(username: String, password: String?) {
    personalDeviceManager.savePersonalDeviceCredentials(username, password)
    // Called after the credentials are stored; its result is discarded.
    irisUserData.userExist(username)
  }

  override fun saveSharedDevice() {
    personalDeviceManager.setSharedDevice()
  }

  override fun getPersonalDevice(): Pair<String, String?>? {
    // Returns the stored pair only while the personal flag is set; getUserFromDatabase does not
    // check this flag.
    return if (personalDeviceManager.isPersonalDevice()) {
      personalDeviceManager.personalDevice()
    } else {
      null
    }
  }

  override suspend fun getUserFromDatabase(): IrisUser? {
    // Looks the user up by the pair's first element, the username, and yields null when no pair is
    // stored.
    return personalDeviceManager.personalDevice()?.let { irisUserData.userBy(it.first) }
  }

  override fun currentRegion(): IrisRegion {
    return IrisRegionManager.getInstance(context).currentRegion
  }
}
