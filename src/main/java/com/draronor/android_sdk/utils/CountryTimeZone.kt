package com.draronor.android_sdk.utils

import android.content.Context

import java.util.TimeZone

/**
 * Tells the continent of the device, or of a country, from the time zones it lies in.
 */
class CountryTimeZone(val context: Context) {

    enum class Continent {
        EUROPE,
        AMERICA,
        AUSTRALIA,
        ASIA,
        AFRICA
    }

    /**
     * The continent of the device's time zone; Europe when the zone names none of them.
     */
    fun getContinent(): Continent = continentOfZone(TimeZone.getDefault().id) ?: Continent.EUROPE

    /**
     * The continent of the first of the country's zones that names one, or null for an unknown
     * country code such as "XX".
     */
    fun continent(countryCode: String): Continent? =
        android.icu.util.TimeZone.getAvailableIDs(countryCode.uppercase()).firstNotNullOfOrNull { continentOfZone(it) }

    /**
     * "Europe/Paris" gives EUROPE; Pacific zones count as Oceania, the Australia region.
     */
    private fun continentOfZone(zoneId: String): Continent? = when (zoneId.substringBefore('/')) {
        "Europe" -> Continent.EUROPE
        "America" -> Continent.AMERICA
        "Australia", "Pacific" -> Continent.AUSTRALIA
        "Asia" -> Continent.ASIA
        "Africa" -> Continent.AFRICA
        else -> null
    }
}

/**
 * The form a continent is saved in the preferences.
 */
fun stringPreference(continent: CountryTimeZone.Continent): String = continent.name
