/*
 * A RelativeLayout that inflates a progress bar, a text label and an image from one layout.
 * Setting text or irisVideo stores the value and forwards it to the matching child. The optional
 * image comes from an XML attribute.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.IrisVideo

class UploadProgressLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private val textView: TextView
    private val imageView: ImageView
    /**
     * This is public so that callers can reach the bar directly, for example its statusSubject.
     */
    val progressView: UploadProgressView

    var text: String? = null
        set(value) {
            field = value
            textView.text = value
        }

    var irisVideo: IrisVideo? = null
        set(value) {
            field = value
            progressView.irisVideo = value
        }

    init {
        val view = View.inflate(context, R.layout.view_upload_progress, this)
        progressView = view.findViewById(R.id.upload_progressbar)!!
        textView = view.findViewById(R.id.upload_text_progress)!!
        imageView = view.findViewById(R.id.upload_image_progress)!!
        val a = context.obtainStyledAttributes(attrs, R.styleable.UploadProgressLayout)
        // index 0: image resource
        val imageRes = a.getResourceId(0, -1)
        // The -1 default means the attribute is absent; in that case the image the layout defines
        // stays in place.
        if (imageRes != -1) imageView.setImageResource(imageRes)
        a.recycle()
    }
}
