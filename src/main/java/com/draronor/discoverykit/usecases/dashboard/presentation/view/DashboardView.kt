/*
 * Operations the uploads list screen offers: a snackbar with optional undo, removing a row and
 * redrawing a row.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view

interface DashboardView {
    fun showBarMessage(message: String, action: (() -> Unit)? = null)
    fun deleteItemFromList(position: Int)
    fun reloadItem(position: Int)
}
