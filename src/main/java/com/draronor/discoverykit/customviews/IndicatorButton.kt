/*
 * A clickable ConstraintLayout that inflates its own label, reads its enabled state and label text
 * from XML attributes, and applies selector drawables so that its background and text colour
 * follow its state.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.draronor.discoverykit.R
import com.draronor.discoverykit.databinding.IndicatorButtonBinding

open class IndicatorButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The two-argument binding inflate attaches the inflated views as children of this layout.
     */
    val binding = IndicatorButtonBinding.inflate(LayoutInflater.from(context), this)

    init {
        // The binding is initialized before this block runs, so the overridden setEnabled called
        // by the isEnabled assignment already reaches the label. The current state is the fallback
        // when the attribute is absent.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.IndicatorButton, 0, 0)
        // index 0: enabled state, index 1: label text
        isEnabled = a.getBoolean(0, isEnabled)
        binding.label.text = a.getText(1)
        a.recycle()

        background = context.getDrawable(R.drawable.background_selector)
        binding.label.setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_selector))
        isClickable = true
        isFocusable = true
    }


    /**
     * Propagates the enabled state to all child views.
     */
   override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Each child also gets the state, so its colour selector matches the container.
        children.forEach { it.isEnabled = enabled }
    }

}
