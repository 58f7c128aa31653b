/*
 * Defines the closed set of about-list rows, each pairing a title text with a detail value shown
 * next to it.
 */
package com.draronor.discoverykit.usecases.about

import android.content.Context
import com.draronor.discoverykit.R

sealed class AboutItem {

    abstract val detail: String
    abstract val text: String

    /**
     * The title defaults to a string resource read from context at construction, unless text is
     * passed.
     */
    class Model(val context: Context, override val detail: String, override val text: String = context.getString(R.string.about_device_model)) : AboutItem()
    class Name(val context: Context, override val detail: String, override val text: String = context.getString(R.string.about_device_name)) : AboutItem()
    class AppVersion(val context: Context, override val detail: String, override val text: String = context.getString(R.string.about_app_version)) : AboutItem()

}
