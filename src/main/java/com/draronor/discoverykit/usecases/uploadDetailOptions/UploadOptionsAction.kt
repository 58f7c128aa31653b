package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

 /**
  * Each upload option supplies its own title and icon.
  */
 sealed class UploadOptionsAction {

     abstract val tittle: String // Tittle of the option
     abstract val icon: Drawable? // Icon of the option

}
