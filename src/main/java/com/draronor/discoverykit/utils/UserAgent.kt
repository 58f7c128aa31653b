/*
 * Holds one constant user-agent string, shared through the companion object.
 */
package com.draronor.discoverykit.utils

class UserAgent {
    companion object {
        val userAgentString = "Android - 3.2.4 (85)"
    }
}
