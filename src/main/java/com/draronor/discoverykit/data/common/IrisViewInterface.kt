/*
 * Lets callers ask an implementing view to show snack-bar text.
 */
package com.draronor.discoverykit.data.common

interface IrisViewInterface {
    fun showSnackBar(text: String)
}
