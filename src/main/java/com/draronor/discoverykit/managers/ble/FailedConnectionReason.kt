/*
 * Reasons optionally attached to Failed and Disconnected connection states.
 */
package com.draronor.discoverykit.managers.ble

enum class FailedConnectionReason {
    TIMEOUT,
    BLUETOOTH_DISABLED,
    UNKOWN,
    CANCELLED,
    DEVICE_NOT_SUPPORTED,
    DEVICE_DISCONNECTED,
    REQUEST_FAILED,
    CONNECT_OTHER_DEVICE
}
