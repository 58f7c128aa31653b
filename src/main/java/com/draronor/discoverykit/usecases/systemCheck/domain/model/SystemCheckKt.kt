@file:JvmName("SystemCheckKt")

package com.draronor.discoverykit.usecases.systemCheck.domain.model

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Helper function to copy input stream to file.
 */
fun File.copyInputStreamToFile(inputStream: InputStream) {
    // Closes both the input stream and the file, and replaces any existing file content.
    inputStream.use { input ->
        this.outputStream().use { fileOut ->
            input.copyTo(fileOut)
        }
    }
}

/**
 * Helper function to write the InputStream to a file at the given path.
 */
fun InputStream.toFile(path: String) {
    // Closes this stream when done, even if the copy fails.
    this.use { input ->
        FileOutputStream(File(path)).use { out ->
            input.copyTo(out)
        }
    }
}
