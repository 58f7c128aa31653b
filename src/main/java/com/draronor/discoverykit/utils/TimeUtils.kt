/*
 * Formats epoch times as yyyy.MM.dd HH:mm in the default time zone, with a new formatter on each
 * call.
 */
package com.draronor.discoverykit.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val DATE_FORMAT = "yyyy.MM.dd HH:mm"

/**
 * The receiver is milliseconds since the epoch.
 */
fun Long.convertLongToTime(): String {
    val date = Date(this)
    val format = SimpleDateFormat(DATE_FORMAT, Locale.UK)
    return format.format(date)
}

//  converts epoch in seconds to String time
fun Long.convertEpochToTime(): String {
    // Seconds become milliseconds, so 90 becomes 90000.
    val date = Date(this * 1000)
    val format = SimpleDateFormat(DATE_FORMAT, Locale.UK)
    return format.format(date)
}
