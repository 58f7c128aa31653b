/*
 * Fixed API and browser hosts for the USA region.
 */
package com.draronor.android_sdk.data.region

class IrisRegionUSA: IrisRegion() {
    override val url: String
        get() = "https://us.atlas.service.example"

    override val browserUrl: String
        get() = "https://us.service.example"

}
