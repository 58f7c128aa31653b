/*
 * Contract the customize-title presenter uses to drive its screen: video details, errors, loading
 * state and confirmation alerts.
 */
package com.draronor.discoverykit.usecases.customizeTitle.presentation.view

import com.draronor.discoverykit.model.IrisVideo

interface CustomizeTittleView {
    fun setVideo(video: IrisVideo)
    fun showError(error: String)
    fun showLoading()
    fun hideLoading()
    fun showAlertConfirmation(title: String, message: String, okTapped: () -> Unit)
}
