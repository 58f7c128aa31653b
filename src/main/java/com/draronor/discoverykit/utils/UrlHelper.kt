/*
 * Builds a path for a new video file in the external files directory from the user id and the
 * current time.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import com.draronor.discoverykit.model.IrisUser

class UrlHelper {
    companion object {
        fun generateVideoFilePath(
            context: Context,
            extension: String = ".mp4",
            user: IrisUser? = null
        ): String {
            val uid: String = user?.userId?.toString() ?: ""
            // With no directory the path has no prefix, and the id and time join without a
            // separator: user 42 at 1000 ms gives 421000.mp4.
            return context.getExternalFilesDir(null)?.let { dir ->
                "${dir.absolutePath}/"
            }.orEmpty() + uid + System.currentTimeMillis() + extension
        }
    }
}
