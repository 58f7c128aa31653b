/*
 * Fixed API and browser hosts for the China region.
 */
package com.draronor.android_sdk.data.region

class IrisRegionChina: IrisRegion() {
    override val url: String
        get() = "https://atlas.partner-cn.example"

    override val browserUrl: String
        get() = "https://web.partner-cn.example"

}
