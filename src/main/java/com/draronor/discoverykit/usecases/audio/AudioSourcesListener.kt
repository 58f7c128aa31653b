/*
 * Callback through which AudioSources signals that its source list should be read again.
 */
package com.draronor.discoverykit.usecases.audio

interface AudioSourcesListener {
    fun onUpdate()
}
