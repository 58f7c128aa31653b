/*
 * Builds the about rows once at creation from the device manufacturer, the model and the app
 * version name, and exposes them only as read-only LiveData.
 */
package com.draronor.discoverykit.usecases.about

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class AboutViewModel(application: Application) : AndroidViewModel(application) {

    private val _itemsLiveData = MutableLiveData<List<AboutItem>>()

    val items: LiveData<List<AboutItem>> get() = _itemsLiveData


    init {
        val items = arrayOf(AboutItem.Name(application.baseContext, Build.MANUFACTURER),
                AboutItem.Model(application.baseContext, Build.MODEL),
                AboutItem.AppVersion(application.baseContext,
                        application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""))

        // postValue sets the list on the main thread later, and observers that attach afterwards
        // still receive it.
        _itemsLiveData.postValue(listOf(*items))
    }
}
