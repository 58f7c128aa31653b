/*
 * Callback that starts the updater's update flow, then always shows an app-update banner built
 * without an action.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.usecases.recording.BannerData

internal class CheckUpdatesAction(
    private val presenter: RecordingPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.updater.startUpdateFlow()
        presenter.view.showHideBanner(
            show = true,
            bannerData = BannerData.AppUpdate(presenter.activity)
        )
    }
}
