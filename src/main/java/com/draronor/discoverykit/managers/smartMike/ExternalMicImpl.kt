/*
 * Connects the app to a two-slot external mic SDK and turns each connected mic's PCM stream into
 * its own AAC file, keyed by the mic's MAC address. A device-state callback creates a recorder for
 * a slot when a mic connects and removes it when the mic drops; posToMac and recorders are updated
 * together so slots and MACs stay in step. start() switches every recorder into encoding and
 * reports their files. stop() releases the recorders and rebuilds each one with a fresh file for
 * the next take. start, stop, connect and disconnect do nothing unless dual audio is enabled.
 */
package com.draronor.discoverykit.managers.smartMike

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.usecases.audio.AudioLevelSource
import com.draronor.discoverykit.usecases.audio.ExternalMicAudioSource
import com.draronor.discoverykit.usecases.recordingSettings.domain.SmartMikeEnabled
import com.draronor.discoverykit.utils.UrlHelper
import com.solvifen.swiss.provide.SWDeviceManager
import com.solvifen.swiss.provide.enums.AudioBitrate
import com.solvifen.swiss.provide.enums.PressQuickset
import com.solvifen.swiss.provide.enums.SampleRate
import com.solvifen.swiss.provide.listeren.OnBatteryListener
import com.solvifen.swiss.provide.listeren.OnReadListener
import com.solvifen.swiss.provide.listeren.OnSwissListener
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID

class ExternalMicImpl(val context: Context, val personalDeviceManager: PersonalDeviceManager) :
    ExternalMic {

    companion object {
        const val TAG = "ExternalMicImpl"
        const val CHANNELS = 2
        const val SAMPLE_RATE = 44100
    }

    /**
     * Receives one slot's PCM callbacks; a chunk reaches the AAC encoder only between
     * startRecording and stopRecording.
     */
    class ExternalMicAudio(val recorder: PcmToAacRecorder) : OnReadListener {
        companion object {
            val TAG = "ExternalMicAudio"
        }

        interface Listener {
            fun onData(pcm: ByteArray)
        }

        var isRecording: Boolean = false

        /**
         * Held weakly, so this callback target does not keep the listener from being garbage
         * collected.
         */
        var listener: WeakReference<Listener>? = null

        override fun onReadEnd() {
        }

        override fun onRead(pcm: ByteArray?, totalLegth: Long, timestamp: Long) {
            if (pcm != null) {
                if (isRecording) {
                    recorder.convertPcmToAac(pcm)
                }
                // Data is forwarded even while not recording, so consumers built by
                // audioLevelSources still get samples between takes.
                listener?.get()?.onData(pcm)
            }
        }

        fun startRecording() {
            isRecording = true
        }

        fun stopRecording() {
            isRecording = false
            // Releasing ends this encoder for good, which is why stop() replaces the whole object
            // afterwards.
            recorder.release()
        }

    }

    // region Properties
    private val swissInstance = SWDeviceManager.getInstance()

    /**
     * Keyed by MAC address, not by slot; posToMac maps slots to these keys.
     */
    private val recorders = mutableMapOf<String, ExternalMicAudio>()

    override fun isEnabled(): Boolean =
        personalDeviceManager.getRecordingOption<SmartMikeEnabled>().enabled == true

    override fun isAnyMicRecording(): Boolean = recorders.any { it.value.isRecording }

    private val listeners = mutableListOf<ExternalMicDelegate>()
    private val batteryLevels = mutableMapOf<String, Int>()

    /**
     * Snapshot taken in start() and reported again in stop(), because stop() replaces the
     * recorders and their files.
     */
    private var fileUrls = emptyMap<String, File>()
    // endregion

    private val isAllowed: Boolean
        get() = DualAudioSettings.dualAudioEnabled()

    override fun start(idRecording: String) {
        if (!isAllowed) return

        swissInstance.setAudioStartTime(SystemClock.elapsedRealtime())

        recorders.forEach {
            it.value.startRecording()
        }

        // Assumes every recorder has a non-null outputFile; a null here throws
        // NullPointerException.
        fileUrls = recorders.mapValues { it.value.recorder.outputFile!! }
        listeners.forEach {
            it.onStarted(fileUrls)
        }
    }

    override fun stop() {
        if (!isAllowed) return

        recorders.forEach {
            it.value.stopRecording()
        }

        // Recreate each recorder with a fresh output file
        recorders.values.mapIndexed { index, externalMicAudio ->
            val id = externalMicAudio.recorder.id
            // The list is built first so the map is not modified while being iterated. The
            // position comes from the position-to-MAC lookup, else the map's insertion order.
            Pair(id, posToMac.entries.firstOrNull { it.value == id }?.key ?: index)
        }.forEach {
            // Example: with A at slot 0 and B at slot 1, A is released and rebuilt at slot 0,
            // which also re-registers the SDK read listener for that slot on the new object.
            removeRecorder(it.first)
            setRecorder(it.first, it.second)
        }

        listeners.forEach {
            it.onStopped(fileUrls)
        }
    }

    override fun addListener(listener: ExternalMicDelegate) {
        // Adding the same delegate twice is ignored.
        if (listeners.contains(listener)) return
        listeners.add(listener)
    }

    override fun removeListener(listener: ExternalMicDelegate) {
        listeners.remove(listener)
    }

    override fun connect() {
        if (!isAllowed) return

        // Failures while setting callbacks are swallowed, and the connect sequence continues.
        try {
            swissInstance.setOnSwissListener(SwissListener())
            swissInstance.setOnBatteryListener(SwissBatteryListener())
        } catch (ignore: Exception) {
        }
        swissInstance.setSampleRate(SampleRate.SAMPLE_RATE_44K)
        swissInstance.setChannels(CHANNELS)
        swissInstance.connect()
    }

    override fun disconnect() {
        if (!isAllowed) return

        removeRecorders()
        swissInstance.disconnect()
    }

    override fun isConnected(): Boolean = numMicsConnected > 0

    override val numMicsConnected: Int
        get() {
            return when {
                // Slot 1 counts only if slot 0 is also connected: slot 1 alone gives 0.
                swissInstance.isConnected(0) && swissInstance.isConnected(1) -> 2
                swissInstance.isConnected(0) -> 1
                else -> 0
            }
        }

    override fun audioLevelSources(): List<AudioLevelSource> {
        return recorders.map {
            ExternalMicAudioSource(it.key, it.value)
        }
    }

    override fun batteryLevelFromId(id: String): Int? {
        return batteryLevels[id]
    }

    override fun devicesConnected(): List<MicInfo> {
        val list = mutableListOf<MicInfo>()

        // Only slot 0 is listed; a mic at slot 1 never appears here.
        if (swissInstance.isConnected(0)) {
            list.add(
                MicInfo(
                    name = swissInstance.getDeviceInfo(0).deviceName,
                    address = swissInstance.getMacAddress(0),
                )
            )
        }

        return list
    }

    private fun setRecorder(id: String, pos: Int) {
        Log.d(TAG, "setRecorder ${pos} - $id")
        val newRecorder = ExternalMicAudio(PcmToAacRecorder(id))
        // The random UUID suffix gives each take its own file name.
        newRecorder.recorder.initialize(
            UrlHelper.generateVideoFilePath(
                context,
                "_${UUID.randomUUID()}.aac",
                null
            ), SAMPLE_RATE, CHANNELS
        )
        // Registered before storing, so this slot's PCM now goes to the new object.
        swissInstance.setReadListener(newRecorder, pos)
        recorders[id] = newRecorder
    }

    private fun removeRecorder(id: String) {
        recorders.remove(id)?.let {
            it.recorder.release()
        }
    }

    private fun removeRecorders() {
        // Keys are copied first, so removal does not change the map during iteration.
        recorders.keys.toTypedArray().forEach {
            removeRecorder(it)
        }
    }

    /**
     * Slot (0 or 1) to MAC address of the mic currently at that slot.
     */
    private val posToMac = mutableMapOf<Int, String>()

    inner class SwissListener : OnSwissListener {
        override fun onDeviceState(deviceName: String?, connected: Boolean, pos: Int) {
            Log.d(TAG, "onDeviceState ${connected} ${pos} - pos 0 connected: ${swissInstance.isConnected(0)} pos 1 connected: ${swissInstance.isConnected(1)}")

            // The recorder exists before delegates hear of the connection. The SDK then starts
            // streaming, but encoding waits for start().
            if (connected) {
                val macAddress = swissInstance.getMacAddress(pos)
                posToMac[pos] = macAddress
                Log.d(TAG, "onDeviceState $connected $macAddress")
                setRecorder(macAddress, pos)
                listeners.forEach {
                    it.onDeviceConnected(pos)
                }
                swissInstance.setDoublePressEvent(PressQuickset.NORMAL, pos)
                swissInstance.setAppState(false, pos)
                swissInstance.setAudioStartTime(SystemClock.elapsedRealtime())
                swissInstance.startRecord(AudioBitrate.HIGH_BITRATE, pos)
            } else {
                posToMac.remove(pos)?.let {
                    removeRecorder(it)
                }
                // Example: {0:A, 1:B} and slot 0 drops gives {1:B}, which becomes {0:B}.
                if (pos == 0 && posToMac.isNotEmpty()) {
                    posToMac.remove(1)?.let {
                        posToMac[0] = it
                    }
                }
                listeners.forEach {
                    it.onDeviceDisconnected(pos)
                }
            }
        }

        // Presses are reported by MAC address, looked up from the slot at event time.
        override fun onSinglePress(pos: Int) {
            val macAddress = swissInstance.getMacAddress(pos)
            listeners.forEach {
                it.onSinglePress(macAddress)
            }
        }

        override fun onDoublePress(pos: Int) {
            val macAddress = swissInstance.getMacAddress(pos)
            listeners.forEach {
                it.onDoublePress(macAddress)
            }
        }

        override fun onDeviceSn(serialNumber: String?, pos: Int) {

        }

        override fun onRecord(pos: Int) {

        }
    }

    inner class SwissBatteryListener : OnBatteryListener {
        override fun onBattery(level: Int, pos: Int) {
            val macAddress = swissInstance.getMacAddress(pos)
            // Cached by MAC address so batteryLevelFromId can answer later.
            batteryLevels[macAddress] = level
            listeners.forEach {
                it.onBatteryLevel(macAddress, level)
            }
        }
    }
}
