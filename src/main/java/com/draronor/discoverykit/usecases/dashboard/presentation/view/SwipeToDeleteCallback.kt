/*
 * ItemTouchHelper callback that turns a left swipe on a row into a call to onSwipped with its
 * position. Dragging is disabled, and a colored rectangle is painted over the area that the swipe
 * uncovers.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeToDeleteCallback(
    val background: ColorDrawable = ColorDrawable(Color.RED)
) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    var onSwipped: ((Int) -> Unit)? = null

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Drag flags are 0, so no move is ever accepted.
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Reports the holder's adapter position. While onSwipped is unset, a swipe calls nothing.
        onSwipped?.invoke(viewHolder.adapterPosition)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {

        super.onChildDraw(
            c,
            recyclerView,
            viewHolder,
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )

        val itemView = viewHolder.itemView
        // The rectangle covers the uncovered gap plus SWIPE_EXTRA_POSITION pixels. For example,
        // with right 1080 and dX -300 it spans from 1080 - 300 - 20 = 760 to 1080. With dX at 0 it
        // has empty bounds and draws nothing.
        when {
            dX > 0 -> background.setBounds(
                itemView.left,
                itemView.top,
                itemView.left + dX.toInt() + SWIPE_EXTRA_POSITION,
                itemView.bottom
            )
            dX < 0 -> background.setBounds(
                itemView.right + dX.toInt() - SWIPE_EXTRA_POSITION,
                itemView.top,
                itemView.right,
                itemView.bottom
            )
            else -> background.setBounds(0, 0, 0, 0)
        }
        background.draw(c)
    }

}

private const val SWIPE_EXTRA_POSITION = 20
