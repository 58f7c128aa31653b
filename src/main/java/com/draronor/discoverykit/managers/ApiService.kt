package com.draronor.discoverykit.managers

import okhttp3.ResponseBody
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * A suspending Retrofit call returning a body throws on a non-2xx response.
 */
interface ApiService {

    // POST endpoint to initiate a configuration update. The {deviceid} in the URL path is replaced with the actual device ID.
    @POST("rest/public/sync/configuration/{deviceid}")
    // Uses Kotlin's suspending function mechanism for asynchronous execution without blocking the thread.
    suspend fun configurationUpdate(
        // Annotates the parameter to fill the {deviceid} part of the endpoint URL.
        @Path("deviceid")
        deviceId: String
    )
    : ResponseBody
}
