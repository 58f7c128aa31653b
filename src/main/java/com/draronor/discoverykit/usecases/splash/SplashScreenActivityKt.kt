@file:JvmName("SplashScreenActivityKt")

package com.draronor.discoverykit.usecases.splash

import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Handler
import android.widget.ImageView
import io.reactivex.Completable

/**
 * Set drawable to an image view with fade in/out animation.
 *
 * @param drawable drawable to show
 * @param duration animation duration in milliseconds
 * @return completable of action
 */
fun ImageView.setImageDrawableWithAnimation(
        drawable: Drawable,
        duration: Int = 700
): Completable {
    return Completable.create {
        val oldDrawable = this.drawable
        // With no current drawable there is nothing to fade from, so the new one is set directly
        // and completion is immediate.
        if (oldDrawable == null) {
            this.setImageDrawable(drawable)
            it.onComplete()
            return@create
        }
        // Cross-fades from the first layer to the second over the duration.
        val transitionDrawable = TransitionDrawable(arrayOf(oldDrawable, drawable))
        setImageDrawable(transitionDrawable)
        transitionDrawable.startTransition(duration)
        // Completes after the same duration as the fade. Handler() uses the subscribing thread's
        // looper, so that thread needs one.
        Handler().postDelayed({ it.onComplete() }, duration.toLong())
    }
}
