/*
 * Extension helpers that compare pairing UUIDs and convert a Size to a Resolution.
 */
@file:JvmName("BleMessageKt")

package com.draronor.discoverykit.managers.ble

import android.util.Size
import com.draronor.discoverykit.model.IrisReflection

fun BleMessage.BleVerifiedMessage.isSameReflection(reflection: IrisReflection?): Boolean {
    // A null reflection gives true only if pairingUUID is null as well.
    return this.pairingUUID == reflection?.pairingUuid
}

fun Size.resolution(): Resolution {
    return Resolution(this.width, this.height)
}
