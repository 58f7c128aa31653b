/*
 * Carries a tittle and an optional icon as one upload option subtype.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class SaveToGalleryUploadOptionAction(
    override val tittle: String,
    override val icon: Drawable? = null
) : UploadOptionsAction()
