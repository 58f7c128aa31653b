/*
 * Singleton of type (Int) -> Unit, usable as an Int result callback.
 */
package com.draronor.discoverykit.utils

object EncryptionResultCallback : (Int) -> Unit {
    override fun invoke(p1: Int) {

    }
}
