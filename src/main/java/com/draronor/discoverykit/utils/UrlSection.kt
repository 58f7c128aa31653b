package com.draronor.discoverykit.utils

/**
 * Host names UrlHandler matches; each is the lowercased constant name, so AUTHENTICATE is
 * authenticate.
 */
enum class UrlSection {
    AUTHENTICATE;

    val string get() = toString().lowercase()
}
