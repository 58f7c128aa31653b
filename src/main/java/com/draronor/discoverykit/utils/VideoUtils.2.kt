package com.draronor.discoverykit.utils

import java.util.Random
import java.util.UUID

fun ClosedRange<Char>.randomString(lenght: Int) : String {
    return (1..lenght).map {
        (Random().nextInt(endInclusive.code - start.code + 1) + start.code).toChar()
    }.joinToString("")
}

fun List<Char>.randomString(lenght: Int) : String {
    return (1..lenght).map {
        random()
    }.joinToString("")
}

fun ClosedRange<Char>.randomUUID() : UUID {
    // Only the four placeholder characters vary within the Bluetooth base UUID; each must be a hex
    // digit, or fromString throws.
    return UUID.fromString("0000{XXXX}-0000-1000-8000-00805F9B34FB".replace("{XXXX}", (1..4).map {
        (Random().nextInt(endInclusive.code - start.code + 1) + start.code).toChar()
    }.joinToString("")))
}
