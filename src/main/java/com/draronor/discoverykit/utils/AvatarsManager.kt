/*
 * Downloads avatar images into the app's external DCIM files directory under names built from a
 * user id, and reads them back as bitmaps. saveFile starts downloadFile, which builds a Retrofit
 * client from the URL's scheme and authority, fetches the URL's path through RetrofitAvatarsApi,
 * and streams the body to disk. imageFromUser rebuilds the same file name from the user's userId,
 * so a saved image is found only when the id given to saveFile matches that userId. Both pipelines
 * do their work on the IO scheduler, and downloads deliver their result on the main thread.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.widget.ImageView
import com.draronor.discoverykit.model.IrisUser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.net.URL
import okhttp3.OkHttpClient
import okio.buffer
import okio.sink
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class AvatarsManager {
    companion object {
        /**
         * Prefix and suffix frame the id in every avatar file name; for example, id 42 gives
         * avatar_42.jpg.
         */
        private const val prefixAvatar = "avatar_"
        private const val suffixAvatar = ".jpg"
    }

    fun saveFile(userId: Int?, url: String, context: Context) {
        // A null id skips the download, and download errors are only printed.
        userId?.let {
            downloadFile(url, "$userId", context)
                    .subscribe({ }, { error -> print("Error ${error.localizedMessage}") })
        }
    }

    fun loadAvatar(imgView: ImageView, uniqueID: String) {

    }

    fun imageFromUser(user: IrisUser, context: Context): Observable<Bitmap> {
        val userId = user.userId

        return Observable.just("/$prefixAvatar$userId${suffixAvatar}")
                .map { path ->
                    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.absolutePath
                    File("$dir$path")
                }
                .flatMap { file ->
                    Observable.create<Bitmap> {
                        if (file.exists()) {
                            val bitMap = BitmapFactory.decodeFile(file.absolutePath)
                            it.onNext(bitMap)
                            it.onComplete()
                        } else {
                            // A missing file ends the stream with an error rather than completing
                            // empty, so subscribers must handle onError.
                            it.onError(Error("No image"))
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
    }

    private fun downloadFile(url: String, id: String, context: Context): Observable<File> {
        val url = URL(url)
        val retrofit = Retrofit.Builder()
                .baseUrl("${url.protocol}://${url.authority}")
                .client(OkHttpClient.Builder()
                        .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()

        val retrofitAPI = retrofit.create(RetrofitAvatarsApi::class.java)
        // url.file keeps the path plus query, such as /a/b.jpg?x=1, and is sent to the API as the
        // request path.
        val path = url.file
        return retrofitAPI.downloadFile(path)
                .flatMap { responseBody ->
                    Observable.create<File> {
                        try {
                            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.absolutePath
                            val avatarFile = File("$dir/$prefixAvatar$id$suffixAvatar")
                            // Any earlier avatar for this id is deleted first, so the new download
                            // replaces it.
                            if (avatarFile.exists()) {
                                avatarFile.delete()
                            }

                            avatarFile.sink().buffer().use { bufferedSink ->
                                bufferedSink.writeAll(responseBody.body()!!.source())
                            }
                            it.onNext(avatarFile)
                            it.onComplete()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            // Only IOExceptions are caught and forwarded to onError here.
                            it.onError(e)
                        }

                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
