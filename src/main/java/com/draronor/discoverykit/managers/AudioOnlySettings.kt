/*
 * Audio-only mode needs the remote config flag under audioOnlyKey to be true and a user whose
 * sales area is not "dlh".
 */
package com.draronor.discoverykit.managers

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.draronor.discoverykit.model.IrisUser

class AudioOnlySettings {
    companion object {
        val audioOnlyKey = "audio_only_android"
        fun audioOnlyEnabled(user: IrisUser? = null) : Boolean {
            //always set to false for DLH
            val blockAudioOnly = (user?.salesArea == "dlh")
            // A null user counts as unblocked, so the remote flag alone decides.
            return Firebase.remoteConfig.getBoolean(audioOnlyKey) && !blockAudioOnly
        }
    }
}
