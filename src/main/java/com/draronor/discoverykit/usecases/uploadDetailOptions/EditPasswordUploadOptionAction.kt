/*
 * UploadOptionsAction subtype holding a tittle string and a nullable icon, null by default.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class EditPasswordUploadOptionAction(
    override val tittle: String,
    override val icon: Drawable? = null
) : UploadOptionsAction()
