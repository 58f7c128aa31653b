/*
 * Defines the two platform values, android and ios, as lowercase enum constants.
 */
package com.draronor.discoverykit.data

enum class Platform {
    android,
    ios
}
