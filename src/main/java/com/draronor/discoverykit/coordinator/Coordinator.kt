/*
 * Contract for objects that run a navigation flow through start().
 */
package com.draronor.discoverykit.coordinator

interface Coordinator {
    fun start()
}
