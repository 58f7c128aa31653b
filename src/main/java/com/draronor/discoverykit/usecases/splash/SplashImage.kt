/*
 * Pairs a drawable with the duration, in milliseconds, of the fade to it.
 */
package com.draronor.discoverykit.usecases.splash

import android.graphics.drawable.Drawable

data class SplashImage(val drawable: Drawable, val delayAnimation: Int)
