/*
 * Contract for listing audio level sources, with a listener told when that list may have changed.
 */
package com.draronor.discoverykit.usecases.audio

internal interface AudioSources {
    var builtinSource: AudioLevelSource?
    val hasDisconnectedMics: Boolean
    var listener: AudioSourcesListener?

    fun audioSources(): List<AudioLevelSource>
}
