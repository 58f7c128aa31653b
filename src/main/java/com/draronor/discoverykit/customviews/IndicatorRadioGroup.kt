/*
 * Keeps at most one CheckableIndicatorButton child checked. Each such child gets the one shared
 * childListener when it is added and loses it when it is removed. When a child turns checked, the
 * listener unchecks every other button child and then passes the checked one to the callback from
 * setOnChecked. Other kinds of children are laid out but otherwise ignored.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

/**
 * A row of RadioIndicatorButtons of which at most one is checked: checking one unchecks its
 * siblings and reports it to the listener set with setOnChecked.
 */
class IndicatorRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var onChecked: ((CheckableIndicatorButton) -> Unit)? = null

    private val childListener = object : CheckableIndicatorButton.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) {
            // Only a check acts; an uncheck, including those made just below, does nothing here.
            if (!isChecked) return
            children.filterIsInstance<CheckableIndicatorButton>()
                .filter { it !== view }
                .forEach { it.isChecked = false }
            onChecked?.invoke(view as CheckableIndicatorButton)
        }
    }

    fun setOnChecked(listener: (checkedChild: CheckableIndicatorButton) -> Unit) {
        onChecked = listener
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? CheckableIndicatorButton)?.addOnCheckChangeListener(childListener)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        (child as? CheckableIndicatorButton)?.removeOnCheckChangeListener(childListener)
    }
}
