/*
 * Drives the region settings screen. onCreate sends the region list to the view, then the position
 * of the stored region. A user's pick is passed straight to the interactor.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.presenter

import android.content.Context

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.usecases.regionSettings.domain.RegionSettingsInteractor
import com.draronor.discoverykit.usecases.regionSettings.domain.model.getName
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.RegionSettingsView
import com.draronor.discoverykit.utils.NavFragments

class RegionSettingsPresenter(
    val context: Context,
    val view: RegionSettingsView,
    val interactor: RegionSettingsInteractor,
    val navigation: NavFragments?
) {
    fun onCreate() {
        interactor.regions().let(view::onRegionsReceived)
        selectedRegionIndex().let(view::selectRegion)
    }

    // Regions are matched by display name
    private fun selectedRegionIndex(): Int {
        val list = interactor.regions()
        // Names are compared because regions() builds new objects. last throws if no name matches,
        // and with duplicate names the later entry wins. The index is taken from this list, which
        // matches the order of the list sent in onCreate.
        return list.last { it.getName() == interactor.selectedRegion().getName() }.let {
            list.indexOf(it)
        }
    }

    fun regionSelected(irisRegion: IrisRegion) {
        interactor.setRegion(irisRegion)
    }
}
