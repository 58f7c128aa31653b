/*
 * Lists the region choices, reads the current region and stores a chosen one.
 */
package com.draronor.discoverykit.usecases.regionSettings.domain

import com.draronor.android_sdk.data.region.IrisRegion

interface RegionSettingsInteractor {

    fun setRegion(irisRegion: IrisRegion)

    fun selectedRegion(): IrisRegion

    fun regions(): List<IrisRegion>

}
