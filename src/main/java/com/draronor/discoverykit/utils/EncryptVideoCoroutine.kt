/*
 * Binds one video to a queue so a single suspend call starts encrypting it.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo

class EncryptVideoCoroutine(private val queue: IrisQueue, private val video : IrisVideo) {
    suspend operator fun invoke() {
        queue.startEncrypting(video)
    }
}
