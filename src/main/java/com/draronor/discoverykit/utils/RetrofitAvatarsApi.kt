/*
 * Retrofit call that fetches any absolute URL as a streamed body, wrapped in an RxJava Observable.
 */
package com.draronor.discoverykit.utils

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

internal interface RetrofitAvatarsApi {
    @GET
    @Streaming
    fun downloadFile(@Url fileUrl: String): Observable<Response<ResponseBody>>
}
