package com.draronor.discoverykit.utils

/**
 * Sealed, so any exhaustive when over it needs a branch for each new subclass.
 */
sealed class IrisLocalError(message: String): Error(message) {
    /**
     * Error Message for No user detected
     */
    class NoUserSetReflection(message: String): IrisLocalError(message)
}
