/*
 * Decides whether dual audio is on: the remote-config flag must be true and the user's sales area
 * must not be "dlh".
 */
package com.draronor.discoverykit.managers.smartMike

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.draronor.discoverykit.model.IrisUser

class DualAudioSettings {
    companion object {
        val dualAudioKey = "dual_audio_android_v3"
        fun dualAudioEnabled(user: IrisUser? = null): Boolean {
            // A null user or a null sales area counts as not "dlh", so only the remote flag
            // decides.
            val isDlh = user?.salesArea == "dlh"
            return Firebase.remoteConfig.getBoolean(dualAudioKey) && !isDlh
        }
    }
}
