/*
 * Sealed base for settings: each subclass names its preference key, and enabled holds the value.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

sealed class RecordingOption<T> {
    var enabled: T? = null
    abstract val preference: String
}
