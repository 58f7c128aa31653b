package com.draronor.discoverykit.usecases.recording

import androidx.camera.core.CameraEffect

/**
 * CameraEffect that routes the camera feed of the given targets through an EdgeSurfaceCameraProcessor
 */
class EdgeSurfaceCameraEffect(
    targets: Int = PREVIEW or VIDEO_CAPTURE,
    private val processor: EdgeSurfaceCameraProcessor = EdgeSurfaceCameraProcessor(),
) : CameraEffect(
    targets,
    processor.getGlExecutor(),
    processor,
    { _: Throwable?->}
) {
    /**
     * Releases the processor
     */
    fun release(){
        // This also releases a processor passed in by the caller. Processor errors are dropped by
        // the empty listener above.
        processor.release()
    }
}
