package com.draronor.discoverykit.managers.smartMike

import android.media.MediaRecorder
import android.os.Environment
import app.enums.ButtonEvent
import app.enums.MicModel
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.usecases.recording.presentation.view.BluetoothMicState
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.utils.EncryptorManager
import com.draronor.discoverykit.utils.VideoUtils
import com.solvifen.swiss.provide.SmartMikeRig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowStatFs
import replacement.smartmike.SmartMike
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class SmartMikeAppTest {

    private val rig = SmartMikeRig(false)

    @After
    fun tearDown() = rig.close()

    private fun mike(serial: Int, millivolts: Int) =
        SmartMike(MicModel.M_MIKE.code, "0.4.30", "SMK202400000000$serial", millivolts)

    @Test
    fun presenterConnectsTheMicrophones() {
        val presenter = launchWithDualAudio(true).presenter
        val mic = presenter.externalMic
        rig.connect(FIRST, "SmartMike+", mike(1, 3460), 0)
        rig.connect(SECOND, "SmartMike+", mike(2, 3920), 1)
        SmartMikeRig.waitFor { mic.batteryLevelFromId(SECOND) != null }

        assertEquals(2, mic.numMicsConnected)
        assertEquals(listOf(FIRST, SECOND), mic.audioLevelSources().map { it.id })
        // 3000 mV is empty, 3920 mV full
        assertEquals(50, mic.batteryLevelFromId(FIRST))
        assertEquals(100, mic.batteryLevelFromId(SECOND))
        // only the first position is listed
        assertEquals(listOf(MicInfo("SmartMike+", FIRST)), mic.devicesConnected())
        // the microphone button shows a SmartMike; a headset battery the phone can't read counts as fine
        assertEquals(R.drawable.audio_smartmike, presenter.micImage.value)
        assertEquals(BluetoothMicState.CONNECTED, presenter.btMicState.value)

        // the dual-mic switch of the recording settings turned off
        presenter.setDualAudioOptionEnabled(false)
        SmartMikeRig.waitFor { mic.numMicsConnected == 0 }
        assertTrue(mic.audioLevelSources().isEmpty())
    }

    @Test
    @Config(shadows = [WritingMediaRecorder::class])
    fun dualAudioRecordingWritesOneAacPerMicrophoneAndKeepsTheVideoWhenTheMixFails() {
        PersonalDeviceManager(rig.context).setRecordingOption(RecordingOptionOnlyAudio().apply { enabled = true })
        val presenter = launchWithDualAudio(true).presenter
        presenter.authenticatedUser(runBlocking { presenter.interactor.createNewUser("anna") })
        val first = rig.connect(FIRST, "SmartMike+", mike(1, 3460), 0)
        val second = rig.connect(SECOND, "SmartMike+", mike(2, 3920), 1)
        // the device's free storage; the recording indicator blinks for as long as it records, so the
        // screen's frames run as the clock goes on, not ahead of it
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000)
        ShadowChoreographer.setPaused(true)

        // the SmartMike's button starts and stops the recording
        first.press(ButtonEvent.SINGLE_PRESS.ordinal)
        SmartMikeRig.waitFor { presenter.externalMic.isAnyMicRecording() }
        val video = presenter.irisVideo!!
        first.hear(level(0x4000))
        second.hear(level(0x2000))
        SmartMikeRig.waitFor { video.audioFiles == null && File(video.localPath!!).length() > 0 }
        Thread.sleep(1500)
        first.press(ButtonEvent.SINGLE_PRESS.ordinal)
        SmartMikeRig.waitFor { !presenter.isRecording() }

        val tracks = video.audioFiles!!.map(::File)
        assertEquals(2, tracks.size)
        // each track is AAC-LC in ADTS frames and carries its own microphone (the shadow encoder passes PCM through)
        assertTrue(samples(tracks[0], 0x4000) > 44100)
        assertEquals(0, samples(tracks[0], 0x2000))
        assertTrue(samples(tracks[1], 0x2000) > 44100)
        assertEquals(0, samples(tracks[1], 0x4000))
        val original = VideoUtils.calculateMD5(video.getFile())

        // the mix runs when the video is prepared for upload; the ffmpeg stand-in can't mix, so the
        // app keeps the video as it was and the tracks beside it
        assertTrue(runBlocking { EncryptorManager().encryptVideo(video) } is Result.Ok)
        assertTrue(ShadowLog.getLogsForTag("AudioTracksEditorImpl").any { it.msg.startsWith("Error merging video and audio") })
        assertFalse(File(video.localPath + EncryptorManager.mixedFileExtension).exists())
        assertEquals(original, video.sha256)
        assertTrue(tracks.all { it.exists() })
    }

    /** One second of 44.1 kHz stereo at the given sample value. */
    private fun level(value: Int) = ByteArray(44100 * 4) { (if (it % 2 == 0) value else value shr 8).toByte() }

    /** Counts the samples of the value in an ADTS file: AAC-LC, 44.1 kHz, stereo frames end to end. */
    private fun samples(file: File, value: Int): Int {
        val bytes = file.readBytes()
        var count = 0
        var at = 0
        while (at < bytes.size) {
            assertEquals(0xFF, bytes[at].toInt() and 0xFF)
            assertEquals(0xF1, bytes[at + 1].toInt() and 0xFF)
            // profile LC, frequency index 4 (44.1 kHz), two channels
            assertEquals(0x50, bytes[at + 2].toInt() and 0xFF)
            assertEquals(0x80, bytes[at + 3].toInt() and 0xC0)
            val length = (bytes[at + 3].toInt() and 3 shl 11) or (bytes[at + 4].toInt() and 0xFF shl 3) or (bytes[at + 5].toInt() and 0xFF shr 5)
            for (i in at + 7 until at + length - 1 step 2) {
                if ((bytes[i].toInt() and 0xFF or (bytes[i + 1].toInt() shl 8)) == value) count++
            }
            at += length
        }
        assertEquals(bytes.size, at)
        return count
    }

    companion object {
        const val FIRST = "12:FC:08:01:00:01"
        const val SECOND = "12:FC:08:01:00:02"
    }
}

/** The device's recorder: Robolectric's writes no file; this one writes the bundled sample video as it starts. */
@Implements(MediaRecorder::class)
class WritingMediaRecorder : ShadowMediaRecorder() {
    override fun start() {
        super.start()
        RuntimeEnvironment.getApplication().assets.open("sampleipod.m4v").use { input ->
            File(outputPath).outputStream().use { input.copyTo(it) }
        }
    }
}
