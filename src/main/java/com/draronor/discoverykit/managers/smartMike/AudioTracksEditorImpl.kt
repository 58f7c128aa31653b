/*
 * Muxes a list of audio files into a video with FFmpegKit, after padding short tracks with
 * silence. FFprobe reads each duration in whole seconds. A track more than Audio_Threshold seconds
 * shorter than the video gets a concat list made of itself plus one-second silent clips. The
 * padded result replaces the original file in place. One FFmpeg command then copies the video's
 * streams and each audio file's audio streams, without re-encoding, into outputPath. Silence files
 * and concat lists are written next to each audio file, with extensions from EncryptorManager, and
 * deleted afterwards.
 */
package com.draronor.discoverykit.managers.smartMike

import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import com.draronor.discoverykit.utils.EncryptorManager
import java.io.File
import java.io.IOException

class AudioTracksEditorImpl : AudioTracksEditor {

    /**
     * Returns false without running FFmpeg when the list is empty, the video is missing or its
     * probe fails. Otherwise it returns whether the final merge succeeded; padding failures are
     * only logged.
     */
    override fun addAudioTrackToVideo(videoPath: String, audioPaths: List<String>, outputPath: String): Boolean {
        Log.d(TAG, "addAudioTrackToVideo start")
        if (audioPaths.isEmpty()) return false
        if (!File(videoPath).exists()) return false
        // Durations are cut to whole seconds: 30.9 s becomes 30.
        val videoDurationSeconds = (FFprobeKit.getMediaInformation(videoPath).mediaInformation ?: return false).duration.toDouble().toLong()

        for (audioPath in audioPaths) {
            // An audio file whose probe fails is skipped for padding but still goes into the merge
            // below.
            val audioDurationSeconds = (FFprobeKit.getMediaInformation(audioPath).mediaInformation ?: continue).duration.toDouble().toLong()
            // Example: a 30 s video and a 12 s track give 18, which is above the threshold of 10,
            // so 18 silent clips are appended. A gap of exactly 10 s is not padded.
            val silenceAudioNeeded = videoDurationSeconds - audioDurationSeconds
            // Pad audio tracks that are noticeably shorter than the video with one-second silence chunks
            if (videoDurationSeconds > audioDurationSeconds && (videoDurationSeconds - audioDurationSeconds) > Audio_Threshold) {
                val silenceFilePath = "$audioPath${EncryptorManager.silenceExtension}"
                val silenceFileOutPath = "$audioPath${EncryptorManager.concatSilenceExtension}"
                val silenceFile = generateSilenceFile(silenceFilePath)
                if (silenceFile != null) {
                    val tempOutputPath = "$audioPath${EncryptorManager.audioSilencedExtension}"
                    val concatFileName = generateConcatFile(silenceFile, audioPath, silenceAudioNeeded, silenceFileOutPath)
                    val tempAudioFile = File(tempOutputPath)
                    // "-safe 0" lets the concat demuxer accept the absolute paths written in the
                    // list. "-c copy" joins the pieces without re-encoding.
                    val audioConcatCommand = "-f concat -safe 0 -i $concatFileName -c copy $tempOutputPath"
                    val returnCode = FFmpegKit.execute(audioConcatCommand)
                    val sourceFileToOverride = File(audioPath)
                    Log.d(TAG, "command adding silence: \n  $audioConcatCommand")
                    if (ReturnCode.isSuccess(returnCode.returnCode)) {
                        Log.d(TAG, "Added silence")
                        // The original is deleted first so the padded temp file can take its name.
                        // Later steps, including the merge, then read the padded track from the
                        // same path.
                        sourceFileToOverride.delete()
                        tempAudioFile.renameTo(sourceFileToOverride)
                        tempAudioFile.delete()
                    } else {
                        Log.e(TAG, "Error adding silence: ${returnCode.returnCode} ")
                    }
                    File(silenceFile).delete()
                    File(silenceFileOutPath).delete()
                } else {
                    Log.e(TAG, "Error generating silence file")
                }
            }
        }

        val mergeCommand = StringBuilder()
        mergeCommand.append("-i $videoPath ")
        audioPaths.forEach {
            mergeCommand.append("-i $it ")
        }
        // "-map 0" keeps every stream of the video, including any audio it already has. Input i
        // (1-based) adds only its audio streams. With two tracks this gives "-map 0 -map 1:a -map
        // 2:a".
        mergeCommand.append("-map 0 ")
        var streamIndex = 0
        audioPaths.forEach {
            streamIndex += 1
            mergeCommand.append("-map $streamIndex:a ")
        }
        // "-y" overwrites an existing outputPath.
        mergeCommand.append("-c:v copy -c:a copy -y $outputPath")

        val session = FFmpegKit.execute(mergeCommand.toString())
        return if (ReturnCode.isSuccess(session.returnCode)) {
            Log.d(TAG, "Video and audio merge successful: \n  $mergeCommand")
            true
        } else {
            Log.e(TAG, "Error merging video and audio: ${session.returnCode}")
            false
        }
    }


    /**
     * Renders one second of silent stereo 44.1 kHz AAC to output. Returns that path, or null if
     * FFmpeg fails.
     */
    private fun generateSilenceFile(output: String): String? {
        val command = "-f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 -t 1 -c:a aac $output"
        return try {
            val session = FFmpegKit.execute(command).returnCode
            if (!ReturnCode.isSuccess(session)) {
                null
            } else {
                output
            }
        } catch (e: IOException) {
            null
        } catch (e: InterruptedException) {
            null
        }
    }


    /**
     * Writes an FFmpeg concat list: the audio file first, then the silence clip repeated once per
     * second. For example, seconds = 3 gives four "file" lines. Zero or negative seconds lists
     * only the audio. Returns null if the write throws.
     */
    private fun generateConcatFile(silencePath: String, audioPath: String, seconds: Long, output: String): String? {
        val stringBuilder = StringBuilder()
        stringBuilder.append("file '$audioPath'")
        stringBuilder.append('\n')
        var counterSeconds = 0L
        while (counterSeconds < seconds) {
            stringBuilder.append("file '$silencePath'")
            stringBuilder.append('\n')
            counterSeconds++
        }
        return try {
            File(output).writeText(stringBuilder.toString())
            output
        } catch (e: Exception) {
            null
        }
    }


    companion object {
        const val TAG = "AudioTracksEditorImpl"
        /**
         * Gap in whole seconds that a track must exceed before it is padded.
         */
        const val Audio_Threshold = 10
    }

}
