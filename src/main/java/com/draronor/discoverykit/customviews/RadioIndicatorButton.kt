/*
 * A radio-style checkable button. Clicks on an already checked button return false and skip the
 * parent's click handling.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet

class RadioIndicatorButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CheckableIndicatorButton(context, attrs, defStyleAttr) {

    override fun performClick(): Boolean {
        if (isChecked) return false
        return super.performClick()
    }
}
