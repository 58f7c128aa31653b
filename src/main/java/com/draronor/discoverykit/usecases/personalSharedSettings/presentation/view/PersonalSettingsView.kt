/*
 * Lists what the settings screen can be told to do: mark a device mode, show the saved user,
 * toggle loading, show messages, report a saved option.
 */
package com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view

import com.draronor.discoverykit.model.IrisUser

interface PersonalSettingsView {

    fun showToast(message: String)
    fun personalSelected()
    fun sharedSelected()
    fun nonSelected()
    fun showMessage(message: String)
    fun onOptionSaved()
    fun showUserSaved(user: IrisUser)
    fun showLoading()
    fun hideLoading()
}
