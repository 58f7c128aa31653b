package com.draronor.discoverykit.utils

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager

class HeadsetUtils(private val context: Context) {

    /**
     * True when a microphone other than the built-in one is attached: a wired or USB headset, or a
     * Bluetooth headset's microphone.
     */
    fun isMicrophoneConnected(): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS).any { it.type in externalInputs }
    }

    private val externalInputs = setOf(
        AudioDeviceInfo.TYPE_WIRED_HEADSET,
        AudioDeviceInfo.TYPE_USB_DEVICE,
        AudioDeviceInfo.TYPE_USB_HEADSET,
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO
    )
}
