/*
 * Deletes a video from the dashboard list, choosing a confirmation flow by the video's state.
 * Uploaded videos get a plain confirm alert. Other videos with a user need that user's password,
 * checked through the interactor's login. Videos without a user need a one-time code. Deletion
 * runs through the interactor inside GlobalScope, and the view is then told to drop the row, or to
 * reload it when the user backs out or login fails.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.presenter

import android.content.Context
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.DashboardInteractor
import com.draronor.discoverykit.usecases.dashboard.presentation.view.DashboardView
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.GauthGenerator
import com.draronor.discoverykit.utils.IrisQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DashboardPresenter(val view: DashboardView,
                        val context: Context,
                        val interactor: DashboardInteractor,
                        val videoDataManager: IrisVideoDataManager = IrisVideoDataManager(context),
                        val irisQueue: IrisQueue = IrisQueue.getInstance()) {

    fun deleteVideo(position: Int, video: IrisVideo) {
        IrisLogger.logInfo(video.reflection, "DashboardPresenter: deleteVideo")
        if (video.isUploaded()) {
            // The alert cannot be dismissed, so one of its two callbacks always runs. The first
            // launches the delete and removes the row at once, without waiting for the delete's
            // result. The second restores the row.
            Alerts.showChooseError(context,
                    context.getString(R.string.uploads_delete_title_warning),
                    context.getString(R.string.uploads_delete_desc_warning),
                    { GlobalScope.launch { interactor.delete(video) }
                        view.deleteItemFromList(position) },
                    {view.reloadItem(position)},
                    cancellable = false
            )

        } else {
            // Without an owning user, deletion is confirmed with a one-time code
            if (video.reflection?.user == null) requestOtpForDelete(position, video, context.getString(R.string.uploads_delete_existing_desc_warning))
            else {
                Alerts.showLoginAlert(context,
                        video.reflection?.user?.username,
                    context.getString(R.string.uploads_delete_existing_desc_warning),
                        { password ->
                            video.reflection?.user?.username?.also {
                                // The login result picks the path: Ok deletes and then removes the
                                // row, and Err restores the row. A null username skips login and
                                // restores the row through the elvis branch.
                                interactor.login(it, password) { result ->
                                    if (result is Result.Ok) GlobalScope.launch {
                                        interactor.delete(video)
                                        // GlobalScope.launch runs on Dispatchers.Default, so the
                                        // view update switches back to the main thread before
                                        // touching the list.
                                        withContext(Dispatchers.Main) { view.deleteItemFromList(position) } }
                                    else if (result is Result.Err) view.reloadItem(position) }
                            } ?: view.reloadItem(position)
                        },
                        { view.reloadItem(position) },
                        context.getString(R.string.upload_delete_text)
                )
            }
        }
    }

    private fun requestOtpForDelete(position: Int, video: IrisVideo, message: String? = null) {
        IrisLogger.logInfo(video.reflection, "DashboardPresenter: requestOtpForDelete")
        // The prompt calls itself again on a wrong code or a failed delete, each time with a new
        // message. It keeps coming back until the code matches and the delete succeeds, or until
        // the reloadItem callback runs.
        Alerts.showInputAlert(
                context,
                message,
                null,
                { view.reloadItem(position) },

            { otpCode -> if (GauthGenerator.generateGauth() == otpCode) {
                    IrisLogger.logInfo(video.reflection, "DashboardPresenter: requestOtpForDelete: otpCodeCorrect")
                    GlobalScope.launch {
                        // Unlike the uploaded path, the row is removed only after delete reports
                        // Ok. On Err, the prompt reopens showing the error's localized message.
                        val result = interactor.delete(video)
                        if (result is Result.Ok) { withContext(Dispatchers.Main) { view.deleteItemFromList(position) } }
                        else if (result is Result.Err) { withContext(Dispatchers.Main) { requestOtpForDelete(position, video, (result.error as Error).localizedMessage) } }
                    }
                } else requestOtpForDelete(position, video, context.resources.getString(R.string.otp_invalid))
            }
        )
    }
}
