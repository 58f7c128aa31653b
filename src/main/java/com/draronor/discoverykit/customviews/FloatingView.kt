/*
 * A view drawn as a rounded rectangle with a headset bitmap centred on it, whose fill colour
 * follows the connection status stream of IrisLantarexManager. The subscription is made once in
 * init and disposed in onDetachedFromWindow; each status or stream error sets the paint colour and
 * invalidates, and onDraw repaints with that paint. The same paint draws both the rectangle and
 * the bitmap.
 */
package com.draronor.discoverykit.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.draronor.discoverykit.R
import com.draronor.discoverykit.managers.LantarexStatus
import com.draronor.discoverykit.managers.IrisLantarexManager
import io.reactivex.disposables.Disposable

@SuppressLint("ViewConstructor")
class FloatingView(context: Context) : View(context) {
    private var viewX = 0f
    private var viewY = 0f
	private val mPaint = Paint()
	private val androidIcon: Bitmap
	private val statusSubscription: Disposable

    init {
        mPaint.color = context.resources.getColor(R.color.irisOrange)

        // Colour follows connection status: orange connecting, green connected, red disconnected.
        // A stream error also shows red. Followed until the view leaves its window.
        statusSubscription = IrisLantarexManager.instance.status.subscribe({
			mPaint.color = when (it) {
				LantarexStatus.CONNECTING -> {
					context.resources.getColor(R.color.irisOrange)
				}
				LantarexStatus.CONNECTED -> {
					context.resources.getColor(R.color.irisGreen)
				}
				LantarexStatus.DISCONNECTED -> {
					context.resources.getColor(R.color.irisRed)
				}
			}
			invalidate()
        }, {
            mPaint.color = context.resources.getColor(R.color.irisRed)
            invalidate()
        })
		// Decoded once here and reused on every draw.
		androidIcon = BitmapFactory.decodeResource(resources, R.drawable.user_headset_solid)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After this no colour changes arrive, and reattaching does not subscribe again, since the
        // subscription is only made in init.
        statusSubscription.dispose()
    }

    override fun onDraw(cvs: Canvas) {
		// The rectangle fills the whole view, with corners of radius 20 pixels on both axes.
		cvs.drawRoundRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            20f,
            20f,
            mPaint
        )

		// Centres the icon: for a 200 by 120 view and a 64 by 64 icon the top left is at 100 - 32
		// = 68 and 60 - 32 = 28; the icon size is halved with integer division.
		cvs.drawBitmap(androidIcon,
			(width.toFloat() / 2f) - androidIcon.width /2,
			(height.toFloat() / 2f) - androidIcon.height / 2,
			mPaint)
    }
}
