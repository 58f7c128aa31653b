package com.draronor.discoverykit.usecases.audio

import androidx.annotation.DrawableRes
import com.draronor.discoverykit.R

@DrawableRes
internal fun AudioLevelSourceType.image(btScoConnected: Boolean, name: String?): Int {
    return when (this) {
        AudioLevelSourceType.BUILD_IN -> {
            // With SCO connected, the built-in source takes a Bluetooth or smartmike icon.
            if (btScoConnected) {
                if (name?.isSmartmike() == true) R.drawable.audio_smartmike else R.drawable.mic_bluetooth
            } else {
                R.drawable.audio_buildin
            }
        }

        AudioLevelSourceType.SMARTMIKE -> R.drawable.audio_smartmike
    }
}

@Suppress("SpellCheckingInspection")
fun String.isSmartmike(): Boolean {
    // Matching ignores case and whitespace, so "Smart Mike" and "SMARTMIC" both count.
    return lowercase().filter { it.isWhitespace().not() }
        .run { contains("draronor") || contains("smartmic") || contains("smartmike") }
}
