package com.draronor.discoverykit.managers.smartMike

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.io.File
import java.io.FileOutputStream

/**
 * Encodes 16-bit PCM from one external microphone (id: its MAC address) to AAC-LC and writes it
 * to an .aac file as ADTS frames. initialize starts a file; release ends it and may be called more
 * than once. Chunks that arrive before initialize or after release are dropped.
 */
class PcmToAacRecorder(val id: String) {

    var outputFile: File? = null
        private set

    private var codec: MediaCodec? = null
    private var output: FileOutputStream? = null
    private var sampleRate = 0
    private var channels = 0
    private var presentationTimeUs = 0L
    private val bufferInfo = MediaCodec.BufferInfo()

    @Synchronized
    fun initialize(path: String, sampleRate: Int, channels: Int) {
        release()
        this.sampleRate = sampleRate
        this.channels = channels
        presentationTimeUs = 0L
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE)
        }
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC).apply {
            configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            start()
        }
        outputFile = File(path)
        output = FileOutputStream(path)
    }

    @Synchronized
    fun convertPcmToAac(pcm: ByteArray) {
        val codec = codec ?: return
        var offset = 0
        var attempts = 0
        while (offset < pcm.size && attempts++ < MAX_ATTEMPTS) {
            val index = codec.dequeueInputBuffer(TIMEOUT_US)
            if (index < 0) {
                // No free input buffer: writing out finished frames frees one.
                drain(codec, untilEnd = false)
                continue
            }
            val buffer = codec.getInputBuffer(index) ?: continue
            buffer.clear()
            val length = minOf(buffer.remaining(), pcm.size - offset)
            buffer.put(pcm, offset, length)
            codec.queueInputBuffer(index, 0, length, presentationTimeUs, 0)
            presentationTimeUs += length * 1_000_000L / (BYTES_PER_SAMPLE * channels * sampleRate)
            offset += length
            drain(codec, untilEnd = false)
        }
    }

    /** Encodes what is still buffered, then closes the file and frees the encoder. */
    @Synchronized
    fun release() {
        codec?.let { codec ->
            val index = codec.dequeueInputBuffer(TIMEOUT_US)
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                drain(codec, untilEnd = true)
            }
            codec.stop()
            codec.release()
        }
        codec = null
        output?.close()
        output = null
    }

    /** Writes every finished frame; with untilEnd, waits for the end-of-stream frame. */
    private fun drain(codec: MediaCodec, untilEnd: Boolean) {
        var waits = 0
        while (true) {
            val index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd || ++waits > MAX_ATTEMPTS) return
                continue
            }
            // Format and buffer changes carry no data.
            if (index < 0) continue
            val isConfig = bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
            if (!isConfig && bufferInfo.size > 0) {
                val buffer = codec.getOutputBuffer(index)
                if (buffer != null) {
                    val frame = ByteArray(bufferInfo.size + ADTS_HEADER_SIZE)
                    writeAdtsHeader(frame)
                    buffer.position(bufferInfo.offset)
                    buffer.get(frame, ADTS_HEADER_SIZE, bufferInfo.size)
                    output?.write(frame)
                }
            }
            codec.releaseOutputBuffer(index, false)
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
        }
    }

    /** The 7-byte ADTS header (MPEG-4, no CRC) of one AAC-LC frame whose total size is frame.size. */
    private fun writeAdtsHeader(frame: ByteArray) {
        val length = frame.size
        val profile = 2 // AAC LC
        val frequencyIndex = SAMPLE_RATES.indexOf(sampleRate).takeIf { it >= 0 } ?: SAMPLE_RATES.indexOf(44100)
        frame[0] = 0xFF.toByte()
        frame[1] = 0xF1.toByte()
        frame[2] = (((profile - 1) shl 6) or (frequencyIndex shl 2) or (channels shr 2)).toByte()
        frame[3] = (((channels and 3) shl 6) or (length shr 11)).toByte()
        frame[4] = ((length and 0x7FF) shr 3).toByte()
        frame[5] = (((length and 7) shl 5) or 0x1F).toByte()
        frame[6] = 0xFC.toByte()
    }

    private companion object {
        const val BIT_RATE = 128_000
        const val MAX_INPUT_SIZE = 16 * 1024
        const val TIMEOUT_US = 10_000L
        const val MAX_ATTEMPTS = 100
        const val BYTES_PER_SAMPLE = 2
        const val ADTS_HEADER_SIZE = 7
        val SAMPLE_RATES = listOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
    }
}
