/*
 * Maps the SDK's current environment to a radio option index, where 0 is production and 1 is
 * staging, and maps an index back to an environment. The initial value is read once in init. Any
 * other environment leaves optionSelected unset. setEnvironment switches the environment but never
 * updates optionSelected, and it ignores options other than 0 or 1.
 */
package com.draronor.discoverykit.usecases.connectionSettings

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.draronor.android_sdk.data.EnvironmentInterface
import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.android_sdk.data.ProductionEnvironment
import com.draronor.android_sdk.data.StgEnvironment

class ConnectionSettingsModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application context is used so the model holds no reference to a short-lived activity.
     */
    private val context: Context = getApplication<Application>().applicationContext

    val optionSelected = MutableLiveData<Int>()

    init {
        val environment: EnvironmentInterface? = EnvironmentManager.getInstance(context).currentEnvironment
        when (environment) {
            is ProductionEnvironment -> {
                // postValue delivers the value on the main thread later, not during construction.
                optionSelected.postValue(0)
            }
            is StgEnvironment -> {
                optionSelected.postValue(1)
            }
            else -> {}
        }
    }

    fun setEnvironment(option: Int) {
        when (option) {
            0 -> {
                EnvironmentManager.getInstance(context)
                    .setCurrentEnvironment(ProductionEnvironment(context))
            }
            1 -> {
                EnvironmentManager.getInstance(context)
                    .setCurrentEnvironment(StgEnvironment())
            }
        }
    }

}
