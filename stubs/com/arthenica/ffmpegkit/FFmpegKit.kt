// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry serves and which no served
// package can replace: a plain stand-in that lets its callers run. FFprobeKit reports what the
// platform's MediaExtractor reads; FFmpegKit.execute carries out only a plain stream copy of one
// input (`-i in [-map 0] -c copy [-y] out`) and fails every other command with return code 1.
package com.arthenica.ffmpegkit

import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.Locale

class ReturnCode(val value: Int) {
    override fun toString(): String = value.toString()

    companion object {
        const val SUCCESS = 0

        @JvmStatic
        fun isSuccess(returnCode: ReturnCode?): Boolean = returnCode?.value == SUCCESS
    }
}

class FFmpegSession(val returnCode: ReturnCode)

object FFmpegKit {
    private const val TAG = "FFmpegKit"

    @JvmStatic
    fun execute(command: String): FFmpegSession {
        val args = command.trim().split(Regex("\\s+"))
        val inputs = mutableListOf<String>()
        var copy = false
        var overwrite = false
        var i = 0
        while (i < args.size - 1) {
            when (args[i]) {
                "-i" -> inputs.add(args[++i])
                "-map" -> if (args[++i] != "0") return failed(command)
                "-c" -> copy = args[++i] == "copy"
                "-y" -> overwrite = true
                else -> return failed(command)
            }
            i++
        }
        val output = File(args.last())
        if (inputs.size != 1 || !copy || (output.exists() && !overwrite)) return failed(command)
        return try {
            File(inputs[0]).copyTo(output, overwrite = true)
            FFmpegSession(ReturnCode(ReturnCode.SUCCESS))
        } catch (e: IOException) {
            Log.e(TAG, "copy failed: $e")
            FFmpegSession(ReturnCode(1))
        }
    }

    private fun failed(command: String): FFmpegSession {
        Log.w(TAG, "not supported by this stand-in: $command")
        return FFmpegSession(ReturnCode(1))
    }
}

/** type is "video" or "audio" (the MIME type's first part); width and height only for video. */
class StreamInformation(val type: String?, val width: Long?, val height: Long?)

/** duration in seconds, as text ("95.900000"). */
class MediaInformation(val streams: List<StreamInformation>, val duration: String)

class MediaInformationSession(val mediaInformation: MediaInformation?)

object FFprobeKit {
    /** mediaInformation is null when the file cannot be read as media. */
    @JvmStatic
    fun getMediaInformation(path: String): MediaInformationSession {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(path)
            var durationUs = 0L
            val streams = (0 until extractor.trackCount).map { index ->
                val format = extractor.getTrackFormat(index)
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = maxOf(durationUs, format.getLong(MediaFormat.KEY_DURATION))
                }
                StreamInformation(
                    format.getString(MediaFormat.KEY_MIME)?.substringBefore('/'),
                    format.longOrNull(MediaFormat.KEY_WIDTH),
                    format.longOrNull(MediaFormat.KEY_HEIGHT)
                )
            }
            MediaInformationSession(
                MediaInformation(streams, String.format(Locale.ROOT, "%.6f", durationUs / 1_000_000.0))
            )
        } catch (e: IOException) {
            MediaInformationSession(null)
        } finally {
            extractor.release()
        }
    }

    private fun MediaFormat.longOrNull(key: String): Long? =
        if (containsKey(key)) getInteger(key).toLong() else null
}
