/*
 * Exposes the mobile-network upload flag as LiveData and writes every change back to
 * MobileNetworkManager.
 */
package com.draronor.discoverykit.usecases.mobileNetwork

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

class MobileNetworkSettingViewModel(application: Application, val lifecycleOwner: LifecycleOwner): AndroidViewModel(application) {

    val checked: MutableLiveData<Boolean> = MutableLiveData()

    init {
        // Seeded before observing, so the observer's first delivery writes back the stored value
        // unchanged.
        checked.value = MobileNetworkManager.getInstance().isMobileNetworkEnabled
        checked.observe(lifecycleOwner) { checked ->
            MobileNetworkManager.getInstance().isMobileNetworkEnabled = checked!!
        }
    }



}
