/*
 * Defines a closed set of action kinds, each holding a display title and an optional drawable
 * icon; because the class is sealed, a when over Action can cover every kind exhaustively.
 */
package com.draronor.discoverykit.usecases.cameraSettings.domain.model

import android.graphics.drawable.Drawable

/**
 * applyTint defaults to true, and none of the eleven subclasses passes a value, so it is true for
 * all of them.
 */
sealed class Action(val applyTint: Boolean = true) {
    abstract val title: String
    /**
     * The icon is nullable, so code that reads it must handle an action with no drawable.
     */
    abstract val icon: Drawable?
    class About(override val title: String, override val icon: Drawable?): Action()
    class Region(override val title: String, override val icon: Drawable?): Action()
    class PersonalSharedDevice(override val title: String, override val icon: Drawable?): Action()
    class ConnectionSettings(override val title: String, override val icon: Drawable?): Action()
    class SystemCheck(override val title: String, override val icon: Drawable?): Action()
    class Help(override val title: String, override val icon: Drawable?): Action()
    class RestartApp(override val title: String, override val icon: Drawable?): Action()
    class ManualUpload(override val title: String, override val icon: Drawable?): Action()
    class RemoteSupport(override val title: String, override val icon: Drawable?): Action()
    class SupportHub(override val title: String, override val icon: Drawable?): Action()
    class MobileNetwork(override val title: String, override val icon: Drawable?): Action()
}
