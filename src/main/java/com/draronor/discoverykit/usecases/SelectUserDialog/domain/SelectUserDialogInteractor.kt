package com.draronor.discoverykit.usecases.SelectUserDialog.domain

import androidx.lifecycle.LiveData
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.model.IrisUser

/**
 * Stored users to pick from, the selected region, and removal of a stored user.
 */
interface SelectUserDialogInteractor {
    fun allUsers(): LiveData<List<IrisUser>>
    fun currentRegion(): IrisRegion
    /**
     * True only when the user was removed.
     */
    suspend fun deleteUser(user: IrisUser): Boolean
}
