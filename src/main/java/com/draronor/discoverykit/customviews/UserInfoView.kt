/*
 * Shows a user's first name, username and avatar inside an inflated layout. Setting `user` fills
 * both text fields at once and starts an avatar load whose result is delivered on the main thread.
 * Any earlier load is disposed first, so a late bitmap for a previous user cannot replace the
 * current image.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.utils.AvatarsManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class UserInfoView : LinearLayout {

    private val txtName: TextView
    private val imageView: CircleImageView
    private val txtUsername: TextView

    val avatarsManager = AvatarsManager()

    private var avatarDisposable: Disposable? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val layout = View.inflate(context, R.layout.user_info_view, this)
        // The non-null assertions make construction throw if the layout lacks any of these three
        // ids.
        txtName = layout.findViewById(R.id.select_user_spinner_item_name)!!
        imageView = layout.findViewById(R.id.select_user_dialog_image)!!
        txtUsername = layout.findViewById(R.id.select_user_spinner_item_text)!!
    }

    var user: IrisUser? = null
    set(value){
        field = value
        // Assigning null stores null but leaves the shown texts and image unchanged.
        value?.also { user ->
            txtName.text = user.firstName
            txtUsername.text = user.username

            // Cancels the previous user's pending avatar so only the newest request can set the
            // image.
            avatarDisposable?.dispose()
            avatarDisposable = avatarsManager
                    .imageFromUser(user, context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        imageView.setImageBitmap(it)
                    }, {
                        // Any load failure falls back to the placeholder portrait.
                        imageView.setImageDrawable(context.getDrawable(R.drawable.portrait_placeholder))
                    })
        }
    }

}
