/*
 * Implements the title-customization interactor with data managers built eagerly from the one
 * Context at construction. A new reflection is created from a video, given chronos metadata,
 * saved, and then linked back onto its video. The personal-device manager supplies this device's
 * user and the per-username count used in titles. Queued videos are announced through an
 * in-process local broadcast.
 */
package com.draronor.discoverykit.usecases.customizeTitle.domain

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.IrisQueue

class CustomizeTitleInteractorImpl(private val context: Context) :
    CustomizeTitleInteractor {

    val irisReflectionData = IrisReflectionDataManager(context)
    val irisVideoData = IrisVideoDataManager(context)
    val irisUsersData = IrisUserDataManager(context)
    val irisRegionManager = IrisRegionManager.getInstance(context)
    val loginManager = LoginManager(context)
    val personalDeviceManager = PersonalDeviceManager(context)
    val chronosMetaManager = ChronosMetaManager(context)

    override suspend fun newReflectionFromVideo(
        video: IrisVideo
    ): IrisReflection {
        val reflection =
            irisReflectionData.new(video)

        // Metadata is created before the reflection is saved.
        chronosMetaManager.new(reflection)
        irisReflectionData.saveReflection(reflection)

        // The video is updated only after the reflection is saved.
        irisVideoData.updateVideoWithReflection(
            video,
            reflection
        )

        return reflection
    }

    override suspend fun cancelVideo(video: IrisVideo) {
        irisVideoData.deleteVideo(video)
    }

    override fun isPersonalDevice(): Boolean =
        personalDeviceManager.isPersonalDevice()

    override suspend fun getPersonalUser(): IrisUser? =
        personalDeviceManager.personalDevice()?.let { irisUsersData.userBy(it.first) }


    override suspend fun saveReflection(reflection: IrisReflection) {
        irisReflectionData.saveReflection(reflection)
        // Metadata is saved only when the reflection carries some.
        reflection.chronosMetadata?.let {
            chronosMetaManager.saveMetadata(it)
        }
    }

    override suspend fun videoById(id: Int): IrisVideo? = irisVideoData.videoById(id)

    override fun addVideoToQueue(video: IrisVideo) {
        // The broadcast goes out even when the video is already queued.
        sendBroadcastChange(BROADCAST_VIDEO_SAVED)
        // The contains check uses equality, so an equal video is never added twice.
        if (!IrisQueue.getInstance().allVideos.contains(video)) {
            IrisQueue.getInstance().add(video)
        }
    }

    override fun titleForUser(user: IrisUser): String =
        "${user.firstName} - Reflection ${personalDeviceManager.videoCountAndIncrementByUser(user.username!!) + 1}"

    private fun sendBroadcastChange(action: String) {
        val intent = Intent(action)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    companion object {
        /**
         * Receivers must register for this exact action string to hear saved-video broadcasts.
         */
        val BROADCAST_VIDEO_SAVED = "BROADCAST_VIDEO_SAVED"
    }
}
