/*
 * The actions UrlHandler can return; Authenticate carries a username and password.
 */
package com.draronor.discoverykit.utils

sealed class UrlAction {
    class Authenticate(val username: String, val password: String) : UrlAction()
}
