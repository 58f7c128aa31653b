/*
 * Callbacks that report recording start and stop with a file URL, plus errors.
 */
package com.draronor.discoverykit.usecases.recording

interface MovieRecorderListener {

    fun onRecordingStarted(fileUrl : String)
    fun onRecordingStopped(fileUrl : String)
    fun onError(error: Error)
    fun onCameraStoppedStarted()

}
