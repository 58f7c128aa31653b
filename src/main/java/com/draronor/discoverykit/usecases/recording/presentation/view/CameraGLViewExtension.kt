/*
 * Stateless Camera2 helpers, exposed as static methods, that read a CameraManager or
 * CameraCharacteristics to answer single questions: the lens facing of a given camera id, the id
 * of the first camera with a given facing, a target frame-rate range, and whether the device meets
 * a required hardware level. Each call queries characteristics afresh, so no call depends on
 * another having run first.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Range
import kotlin.jvm.JvmStatic

class CameraGLViewExtension {
    companion object {
        @JvmStatic
        @Throws(CameraAccessException::class)
        fun currentCameraFacing(cManager: CameraManager, cameraId: String): Int? {
            // Yields null both when the id is not in the camera list and when LENS_FACING is
            // unset; a CameraAccessException from the manager is not caught here.
            return cManager.cameraIdList.find { it == cameraId }?.let {
                val cameraCharacteristics: CameraCharacteristics =
                    cManager.getCameraCharacteristics(it)
                cameraCharacteristics[CameraCharacteristics.LENS_FACING]
            }
        }

        @JvmStatic
        fun getFrontFacingCameraId(cManager: CameraManager, characteristic: Int): String? {
            // Matches against whatever facing value the caller passes, not only the front one.
            for (cameraId in cManager.cameraIdList) {
                val cameraCharacteristics: CameraCharacteristics =
                    cManager.getCameraCharacteristics(cameraId)
                val facing = cameraCharacteristics[CameraCharacteristics.LENS_FACING]
                if (facing == characteristic) {
                    return cameraId
                }
            }
            // When no camera has that facing, the first id is returned instead, so null comes back
            // only when the device lists no cameras.
            return cManager.cameraIdList.firstOrNull()
        }

        @JvmStatic
        fun getRange(
            cManager: CameraManager,
            cameraID: String
        ): Range<Int>? {
            var camCharacteristics: CameraCharacteristics? = null
            try {
                camCharacteristics = cManager.getCameraCharacteristics(cameraID)
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                // An access failure yields null here instead of propagating.
                return null
            }
            var range: Range<Int>? = null
            val ranges: Array<Range<Int>> =
                camCharacteristics!!.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)!!
            // Keeps the range with the smallest upper bound that still reaches 30. For example,
            // with [15,15], [15,30], [30,30] and [15,60], [15,30] wins, because ties on the upper
            // bound keep the earlier range. The result is null if no upper bound reaches 30.
            for (r in ranges) {
                val upper = r.upper
                if (upper >= 30) {
                    if (range == null || upper < range.upper) {
                        range = r
                    }
                }
            }
            return range
        }

        @JvmStatic
        fun isHardwareLevelSupported(
            c: CameraCharacteristics,
            requiredLevel: Int
        ): Boolean {
            // Hardware levels ordered from least to most capable
            val sortedHwLevels = intArrayOf(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3
            )
            val deviceLevel =
                c[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]!!
            // An exact match needs no ordering check.
            if (requiredLevel == deviceLevel) {
                return true
            }
            // Walks the levels in ascending order, and whichever of the two levels appears first
            // decides. With device FULL and required LIMITED, LIMITED is met first, so the result
            // is true. With device LIMITED and required FULL, the device level is met first, so
            // the result is false.
            for (sortedlevel in sortedHwLevels) {
                if (sortedlevel == requiredLevel) {
                    return true
                } else if (sortedlevel == deviceLevel) {
                    return false
                }
            }
            // Reached only when neither level appears in the list.
            return false
        }
    }
}
