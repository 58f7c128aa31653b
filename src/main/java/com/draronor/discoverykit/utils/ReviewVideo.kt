/*
 * Opens a video's reflection through a custom-scheme deep link when the target package has a
 * launch intent, and otherwise opens that package's store listing page.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.draronor.discoverykit.model.IrisVideo

// Opens the IrisPlatform app to review the given video, or its store page if the app is not installed
internal object ReviewVideo {
    fun review(context: Context, video: IrisVideo) {
        val packageName = "com.draronor.platform"
        if (context.packageManager.getLaunchIntentForPackage(packageName) != null) {
            context.startActivity(videoReviewUri(context, video.reflection?.reflectionId))
        } else {
            val update =
                Intent(Intent.ACTION_VIEW).apply {
                    // NEW_TASK is needed because the context may not be an Activity, and starting
                    // an activity from such a context throws without it.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    data = Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                }
            context.startActivity(update)
        }
    }

    private fun videoReviewUri(context: Context, reflectionId: Int?): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A null reflectionId is written into the URI as the text null.
            data = Uri.parse("irisconnectplatform://reflection/$reflectionId")
        }
    }
}
