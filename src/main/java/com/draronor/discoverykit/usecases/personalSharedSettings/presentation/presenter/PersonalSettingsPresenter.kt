/*
 * Drives the personal-or-shared device settings screen, turning the interactor's stored state into
 * view selection calls. During first-time setup no option is shown until the user picks one, which
 * optionChosen tracks. Choosing personal goes through a user-selection coordinator. The
 * authenticated credentials are then saved on a background coroutine, and the view is updated on
 * the main thread.
 */
package com.draronor.discoverykit.usecases.personalSharedSettings.presentation.presenter

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.draronor.discoverykit.R
import com.draronor.discoverykit.coordinator.SelectUserCoordinator
import com.draronor.discoverykit.usecases.personalSharedSettings.domain.PersonalSettingsInteractor
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsView
import com.draronor.discoverykit.utils.NavFragments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonalSettingsPresenter(
    val context: Context,
    val lifecycleOwner: LifecycleOwner,
    val view: PersonalSettingsView,
    val interactor: PersonalSettingsInteractor,
    val firstTime: Boolean,
    val navFragments: NavFragments?,
) {

  /**
   * Set once the user picks an option on this screen, so refresh shows a selection even during
   * first-time setup.
   */
  private var optionChosen = false

  fun onCreate() {
    // During first-time setup the stored flag is not reflected in the view here.
    if (!firstTime) {
      if (interactor.isPersonalDevice()) {
        view.personalSelected()
      } else {
        view.sharedSelected()
      }
    }
    // The database read runs in the background; only a user that is found gets shown, on the main
    // thread.
    GlobalScope.launch {
      interactor.getUserFromDatabase()?.let {
        withContext(Dispatchers.Main) { view.showUserSaved(it) }
      }
    }
  }

  fun refresh() {
    // Example: with firstTime true and no choice yet, the view gets nonSelected; after any choice,
    // or on a non-first-time screen, it shows the stored flag.
    if (!firstTime || optionChosen) {
      if (interactor.isPersonalDevice()) {
        view.personalSelected()
      } else {
        view.sharedSelected()
      }
    } else {
      view.nonSelected()
    }
  }
  fun sharedDevice() {
    interactor.saveSharedDevice()
    optionChosen = true
    view.sharedSelected()
    view.onOptionSaved()
  }

  fun personalDeviceSelected() {
    // With no navigation available nothing happens, so the option stays unchanged.
    navFragments?.let {
      val coordinator = SelectUserCoordinator(it, lifecycleOwner, true)
      // On authentication the coordinator's screen is popped and the view marked personal before
      // the save finishes.
      coordinator.onUserAuthenticated = { user ->
        it.goBack()
        optionChosen = true
        view.personalSelected()
        GlobalScope.launch {
          interactor.savePersonalDevice(
              user.username!!,
              user.password,
          )
          // The success toast and onOptionSaved fire only if the user is then found in the
          // database.
          interactor.getUserFromDatabase()?.let { savedUser ->
            withContext(Dispatchers.Main) {
              view.showUserSaved(savedUser)
              view.showToast(context.getString(R.string.personal_settings_success_text))
              view.onOptionSaved()
            }
          }
        }
      }
      coordinator.start()
    }
  }
}
