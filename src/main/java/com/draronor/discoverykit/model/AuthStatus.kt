package com.draronor.discoverykit.model

/**
 * Whether the user's last sign-in reached the server; value is what the database stores.
 */
enum class AuthStatus(val value: Int) {
    Unknown(0),
    Online(1)
}
