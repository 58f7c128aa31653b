/*
 * Implements the interactor over stored data. Users and deletion go through one
 * IrisUserDataManager built from the context. The region is looked up from the IrisRegionManager
 * instance on each call, so it reflects the current selection.
 */
package com.draronor.discoverykit.usecases.SelectUserDialog.domain

import android.content.Context
import androidx.lifecycle.LiveData
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.model.IrisUser

class SelectUserDialogInteractorImpl(private val context: Context) : SelectUserDialogInteractor {

    private val irisUserData = IrisUserDataManager(context)

    override fun allUsers(): LiveData<List<IrisUser>> = irisUserData.usersInDatabase()

    override fun currentRegion(): IrisRegion = IrisRegionManager.getInstance(context).currentRegion

    override suspend fun deleteUser(user: IrisUser): Boolean = irisUserData.deleteUser(user)
}
