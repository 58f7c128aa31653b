/*
 * Maps an S3 endpoint host name to an AWS SDK Region, as an extension on IrisRegionManager whose
 * receiver is not used.
 */
package com.draronor.discoverykit.data

import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.draronor.android_sdk.data.region.IrisRegionManager

fun IrisRegionManager.regionFromEndpoint(endpoint: String): Region {
    // Matching is on the exact host string, so a different spelling of a host falls to the
    // default. Any unmatched endpoint returns EU_WEST_1, the same result as the eu-west-1 host, so
    // callers cannot tell an unknown endpoint from that region.
    return when (endpoint) {
        "s3-us-west-2.amazonaws.com" -> Region.getRegion(Regions.US_WEST_2)
        "s3-eu-west-1.amazonaws.com" -> Region.getRegion(Regions.EU_WEST_1)
        "s3-ap-northeast-2.amazonaws.com" -> Region.getRegion(Regions.AP_NORTHEAST_2)
        "s3-sa-east-1.amazonaws.com" -> Region.getRegion(Regions.SA_EAST_1)
        "s3-us-east-1.amazonaws.com" -> Region.getRegion(Regions.US_EAST_1)
        "s3-ap-southeast-1.amazonaws.com" -> Region.getRegion(Regions.AP_SOUTHEAST_1)
        "s3-eu-central-1.amazonaws.com" -> Region.getRegion(Regions.EU_CENTRAL_1)
        "s3.cn-north-1.amazonaws.com.cn" -> Region.getRegion(Regions.CN_NORTH_1)
        "s3-us-gov-west-1.amazonaws.com" -> Region.getRegion(Regions.GovCloud)
        "s3-ap-southeast-2.amazonaws.com" -> Region.getRegion(Regions.AP_SOUTHEAST_2)
        "s3-us-west-1.amazonaws.com" -> Region.getRegion(Regions.US_WEST_1)
        "s3-ap-northeast-1.amazonaws.com" -> Region.getRegion(Regions.AP_NORTHEAST_1)
        else -> Region.getRegion(Regions.EU_WEST_1)
    }
}
