/*
 * Screen contract for one upload's detail: stream subscriptions, status redraws and going back.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view

import com.draronor.discoverykit.data.common.IrisViewInterface
import com.draronor.discoverykit.model.IrisVideo

interface UploadDetailView : IrisViewInterface {
    fun setListeners()
    fun refreshVideoStatus(video: IrisVideo)
    fun goBack()
}
