/*
 * Callback contract for being told which video has become the current one.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo

interface CurrentVideoManagerListener {
    fun onCurrentVideoChanged(irisVideo: IrisVideo)
}
