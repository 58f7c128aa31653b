/*
 * Gives each supported IrisRegion a localized display name, read through the application's static
 * context. The general getName picks a branch by subtype. In each branch the smart cast makes the
 * call resolve to the more specific extension below, so it does not recurse. The when has no else,
 * so it must cover every subtype.
 */
@file:JvmName("IrisRegionKt")

package com.draronor.discoverykit.usecases.regionSettings.domain.model

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionChina
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication

fun IrisRegion.getName(): String = when (this) {
    is IrisRegionUSA -> this.getName()
    is IrisRegionEurope -> this.getName()
    is IrisRegionAustralia -> this.getName()
    is IrisRegionChina -> this.getName()
}

fun IrisRegionUSA.getName(): String = DraroNorApplication.appContext.getString(R.string.region_northamerica)

fun IrisRegionEurope.getName(): String = DraroNorApplication.appContext.getString(R.string.region_europe)

fun IrisRegionAustralia.getName(): String = DraroNorApplication.appContext.getString(R.string.region_oceania)

fun IrisRegionChina.getName(): String = DraroNorApplication.appContext.getString(R.string.region_china)
