/*
 * An EditText that sets its look in code: an input background, vertically centred text, a text
 * size from a dimension resource, and equal side padding with none at the top or bottom.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText
import com.draronor.discoverykit.R

class IrisEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        background = context.getDrawable(R.drawable.edittext_iris_input)
        gravity = Gravity.CENTER_VERTICAL
        // getDimension already returns pixels, so the size is given in pixel units to avoid
        // scaling it twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_regular))
        val padding = context.resources.getDimensionPixelSize(R.dimen.padding_input_text)
        setPadding(padding, 0, padding, 0)
    }
}
