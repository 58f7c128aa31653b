/*
 * Fixed API and browser hosts for the Australia region.
 */
package com.draronor.android_sdk.data.region

class IrisRegionAustralia: IrisRegion() {
    override val url: String
        get() = "https://au.atlas.service.example"

    /**
     * Same host that IrisRegionManager.domainUrl returns for this region.
     */
    override val browserUrl: String
        get() = "https://oceania.service.example"

}
