/*
 * Data class subtype of UploadOptionsAction; equality compares both tittle and icon.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class RetryUploadOptionAction(
    override val tittle: String,
    override val icon: Drawable? = null
) : UploadOptionsAction()
