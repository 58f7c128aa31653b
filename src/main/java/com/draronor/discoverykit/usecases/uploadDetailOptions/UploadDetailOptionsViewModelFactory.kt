/*
 * Builds UploadDetailOptionsViewModel instances for a ViewModelProvider, handing over the video,
 * lifecycle owner, optional navigation helper and activity context it was given, which the default
 * Android factory cannot supply since it only passes the Application.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.app.Application
import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.NavFragments

class UploadDetailOptionsViewModelFactory(val application: Application,
                                          val irisVideo: IrisVideo,
                                          val lifeCycleOwner: LifecycleOwner,
                                          val navFragments: NavFragments?,
                                          val activityContext: Context): ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted; each call builds a new UploadDetailOptionsViewModel and
        // casts it to T.
        return UploadDetailOptionsViewModel(application, irisVideo,lifeCycleOwner, navFragments, activityContext) as T
    }
}
