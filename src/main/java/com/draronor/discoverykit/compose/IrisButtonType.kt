package com.draronor.discoverykit.compose

/**
 * The three IrisButton looks; they differ only in background colour.
 */
enum class IrisButtonType {
    GREEN,
    RED,
    BLUE
}
