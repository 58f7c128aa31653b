package com.draronor.discoverykit.compose

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import kotlin.math.max

/**
 * Button that draws its left compound drawable just left of the centred text and shifts the text to make room for it.
 */
class ButtonDrawable : AppCompatButton {
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    private var leftDrawable: Drawable? = null

    /**
     * Super is not called, so the base view never draws or measures these; only the left drawable
     * is kept, and top, right and bottom are dropped.
     */
    override fun setCompoundDrawablesWithIntrinsicBounds(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        if (left != null) {
            // Bounds start at the origin; onDraw translates the canvas to place the drawable.
            left.setBounds(0, 0, left.intrinsicWidth, left.intrinsicHeight)
            leftDrawable = left
        } else {
            leftDrawable = null
        }
    }

    override fun onDraw(canvas: Canvas) {
        leftDrawable?.let { d ->
            canvas.save()
            // Shift the text right by half the drawable's width plus 2 px
            canvas.translate(d.intrinsicWidth / 2f + 2, 0f)
            // Text is drawn on the shifted canvas, e.g. 14 px right for a 24 px icon; restore
            // removes the shift before the drawable is placed.
            super.onDraw(canvas)
            canvas.restore()

            canvas.save()

            val textWidth = paint.measureText(text.toString()).toInt()
            val drawablePadding = (width + textWidth) / 2

            // E.g. width 200, icon 24, text 100: offset 72, so the icon starts at 36 and spans 36 to 60,
            // 4 px left of the text, which starts at 64.
            val offset = width - textWidth - d.intrinsicWidth - 4

            // Draw the drawable just left of the shifted text
            canvas.translate(offset / 2F, (height - d.intrinsicHeight) / 2F)
            d.draw(canvas)

            canvas.restore()
        } ?: super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // need to call super.onMeasure() before we could use
        // measuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height grows to fit the drawable plus vertical padding, e.g. 8 + 24 + 8 = 40; width is
        // left as measured.
        leftDrawable?.let { d ->
            val neededHeight = paddingTop + d.intrinsicHeight + paddingBottom
            val myHeight = measuredHeight
            setMeasuredDimension(measuredWidth, max(myHeight, neededHeight))
        }
    }

}
