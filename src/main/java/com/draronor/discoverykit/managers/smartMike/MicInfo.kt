/*
 * Display name and MAC address of a mic, built by devicesConnected.
 */
package com.draronor.discoverykit.managers.smartMike

data class MicInfo(
    val name: String,
    val address: String,
)
