/*
 * Callbacks through which a presenter delivers regions and selects one.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.view

import com.draronor.android_sdk.data.region.IrisRegion

interface RegionSettingsView {

    fun onRegionsReceived(regions: List<IrisRegion>)
    fun selectRegion(position: Int)


}
