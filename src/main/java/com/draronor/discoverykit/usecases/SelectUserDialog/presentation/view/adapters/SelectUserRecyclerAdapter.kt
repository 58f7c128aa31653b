/*
 * Shows a list of users in a RecyclerView, keeping the full dataset and a separate filtered copy
 * that drives the row count, binding, clicks and deletions. search rebuilds the filtered copy from
 * dataset when its Completable is subscribed, and datasetChanged resets the copy to all of dataset
 * and redraws. Each bound holder loads its avatar asynchronously and applies the result on the
 * main thread only while it still shows the same user. Clicks report the holder's position
 * together with the user at that position in the filtered copy.
 */
package com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view.adapters

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.customviews.CircleImageView
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate
import com.draronor.discoverykit.utils.AvatarsManager

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Locale

@SuppressLint("NotifyDataSetChanged")
class SelectUserRecyclerAdapter(
    dataset: ArrayList<IrisUser>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * This is the full list, and reassigning it leaves the shown rows unchanged until
     * datasetChanged copies it into filtered.
     */
    var dataset = dataset
    /**
     * This is a separate copy, so clearing it in search leaves dataset intact.
     */
    private var filtered = ArrayList(this.dataset)
    private val avatarsManager = AvatarsManager()

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, user: IrisUser)
    }

    var mItemClickListener: OnItemClickListener? = null

    /**
     * Any search result is dropped here, because filtered becomes all of dataset again.
     */
    fun datasetChanged() {
        filtered = ArrayList(dataset)
        notifyDataSetChanged()
    }

    inner class ViewHolder(
        val view: View,
        val txtUsername: TextView = view.findViewById(R.id.select_user_spinner_item_text)!!,
        val txtName: TextView = view.findViewById(R.id.select_user_spinner_item_name)!!,
        val imgAvatar: CircleImageView = view.findViewById(R.id.select_user_dialog_image)!!
    ) : RecyclerView.ViewHolder(view), View.OnClickListener {

        var user: IrisUser? = null
            set(value) {
                field = value
                view.setOnClickListener(this)
                value
                    ?.let {
                        txtUsername.text = it.username ?: ""
                        txtName.text = (it.firstName ?: "") + " " + (it.lastName ?: "")
                        val context = view.context
                        // A recycled holder may be rebound before the load finishes. If it was
                        // bound to user A and then to B, A's bitmap or error fails the user === it
                        // check and is ignored. A failed load shows the placeholder portrait.
                        avatarsManager
                            .imageFromUser(it, context)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { bitmap: Bitmap -> if (user === it) imgAvatar.setImageBitmap(bitmap) }
                            ) { e: Throwable ->
                                if (user === it) imgAvatar.setImageDrawable(
                                    view.context.getDrawable(
                                        R.drawable.portrait_placeholder
                                    )
                                )
                            }
                    }
            }

        override fun onClick(v: View?) {
            if (mItemClickListener != null) {
                // bindingAdapterPosition is NO_POSITION while the holder is not bound to a row.
                // Otherwise it indexes filtered, matching what onBindViewHolder displayed.
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                mItemClickListener?.let {
                    it.onItemClick(
                        v!!,
                        position,
                        filtered[position]
                    )
                }
            }
        }
    }

    private val mRecentlyDeletedItem: IrisVideo? = null

    override fun getFilter(): Filter {
        TODO("not implemented")
    }


    // Matches the query against username, first name and last name, case-insensitively
    fun search(query: String): Completable {
        // The body runs only on subscription, on the subscriber's thread. It changes filtered but
        // calls no notify method, so the rows update only after the caller notifies the adapter.
        return Completable.create { emitter ->
            filtered.clear()
            // A query such as "  " is blank and restores every user.
            if (query.isBlank()) {
                filtered.addAll(dataset)
                emitter.onComplete()
                return@create
            }

            // For example, "Ann" becomes "ann" and matches username "joanna" or last name "Hann".
            val loweredQuery = query.lowercase(Locale.getDefault())

            val filteredItems = dataset.filter {
                it.username!!.lowercase(Locale.getDefault()).contains(loweredQuery) ||
                        it.firstName?.lowercase(Locale.getDefault())?.contains(loweredQuery) == true ||
                        it.lastName?.lowercase(Locale.getDefault())?.contains(loweredQuery) == true
            }.toList()

            filtered.addAll(filteredItems)
            emitter.onComplete()
        }
    }


    override fun getItemCount(): Int {
        return filtered.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            parent.inflate(
                parent,
                R.layout.dialog_select_user_item
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).user = filtered[position]
    }

    fun deleteItem(position: Int) {
        // Positions index the shown rows, so the user is taken from filtered and dropped from both
        // lists.
        filtered.getOrNull(position)?.let { user ->
            filtered.removeAt(position)
            // This removes the first element of dataset equal to user.
            dataset.remove(user)
            notifyItemRemoved(position)
        }
    }

    /**
     * The position counts shown rows, as in onClick, so after a search it differs from the index
     * in dataset.
     */
    fun itemByPosition(position: Int): IrisUser {
        return filtered[position]
    }
}
