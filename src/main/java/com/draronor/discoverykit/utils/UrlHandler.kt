/*
 * Turns an incoming Uri into a UrlAction chosen by its host, or returns null for any other host.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.net.Uri

class UrlHandler(private val context: Context) {

    fun handle(uri: Uri): UrlAction? {
        val path = uri.pathSegments
        when (uri.host) {
            UrlSection.AUTHENTICATE.string -> {
                // Segments beyond the second are ignored.
                if (path.size >= 2) {
                    return UrlAction.Authenticate(path[0], path[1])
                }
            }
        }
        return null
    }
}
