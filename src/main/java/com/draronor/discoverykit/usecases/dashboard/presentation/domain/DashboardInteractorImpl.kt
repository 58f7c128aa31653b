/*
 * Carries out the dashboard operations by delegating to a video data manager, the shared upload
 * queue instance, a login manager and a reflection manager, each built from the given Context.
 * Deleting a video touches the queue, the stored video and, for a video not yet uploaded, its
 * attached reflection. Login turns the login manager's separate success and error callbacks into a
 * single Result callback.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.domain

import android.content.Context
import com.draronor.discoverykit.data.IrisReflectionManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.data.login.LoginManagerInterface
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.IrisQueue

internal class DashboardInteractorImpl(context: Context) : DashboardInteractor {

    private val irisVideoData: IrisVideoDataManager = IrisVideoDataManager(context)
    private val irisQueue: IrisQueue = IrisQueue.getInstance()
    private val loginManager: LoginManagerInterface = LoginManager(context)
    private val irisReflectionManager = IrisReflectionManager(context)

    /**
     * Removes the video from the queue before deleting its data. Returns ok(true) whenever these
     * calls complete, and an exception from any of them propagates instead.
     */
    override suspend fun delete(irisVideo: IrisVideo): Result<Boolean, Error> {
        irisQueue.remove(irisVideo)
        irisVideoData.deleteVideo(irisVideo)
        // The reflection of an uploaded video is kept, and a null reflection is skipped.
        if (!irisVideo.isUploaded()) {
            irisVideo.reflection?.let {
                irisReflectionManager.deleteReflection(it)
            }
        }
        return Result.ok(true)
    }

    override fun login(
        username: String,
        password: String,
        callback: (result: Result<IrisUser, Error>) -> Unit
    ) {
        loginManager.login(username, password, callbackOk = {
            callback(Result.ok(it))
        }, callbackError = {
            callback(Result.err(it))
        })
    }


}
