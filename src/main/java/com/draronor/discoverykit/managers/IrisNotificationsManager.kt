/*
 * Shows or clears one low-priority notification counting reflections waiting to upload. With a
 * positive count, setBage builds the notification with a number badge, creates the "Uploads"
 * channel on API 26+, and makes a tap open RecordingActivity. A count of zero or less clears the
 * app's notifications.
 */
package com.draronor.discoverykit.managers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity

class IrisNotificationsManager(val context: Context) {

    /**
     * Assigned on each positive call and only read right away to register the channel.
     */
    private var channel: NotificationChannel? = null
    private val CHANNEL_ID = "my_channel_01"
    private val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * For example, pending 3 gives "You got 3 pending reflections" with badge number 3.
     */
    fun setBage(pending: Int) {
        if (pending > 0) {
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle("Upload reflections")
                    .setContentText("You got $pending pending reflections")
                    .setSmallIcon(R.drawable.ic_icon)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setNumber(pending)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOnlyAlertOnce(true)
            if (Build.VERSION.SDK_INT >= 26) {
                // Creating a channel with an existing ID adds no duplicate, and the importance a
                // user may have changed stays as it is.
                channel = NotificationChannel(
                        CHANNEL_ID,
                        "Uploads",
                        NotificationManager.IMPORTANCE_MIN
                )
                notificationManager.createNotificationChannel(channel!!)
                builder.setChannelId(CHANNEL_ID)
            }
            val intent = Intent(context, RecordingActivity::class.java)
            // If RecordingActivity is on top, it receives the intent instead of a new instance
            // being created.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // FLAG_IMMUTABLE is required for apps targeting API 31+.
            builder.setContentIntent(PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE))
            // The fixed ID 1 replaces the previous notification instead of stacking, and
            // setOnlyAlertOnce keeps these updates silent.
            notificationManager.notify(1, builder.build())
        } else {
            // Cancels every notification this app has posted, not only ID 1.
            notificationManager.cancelAll()
        }
    }
}
