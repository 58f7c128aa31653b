/*
 * Finds the navigation bar's size by comparing the display's app-usable size with its real size.
 * getNavigationBarSize reads both through the two helpers and picks one case.
 */
package com.draronor.discoverykit.utils

import android.app.Activity
import android.graphics.Point
import android.os.Build
import androidx.annotation.RequiresApi

class ViewUtils {
    companion object {
        fun getNavigationBarSize(activity: Activity): Point {
            val appUsableSize = getAppUsableScreenSize(activity)
            val realScreenSize = getRealScreenSize(activity)

            // Width is checked first, so a right-side bar wins if both differ. Example: usable
            // 1080x2220, real 1080x2340 gives Point(1080, 120); equal sizes give (0, 0).
            return when {
                // navigation bar on the right
                appUsableSize.x < realScreenSize.x -> Point(realScreenSize.x - appUsableSize.x, appUsableSize.y)
                // navigation bar at the bottom
                appUsableSize.y < realScreenSize.y -> Point(appUsableSize.x, realScreenSize.y - appUsableSize.y)
                else -> Point()
            }
        }

        @RequiresApi(Build.VERSION_CODES.R)
        fun getAppUsableScreenSize(activity: Activity): Point {
            val windowManager = activity.display!!
            val size = Point()
            // Fills size with the area apps may use, without system decorations.
            windowManager.getSize(size)
            return size
        }

        @RequiresApi(Build.VERSION_CODES.R)
        fun getRealScreenSize(activity: Activity): Point {
            val windowManager = activity.display!!
            val size = Point()
            // Real size includes those decorations, so any difference is the bar.
            windowManager.getRealSize(size)
            return size
        }
    }
}
