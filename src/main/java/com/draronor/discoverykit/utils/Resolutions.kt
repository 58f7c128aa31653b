package com.draronor.discoverykit.utils

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.util.Size
import com.draronor.discoverykit.usecases.recording.presentation.view.CameraGLViewExtension
import com.draronor.discoverykit.usecases.recording.presentation.view.is169Resolution
import com.draronor.discoverykit.usecases.recording.presentation.view.quality

internal class Resolutions(val context: Context) {
    /**
     * Function returns all 16 by 9 resolutions, where the first resolution in the sequence
     * is the smallest, and the last resolution is the biggest in total size in pixels.
     * */
    fun camera169ResAvailable(frontCamera: Boolean = true): List<Size>? = camera169ResAvailable(
        CameraGLViewExtension.getFrontFacingCameraId(
            context.getSystemService(Context.CAMERA_SERVICE) as CameraManager,
            if (frontCamera) 0 else 1
        )
    )


    fun cameraResAvailable(frontCamera: Boolean = true): List<Size>? = cameraResAvailable(
        CameraGLViewExtension.getFrontFacingCameraId(
            context.getSystemService(Context.CAMERA_SERVICE) as CameraManager,
            if (frontCamera) 0 else 1
        )
    )

    /**
     * Function to get camera resolutions available in 16:9 ratio.
     * */
    private fun camera169ResAvailable(cameraID: String?): List<Size>? {
        cameraResAvailable(cameraID)?.let { list ->
            return list.filter {
                it.is169Resolution() &&
                        it.quality() != null // return sizes that are equal to the specific quality
            }.sortedBy { it.width * it.height } // sort list from the smallest resolution to the biggest
        }

        // if the resolution list was null return null
        return null
    }

    /**
     * Function to get camera resolutions.
     * */
    private fun cameraResAvailable(cameraID: String?): List<Size>? {
        val cameraManager: CameraManager =
            context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        // getting list of available camera ids matching the requested id
        val list = cameraManager.cameraIdList.filter { it == cameraID }

        // take first element of the filtered list to have the first one id
        list.firstOrNull()?.let { firstFrontCameraId ->
            // receiving camera characteristic
            val characteristic = cameraManager.getCameraCharacteristics(firstFrontCameraId)

            // taking the map of characteristic
            characteristic.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.let { map ->
                // getting available output resolutions from range of resolutions specified in the map
                map.getOutputSizes(MediaRecorder::class.java)?.let {
                    // sort the loaded list by width from the lowest to the biggest
                    return it.sortedBy {
                        it.width
                    }
                }
            }
        }

        return null
    }

    fun getClosest16by9Size(screenWidth: Int, screenHeight: Int): Size {
        return if (screenWidth.toDouble() / screenHeight > 16.0 / 9.0) {
            // Calculate the closest 16:9 size based on the height
            val width = screenHeight * 16 / 9
            val height = screenHeight
            Size(width, height)
        } else {
            // Calculate the closest 16:9 size based on the width
            val width = screenWidth
            val height = screenWidth * 9 / 16

            Size(width, height)
        }
    }

    @Throws(CameraAccessException::class)
    fun numOfCamerasAvailable(): Int {
        val cameraManager: CameraManager =
            context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        return cameraManager.cameraIdList.size
    }

}
