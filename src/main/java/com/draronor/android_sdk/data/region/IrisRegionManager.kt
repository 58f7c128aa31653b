/*
 * Keeps one process-wide current IrisRegion, persisted in SharedPreferences as a continent string.
 * On creation it restores the saved continent or falls back to the device's continent. setRegion
 * updates the field, publishes the region through LiveData, stores it, then refreshes
 * EnvironmentManager.
 */
package com.draronor.android_sdk.data.region

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.android_sdk.utils.CountryTimeZone
import com.draronor.android_sdk.utils.CountryTimeZone.Continent
import com.draronor.android_sdk.utils.SingletonHolder
import com.draronor.android_sdk.utils.stringPreference

class IrisRegionManager private constructor (val context: Context) {
    /**
     * The private constructor is passed as the factory, so instances come only through the
     * companion.
     */
    companion object : SingletonHolder<IrisRegionManager, Context>(::IrisRegionManager)

    val PREFS_IRIS_REGION = "PREFS_IRIS_REGION"
    val PREFS_FILENAME = "com.draronor.discoverykit"

    private val _liveCurrentRegion = MutableLiveData<IrisRegion>()
    val liveCurrentRegion: LiveData<IrisRegion> = _liveCurrentRegion

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, 0)
    var currentRegion: IrisRegion
        private set

    init {
        // Restore the saved region, falling back to the device's continent
        val continent = CountryTimeZone(context).getContinent()
        // The default is used only when no key is stored. An unrecognised stored string falls
        // through to Europe below.
        val savedContinent = prefs.getString(PREFS_IRIS_REGION, stringPreference(continent))

        currentRegion = when(savedContinent) {
            stringPreference(Continent.EUROPE) -> IrisRegionEurope()
            stringPreference(Continent.AMERICA) -> IrisRegionUSA()
            stringPreference(Continent.AUSTRALIA) -> IrisRegionAustralia()
            stringPreference(Continent.ASIA) -> IrisRegionChina()
            else -> IrisRegionEurope()
        }
        // postValue delivers on the main thread later, while currentRegion is already set
        // synchronously.
        _liveCurrentRegion.postValue(currentRegion)


    }

    /**
     * Applies the region only if none is stored yet. init never writes the key, so the first call
     * here persists and later calls return early.
     */
    fun setDefaultRegion(irisRegion: IrisRegion) {
        val savedRegion = prefs.contains(PREFS_IRIS_REGION)
        if (savedRegion) { return }

        setRegion(irisRegion)
    }

    fun setRegion(irisRegion: IrisRegion) {
        this.currentRegion = irisRegion
        _liveCurrentRegion.postValue(irisRegion)

        when(irisRegion) {
            is IrisRegionEurope -> saveRegion(stringPreference(Continent.EUROPE))
            is IrisRegionUSA -> saveRegion(stringPreference(Continent.AMERICA))
            is IrisRegionAustralia -> saveRegion(stringPreference(Continent.AUSTRALIA))
            is IrisRegionChina -> saveRegion(stringPreference(Continent.ASIA))
        }

        // Runs last, after currentRegion and the stored key are updated.
        EnvironmentManager.getInstance(context).refreshEnv()
    }

    fun getWebappUrl(): String {
        // Adds the https scheme to the scheme-less domainUrl host.
        return "https://$domainUrl"
    }

    /**
     * This when expression has no else branch, so it compiles only while these four types cover
     * every IrisRegion.
     */
    val domainUrl: String
        get() = when (currentRegion) {
            is IrisRegionEurope -> "europe.service.example"
            is IrisRegionUSA -> "us.service.example"
            is IrisRegionAustralia -> "oceania.service.example"
            is IrisRegionChina -> "web.partner-cn.example"
        }

    private fun saveRegion(reg: String) {
        val editor = prefs.edit()
        editor.putString(PREFS_IRIS_REGION, reg)
        // apply writes to disk asynchronously, so a crash right after may lose the change.
        editor.apply()
    }
}
