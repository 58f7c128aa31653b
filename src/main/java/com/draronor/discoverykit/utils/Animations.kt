/*
 * Extension functions that fade a view's alpha out to 0 or in to 1 over a set duration, always
 * after a fixed 500 ms start delay. They can also change the view's visibility and run a callback
 * when the animation ends.
 */
package com.draronor.discoverykit.utils

import android.view.View
import android.view.ViewPropertyAnimator

fun View.fadeout(durationInMillis: Long = 500L, setVisibility: Boolean=false, ended:(()->Unit)? = null): ViewPropertyAnimator? {
    // When setVisibility is true and the view is already not visible, it returns null and skips
    // the animation, so ended is never invoked.
    return if (visibility != View.VISIBLE && setVisibility) {
        null
    } else animate().alpha(0f).setDuration(durationInMillis).setStartDelay(500L)
        .withEndAction {
            if (setVisibility) {
                visibility = View.GONE
            }
            ended?.invoke()
        }
}

fun View.fadein(durationInMillis: Long = 500L,setVisibility: Boolean=false, ended:(()->Unit)? = null): ViewPropertyAnimator? {
    // Makes the view visible before animating so the fade can be seen; its alpha is not reset
    // first.
    if (setVisibility) {
        visibility = View.VISIBLE
    }
    return animate().alpha(1f).setDuration(durationInMillis).setStartDelay(500L)
        .withEndAction {
            ended?.invoke()
        }
}
