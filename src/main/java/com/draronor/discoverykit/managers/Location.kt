/*
 * Resolves the device's last known position to an IRIS region and passes it to a LocationDelegate.
 * startUpdatingLocation takes the fused client's cached fix and geocodes it on a new thread. The
 * address's country code is mapped through countryToRegion, and the result is posted back on the
 * UI thread. Each call yields at most one callback, and none arrives without a fix, an address or
 * working geocoding.
 */
package com.draronor.discoverykit.managers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionChina
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.android_sdk.utils.CountryTimeZone
import org.jetbrains.anko.runOnUiThread
import java.io.IOException

class Location(val context: Context, val delegate: LocationDelegate?) {

    private val countryTimeZone: CountryTimeZone =
        CountryTimeZone(context = context)
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Looks up the last known location and reports its region to the delegate on the UI thread.
     */
    fun startUpdatingLocation() {

        // lastLocation returns a cached fix rather than requesting a fresh one, so the listener
        // can receive null.
        val currentLocationTask: Task<android.location.Location> =
            fusedLocationClient.lastLocation

        currentLocationTask.addOnSuccessListener { location: android.location.Location? ->
            val geocoder = Geocoder(context)
            // A null fix ends the call silently; the delegate never hears back.
            if (location != null)
                // getFromLocation blocks on network I/O, so it runs on its own thread instead of
                // the success listener's thread.
                Thread {
                    try {
                        // Up to 10 addresses are requested but only the first is used; an empty or
                        // null result skips the callback.
                        geocoder.getFromLocation(
                            location.latitude,
                            location.longitude,
                            10)?.firstOrNull()?.apply {
                                context.runOnUiThread {
                                    delegate?.regionReceived(countryToRegion(countryCode = this@apply.countryCode))
                                }
                            }
                    } catch (e: IOException) {
                        // No network or geocoding service unavailable: no callback.
                    }
                }.start()
        }
    }

    /**
     * Convert country code to IRIS region.
     */
    fun countryToRegion(countryCode: String): IrisRegion {
        // A country the lookup cannot place yields null and falls back to EUROPE, so it maps to
        // IrisRegionEurope.
        return when (countryTimeZone.continent(countryCode = countryCode) ?: CountryTimeZone.Continent.EUROPE) {
            CountryTimeZone.Continent.AMERICA -> IrisRegionUSA()
            CountryTimeZone.Continent.AUSTRALIA -> IrisRegionAustralia()
            CountryTimeZone.Continent.ASIA -> IrisRegionChina()
            CountryTimeZone.Continent.EUROPE -> IrisRegionEurope()
            // AFRICA shares the European region.
            CountryTimeZone.Continent.AFRICA -> IrisRegionEurope()
        }
    }

    /**
     * True when location permissions are ok.
     */
    fun locationPermissionsOk(): Boolean {

        // True only when both coarse and fine location are granted; a coarse-only grant gives
        // false.
        return (ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
                    == PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    == PackageManager.PERMISSION_GRANTED)
    }
}
