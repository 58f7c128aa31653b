/*
 * Marks mobile network use as enabled on the shared MobileNetworkManager whenever invoked.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkManager

object EnableMobileNetwork : () -> Unit {
    override fun invoke() {
        MobileNetworkManager.getInstance().isMobileNetworkEnabled = true
    }
}
