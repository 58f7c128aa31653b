/*
 * Supplies the region choices as a fixed list. Reading and writing the current region go to the
 * IrisRegionManager instance obtained from the context.
 */
package com.draronor.discoverykit.usecases.regionSettings.domain

import android.content.Context

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionChina
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA

class RegionSettingsInteractorImpl(context: Context) : RegionSettingsInteractor {

    private val irisRegionManager = IrisRegionManager.getInstance(context)

    /**
     * Returns a new list of new region objects on every call, always in this order. The presenter
     * relies on that order when it looks up an index.
     */
    override fun regions(): List<IrisRegion> = arrayListOf(
        IrisRegionEurope(),
        IrisRegionUSA(),
        IrisRegionAustralia(),
        IrisRegionChina()
    )

    override fun setRegion(irisRegion: IrisRegion) {
        irisRegionManager.setRegion(irisRegion)
    }

    override fun selectedRegion(): IrisRegion = irisRegionManager.currentRegion
}
