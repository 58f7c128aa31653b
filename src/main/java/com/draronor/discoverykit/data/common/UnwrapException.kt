package com.draronor.discoverykit.data.common

/**
 * Thrown by Result.getOrThrow when it is called on an Err.
 */
class UnwrapException(message: String) : Exception(message)
