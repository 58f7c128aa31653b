/*
 * Adds ViewGroup.inflate, which inflates a layout using the receiver as root, unattached unless
 * asked.
 */
@file:JvmName("SystemCheckRecyclerAdapterKt")

package com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(parent: ViewGroup, layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
