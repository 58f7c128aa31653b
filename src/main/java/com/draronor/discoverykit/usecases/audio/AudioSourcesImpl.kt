/*
 * Combines the optional built-in source with the external mic's sources into one list, and keeps
 * external sources that are no longer reported by marking them DISCONNECTED. The cached list in
 * sources is rebuilt only inside audioSources(), so hasDisconnectedMics reflects the most recent
 * such call. Setting builtinSource and the external connect or disconnect callbacks only notify
 * the listener, which has to call audioSources() again to see the change.
 */
package com.draronor.discoverykit.usecases.audio

import android.util.Log
import com.draronor.discoverykit.managers.smartMike.ExternalMic
import com.draronor.discoverykit.managers.smartMike.ExternalMicDelegate
import java.io.File

internal class AudioSourcesImpl(val externalMic: ExternalMic) : AudioSources, ExternalMicDelegate {

    override var listener: AudioSourcesListener? = null
    override var builtinSource: AudioLevelSource? = null
        set(value) {
            // Notifies the listener even when the same value is assigned again.
            field = value; refresh()
        }

    private var sources: List<AudioLevelSource> = mutableListOf()

    init {
        setup()
    }

    fun setup() {
        externalMic.addListener(this)
    }

    override fun audioSources(): List<AudioLevelSource> {
        // When present, the built-in source always comes first in the result.
        var all = listOf(builtinSource).filterNotNull()
        if (externalMic.isEnabled()) {
            val sources = externalMic.audioLevelSources()
            Log.d(TAG, "externalSources ${sources.map { "${it.state.toString()} - ${it.id}" }}")
            // Mics known before but no longer reported are kept and marked as disconnected
            val disconnectedMics = sources.let { audioSources ->
                this.sources.filter { prevMic ->
                    audioSources.find { newMic ->
                        newMic.id == prevMic.id
                    } == null
                }
            }
            // Example: cached [A, B] and reported [B, C] mark A as DISCONNECTED and store [A, B,
            // C]; on later calls A is still unreported, so it stays until the external mic is
            // disabled.
            disconnectedMics.forEach { mic ->
                mic.state = AudioLevelSourceState.DISCONNECTED
            }
            Log.d(TAG, "disconnectedMics ${disconnectedMics.map { "${it.state.toString()} - ${it.id}" }}")
            this.sources = (disconnectedMics + sources).toMutableList()
        } else {
            // Disabling the external mic drops the whole cache, disconnected entries included.
            this.sources = mutableListOf()
        }
        Log.d(TAG, "audioSources ${sources.map { "${it.state.toString()} - ${it.id}" }}")
        // Uses the cache just stored, so disconnected mics come before the live ones.
        all += sources
        return all
    }

    override val hasDisconnectedMics: Boolean
        get() = sources.any { it.state == AudioLevelSourceState.DISCONNECTED }

    fun refresh() {
        this.listener?.onUpdate()
    }

    override fun onDeviceConnected(id: Int) {
        refresh()
    }

    override fun onDeviceDisconnected(id: Int) {
        refresh()
    }

    override fun onSinglePress(id: String) {

    }

    override fun onDoublePress(id: String) {

    }

    override fun onBatteryLevel(id: String, battery: Int) {

    }

    override fun onStarted(outputFiles: Map<String, File>) {

    }

    override fun onStopped(outputFiles: Map<String, File>) {

    }

    companion object {
        val TAG: String = "AudioSourcesImpl"
    }
}
