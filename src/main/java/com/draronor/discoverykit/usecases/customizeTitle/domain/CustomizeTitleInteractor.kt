/*
 * Contract for the title-customization step: turning a video into a saved reflection, discarding
 * or queueing videos, and building per-user titles on personal devices.
 */
package com.draronor.discoverykit.usecases.customizeTitle.domain

import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

interface CustomizeTitleInteractor {

    fun isPersonalDevice(): Boolean
    suspend fun getPersonalUser(): IrisUser?
    suspend fun newReflectionFromVideo(video: IrisVideo): IrisReflection
    suspend fun cancelVideo(video: IrisVideo)
    suspend fun videoById(id: Int): IrisVideo?
    suspend fun saveReflection(reflection: IrisReflection)
    fun addVideoToQueue(video: IrisVideo)
    fun titleForUser(user: IrisUser): String
}
