package com.draronor.discoverykit.managers

import com.draronor.android_sdk.data.region.IrisRegion

/**
 *  Used to return the IrisRegion found based on the devices last known coordinates.
 */
interface LocationDelegate {
    /**
     * Runs on the UI thread, at most once per lookup, and only when an address was found.
     */
    fun regionReceived(irisRegion: IrisRegion)
}
