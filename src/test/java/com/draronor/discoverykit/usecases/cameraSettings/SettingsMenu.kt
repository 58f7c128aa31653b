package com.draronor.discoverykit.usecases.cameraSettings

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ListView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseActivity
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import org.robolectric.Shadows.shadowOf

/** The settings menu of the recording screen, driven as a user does: its button, then an entry. */
object SettingsMenu {

    /** Taps the settings button; returns the menu's list. */
    fun open(activity: Activity): ListView {
        activity.findViewById<View>(R.id.btn_camera_settings)!!.performClick()
        idle()
        return activity.findViewById(R.id.camera_settings_list_view)!!
    }

    /** Taps the entry with this title; returns the screen on top. */
    fun select(activity: Activity, title: String): BaseFragment? {
        val menu = activity.findViewById<ListView>(R.id.camera_settings_list_view)!!
        val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as Action).title == title }
        menu.performItemClick(menu.adapter.getView(position, null, menu), position, position.toLong())
        idle()
        return top(activity)
    }

    fun top(activity: Activity): BaseFragment? = (activity as BaseActivity).navFragments.currentFragment

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (at most 30 s). */
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1500) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out waiting for $what")
    }
}
