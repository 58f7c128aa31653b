package com.draronor.discoverykit.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.draronor.discoverykit.model.IrisVideo

class StorageIrisManager() {
    // FUNCTION TO CHECK IF WE HAVE ENOUGH SPACE TO START RECORDING OR TO CONTINUE IT
    fun enoughStorage(starting: Boolean): Boolean {
        val stat = StatFs(Environment.getDataDirectory().path)
        val bytesAvailable = stat.blockSizeLong * stat.availableBlocksLong
        val megAvailable = bytesAvailable / (1024 * 1024)

        return if (starting) {
            megAvailable > minimumSpaceForStart
        } else {
            megAvailable > minimumSpace
        }

    }

    fun enoughStorage(irisVideo: IrisVideo?): Boolean {
        return irisVideo?.let { video ->
            video.fileSize()?.let {
                val stat = StatFs(Environment.getDataDirectory().path)
                val bytesAvailable = stat.blockSizeLong * stat.availableBlocksLong
                bytesAvailable > it * 2 + (20 * 1024 * 1024) // double the space need it just in case
            }
        } ?: // if we do not have video or size of the video is null, then return false
        false
    }

    fun megAvailable(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        val bytesAvailable = stat.blockSizeLong * stat.availableBlocksLong
        return bytesAvailable / (1024 * 1024)
    }

    companion object {
        // the minimum amount of space need to start the recording and keep it running
        // if there not enough space it will simply stop recording
        val minimumSpace = 50 // in MB

        // the minimum amount of space need to start the recording
        // if there is not enough space it will not start recording
        val minimumSpaceForStart = 100 // in MB

        fun numOfFilesInIrisDirectory(context: Context): Int {
            context.getExternalFilesDir(null)?.listFiles()?.let {
                return it.size
            }
            return 0
        }
    }
}
