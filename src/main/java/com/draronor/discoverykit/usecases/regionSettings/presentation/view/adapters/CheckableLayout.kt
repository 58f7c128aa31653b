package com.draronor.discoverykit.usecases.regionSettings.presentation.view.adapters

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.core.view.children

/**
 * Root of the settings_region_list_item and resolution_item rows. A single-choice ListView checks
 * its rows through Checkable; the state is handed on to the row's checkable children (its radio
 * button).
 */
class CheckableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), Checkable {

    private var checked = false

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        children.filterIsInstance<Checkable>().forEach { it.isChecked = checked }
    }

    override fun toggle() {
        isChecked = !checked
    }
}
