/*
 * CreateNewReflectionUploadOptionAction is an UploadOptionsAction carrying only a tittle and an
 * icon that defaults to null.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class CreateNewReflectionUploadOptionAction(
    override val tittle: String,
    override val icon: Drawable? = null
) : UploadOptionsAction()
