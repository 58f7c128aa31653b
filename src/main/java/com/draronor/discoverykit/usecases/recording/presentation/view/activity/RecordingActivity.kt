package com.draronor.discoverykit.usecases.recording.presentation.view.activity

import android.util.Size

/**
 * Renders width then height, e.g. Size(1280, 720) becomes "1280x720".
 */
fun Size.stringSize() = "$width" + "x$height"
