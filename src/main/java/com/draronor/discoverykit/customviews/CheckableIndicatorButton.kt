/*
 * A button view that keeps a checked flag, flips it on each click, copies it to any Checkable
 * children, notifies registered listeners and adds state_checked to its drawable state so the
 * selector background and text colours follow it. Every change goes through setChecked, which
 * ignores calls that would not change the value, so children, listeners and drawables are touched
 * only on real transitions.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.draronor.discoverykit.R

open class CheckableIndicatorButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: IndicatorButton(context, attrs, defStyleAttr), Checkable {
	companion object {
		private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
	}

	private var checked: Boolean = false
	private val listeners: MutableList<OnCheckedChangeListener> = mutableListOf()

	interface OnCheckedChangeListener {
		fun onCheckedChanged(view: View, isChecked: Boolean)
	}

	init {
		// modify binding with our values
		val array = context.theme.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.checked), 0, 0)
		// android:checked is the initial checked state; checked and listeners are declared above
		// init, so they already exist when setChecked runs here.
		isChecked = array.getBoolean(0, isChecked)
		array.recycle()

		setDuplicateParentStateEnabled(true)
		background = context.getDrawable(R.drawable.checkable_background_selector)
		binding.label.setTextColor(ContextCompat.getColorStateList(context, R.color.checkable_text_color_selector))
	}

	fun addOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
		listeners.add(onCheckedChangeListener)
	}

	fun removeOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
		listeners.remove(onCheckedChangeListener)
	}

	override fun isChecked(): Boolean = checked

	override fun toggle() {
		isChecked = !checked
	}

	override fun setChecked(checked: Boolean) {
		// A call with the current value returns here, so no child update, listener call or
		// drawable refresh happens.
		if (this.checked != checked) {
			this.checked = checked

			// Children that are not Checkable are skipped; Checkable ones get the new value before
			// any listener runs.
			children.filter { it is Checkable }.forEach { (it as Checkable).isChecked = checked }

			// Listeners run in the order they were added, and a listener added twice runs twice.
			listeners.forEach { it.onCheckedChanged(this, this.checked) }

			// This makes the framework call onCreateDrawableState again, which adds or drops
			// state_checked.
			refreshDrawableState()
		}
	}

	/**
	 * The state is flipped before super.performClick, so click listeners already see the new
	 * checked value.
	 */
	override fun performClick(): Boolean {
		toggle()
		return super.performClick()
	}

	override fun onCreateDrawableState(extraSpace: Int): IntArray {
		// The extra slot is room for the one state in CHECKED_STATE_SET, merged below only while
		// checked.
		val drawableState = super.onCreateDrawableState(extraSpace + 1)
		if (isChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET)
		}
		return drawableState
	}
}
