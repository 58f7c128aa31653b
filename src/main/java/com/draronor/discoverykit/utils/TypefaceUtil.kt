package com.draronor.discoverykit.utils

import android.content.Context
import android.graphics.Typeface

class TypefaceUtil {
    /**
     * Using reflection to override default typeface
     * NOTICE: DO NOT FORGET TO SET TYPEFACE FOR APP THEME AS DEFAULT TYPEFACE WHICH WILL BE OVERRIDDEN
     * @param context to work with assets
     * @param defaultFontToOverride for example "monospace"
     * @param customFontFileNameInAssets file name of the font from assets
     */
    fun overridefonts(
        context: Context,
        defaultFontToOverride: String,
        customFontFileNameInAssets: String
    ) {
        try {
            val customFontTypeface = Typeface.createFromAsset(
                context.assets,
                customFontFileNameInAssets
            )
            val defaultFontTypEfaceField = Typeface::class.java.getDeclaredField(defaultFontToOverride)
            defaultFontTypEfaceField.isAccessible = true
            defaultFontTypEfaceField[null] = customFontTypeface
        } catch (e: Exception) {
        }
    }
}
