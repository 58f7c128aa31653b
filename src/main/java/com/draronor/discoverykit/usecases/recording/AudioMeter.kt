package com.draronor.discoverykit.usecases.recording

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs

/**
 * Level meter of the built-in microphone while no recorder holds it, and of 16-bit PCM chunks.
 * Levels run from 0 to 100, the same scale as the recorders' amplitudes.
 */
class AudioMeter private constructor() {

    /**
     * Opens the microphone for one short read, so it is free again between polls. Without the
     * record permission, or when the microphone is busy, the level is 0.
     */
    @SuppressLint("MissingPermission")
    fun getAmplitude(): Int {
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        if (bufferSize <= 0) return 0
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
        } catch (e: Exception) {
            return 0
        }
        return try {
            if (record.state != AudioRecord.STATE_INITIALIZED) return 0
            val buffer = ByteBuffer.allocateDirect(bufferSize)
            record.startRecording()
            val read = record.read(buffer, bufferSize)
            record.stop()
            if (read <= 0) 0 else {
                buffer.limit(read)
                getAmplitude(buffer).toInt()
            }
        } catch (e: Exception) {
            0
        } finally {
            record.release()
        }
    }

    /**
     * Peak level of a chunk of 16-bit little-endian PCM, from the buffer's position to its limit.
     */
    fun getAmplitude(pcm: ByteBuffer): Double {
        val samples = pcm.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        var peak = 0
        while (samples.hasRemaining()) {
            peak = maxOf(peak, abs(samples.get().toInt()))
        }
        return minOf(peak, Short.MAX_VALUE.toInt()) / Short.MAX_VALUE.toDouble() * 100
    }

    companion object {
        private const val SAMPLE_RATE = 44100
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT

        private val instance = AudioMeter()

        fun getInstance(): AudioMeter = instance
    }
}
