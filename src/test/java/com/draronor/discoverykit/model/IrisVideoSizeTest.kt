/*
 * Checks the size text IrisVideo.fileSizeText() gives for the file at its localPath: one temporary
 * file is written at 100 KB, then rewritten at 3 MB, and each text is read after its write.
 */
package com.draronor.discoverykit.model

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Locale

/** The size text of a recording's file: KB up to 1024 KB, then MB. */
@RunWith(RobolectricTestRunner::class)
class IrisVideoSizeTest {

    @Test
    fun sizeTextSwitchesToMegabytesAbove1024Kilobytes() {
        // Sets a US default locale so the expected texts hold on any machine.
        Locale.setDefault(Locale.US)
        val file = File.createTempFile("video", ".mp4")
        val video = IrisVideo().apply { localPath = file.toURI().toString() }
        file.writeBytes(ByteArray(100 * 1024))
        assertEquals("100.00 KB", video.fileSizeText())
        file.writeBytes(ByteArray(3 * 1024 * 1024))
        assertEquals("3.00 MB", video.fileSizeText())
        file.delete()
    }
}
