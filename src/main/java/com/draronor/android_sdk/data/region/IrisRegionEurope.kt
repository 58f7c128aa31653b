/*
 * Fixed API and browser hosts for the Europe region.
 */
package com.draronor.android_sdk.data.region

class IrisRegionEurope: IrisRegion() {
    override val url: String
        get() = "https://eu.atlas.service.example"

    override val browserUrl: String
        get() = "https://europe.service.example"

}
