package com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view

import com.draronor.discoverykit.model.IrisUser

/**
 * Receives the dialog's add-user action and the selected user
 */
interface SelectUserDialogListener {
    /**
     * Called with the user whose row was clicked.
     */
    fun onUserSelected(user: IrisUser)
    /**
     * Called when the add button is clicked.
     */
    fun onAdUser()
}
