package com.draronor.discoverykit.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.draronor.discoverykit.R

/**
 * The foreground service that IrisLantarexManager keeps running while a remote-support session
 * shares the screen: from API 29 screen capture is only allowed from a foreground service of type
 * mediaProjection. It shows an ongoing notification until it is stopped.
 */
class LantarexSessionScrapperService : Service() {

    companion object {
        private const val CHANNEL_ID = "remote_support"
        private const val NOTIFICATION_ID = 2
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val title = getString(R.string.camera_settings_menu_remote_support)
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ic_icon)
            .setOngoing(true)
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        // startForegroundService requires this call within a few seconds, or the app is stopped.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, builder.build())
        }
        // Not restarted after the process dies: the session it served is gone too.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
}
