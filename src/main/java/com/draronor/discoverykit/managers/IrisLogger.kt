/*
 * Sends log lines to Loggly, each tagged with a random per-process session ID, a device UUID and
 * whether the device is in personal mode. init configures the Loggly client with its token and
 * tag. The logInfo and logError variants each build one text line per event, optionally naming a
 * reflection or a video. forceToUpload pushes pending lines on a separate thread.
 */
package com.draronor.discoverykit.managers

import android.content.Context
import com.inrista.loggliest.Loggly
import com.draronor.discoverykit.application.DeviceUuid
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import java.util.UUID

/**
 * Property initializers run on first access, so DraroNorApplication.appContext must already be
 * set.
 */
object IrisLogger {

    /**
     * Generated once when the object initializes, so every line from one process run shares it and
     * a restart gets a new one.
     */
    private val sessionID = UUID.randomUUID().toString()
    private val deviceUuid = DeviceUuid(DraroNorApplication.appContext)
    /**
     * isPersonalDevice is queried on every log call, so a mode change shows in the next line.
     */
    private val personalDeviceManager = PersonalDeviceManager(DraroNorApplication.appContext)

    /**
     * Configures the shared Loggly client with the token and the tag applied to every later line.
     */
    fun init(context: Context) {
        Loggly.with(context, "YOUR_LOGGLY_TOKEN")
                .tag("com.draronor.discoverykit-android")
                .init()
    }

    /**
     * Used for reflections
     */
     fun logInfo(reflection: IrisReflection?, message: String) {
         // A null reflection still prints, for example "Saved. Reflection: null sessionId: ...".
         val reflectionString = reflection?.toString()
         val personal = personalDeviceManager.isPersonalDevice()
         Loggly.i(
                 "info",
                 "$message. " +
                         "Reflection: $reflectionString " +
                         "sessionId: $sessionID " +
                         "deviceUUID: ${deviceUuid.deviceUuid} " +
                         "personalMode: $personal"
         )
    }

    /**
     * Used for videos
     */
     fun logInfo(video: IrisVideo?, message: String) {
         val videoString = video?.toString()
         val personal = personalDeviceManager.isPersonalDevice()
         Loggly.i(
                 "info",
                 "$message. " +
                         "Video: $videoString " +
                         "sessionId: $sessionID " +
                         "deviceUUID: ${deviceUuid.deviceUuid} " +
                         "personalMode: $personal"
         )
    }

    /**
     * Used for generic logging, not reflection/video specific
     */
    fun logInfo(message: String) {
        // No period follows the message here, as in "Upload done sessionId: ...".
        val personal = personalDeviceManager.isPersonalDevice()
        Loggly.i(
                "info",
                "$message " +
                        "sessionId: $sessionID " +
                        "deviceUUID: ${deviceUuid.deviceUuid} " +
                        "personalMode: $personal"
        )
    }

    /**
     * Used for errors on reflections with messages
     */
      fun logError(reflection: IrisReflection?, message: String, errorMessage: String? = null) {
          val reflectionString = reflection?.toString()
          val personal = personalDeviceManager.isPersonalDevice()
          // When errorMessage is omitted it prints as null, for example "Upload failed - null.
          // Reflection: ...".
          Loggly.e(
                  "error",
                  "$message - $errorMessage. " +
                        "Reflection: $reflectionString " +
                        "sessionId: $sessionID " +
                        "deviceUUID: ${deviceUuid.deviceUuid} " +
                        "personalMode: $personal"
          )
    }

    /**
     * Used for errors on videos with messages
     */
      fun logErrorVideo(video: IrisVideo?, message: String, errorMessage: String? = null) {
          // Uses the same layout as logError but with a Video field.
          val videoString = video?.toString()
          val personal = personalDeviceManager.isPersonalDevice()
          Loggly.e(
                  "error",
                  "$message - $errorMessage. " +
                        "Video: $videoString " +
                        "sessionId: $sessionID " +
                        "deviceUUID: ${deviceUuid.deviceUuid} " +
                        "personalMode: $personal"
          )
    }

    /**
     * Used to force a immediate upload of all pending logs
     */
    fun forceToUpload() {
        // A new thread per call keeps the upload off the caller's thread, and this method returns
        // at once.
        Thread {
            Loggly.forceUpload()
        }.start()
    }
}
