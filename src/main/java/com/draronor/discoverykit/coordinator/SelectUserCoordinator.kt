/*
 * Decides how to reach the login screen. If no user is given and stored users exist, a picker
 * dialog is shown, and either choice leads to login; otherwise login opens directly. The
 * stored-user count is read on an IO coroutine in the lifecycle owner's scope, and fragment
 * changes are posted back to the main dispatcher. When login yields a user, the login screen is
 * popped and onUserAuthenticated receives that user, so assign the callback before calling
 * start().
 */
package com.draronor.discoverykit.coordinator

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view.SelectUserDialog
import com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view.SelectUserDialogListener
import com.draronor.discoverykit.usecases.login.LoginFragment
import com.draronor.discoverykit.usecases.login.SsoLoginRequired
import com.draronor.discoverykit.utils.NavFragments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectUserCoordinator(
    val navFragments: NavFragments,
    val lifecycleOwner: LifecycleOwner,
    val isPersonalMode: Boolean,
    val userDataManager: IrisUserDataManager = IrisUserDataManager(
        DraroNorApplication.appContext
    ),
    val user: IrisUser? = null,
    var required: SsoLoginRequired? = null
): Coordinator {

    /**
     * If this is unset, a finished login only pops the login screen.
     */
    var onUserAuthenticated: ((IrisUser) -> Unit)? = null

    override fun start() {

        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // without a given user, let the user pick one if any are stored
            if (user == null && userDataManager.usersCount() > 0) {
                val selectUserDialog = SelectUserDialog().apply {
                    listener = object : SelectUserDialogListener {
                        // Adding a user opens login with no user and ignores `required`.
                        override fun onAdUser() {
                            goToLogin()
                        }

                        override fun onUserSelected(user: IrisUser) {
                            goToLogin(user, required)
                        }
                    }
                }
                // This child coroutine switches to the main thread for the fragment transaction
                // and stays in the same lifecycle scope.
                launch(Dispatchers.Main) {
                    navFragments.add(selectUserDialog)
                }
            } else {
                launch(Dispatchers.Main) {
                    goToLogin(user, required)
                }
            }
        }
    }

    private fun goToLogin(user: IrisUser? = null, ssoLoginRequired: SsoLoginRequired? = null) {
        val loginFragment = LoginFragment.create(isPersonalMode, user, ssoLoginRequired)
        // Each call registers a new observer against lifecycleOwner.
        loginFragment.result.observe(lifecycleOwner) { user ->
            navFragments.goBack()
            // The `!!` throws if the result ever delivers null.
            onUserAuthenticated?.invoke(user!!)
        }
        navFragments.add(loginFragment)
    }
}
