/*
 * Fling direction; the axis with the larger movement decides it.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

enum class SwipeDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
