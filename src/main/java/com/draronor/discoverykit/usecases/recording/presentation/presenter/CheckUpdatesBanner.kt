/*
 * Builds an app-update banner that carries a CheckUpdatesAction. It passes show as true only when
 * navFragments exists with at least one fragment, and as false otherwise.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.usecases.recording.BannerData

internal class CheckUpdatesBanner(
    private val presenter: RecordingPresenter
) {
    suspend operator fun invoke() {
        val action = CheckUpdatesAction(presenter)
        val appUpdate = BannerData.AppUpdate(presenter.activity, action)

        presenter.view.showHideBanner(
            show = (presenter.navFragments?.numFragments ?: 0) > 0,
            bannerData = appUpdate
        )
    }
}
