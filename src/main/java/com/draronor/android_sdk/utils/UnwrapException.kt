/*
 * Exception carrying only a message, thrown by Result.getOrThrow on Err.
 */
package com.draronor.android_sdk.utils

class UnwrapException(message: String) : Exception(message)
