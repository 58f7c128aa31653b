/*
 * Connects a user-selection dialog to its interactor: it passes the user list and current region
 * straight through and deletes users in a coroutine, reporting results on three Rx subjects the
 * view subscribes to. A successful delete emits the row position on deleteItemIndex; a failed one
 * emits it on reloadItem, then posts an alert text on sideEffect.
 */
package com.draronor.discoverykit.usecases.SelectUserDialog.presentation.presenter

import android.content.Context

import androidx.lifecycle.LiveData

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.SelectUserDialog.domain.SelectUserDialogInteractor

import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SelectUserDialogPresenter(
    val context: Context,
    val interactor: SelectUserDialogInteractor
) {
    /**
     * These subjects keep no past values, so subscribers must attach before deleteUser runs to see
     * its events.
     */
    val sideEffect = PublishSubject.create<SideEffect>()
    val deleteItemIndex = PublishSubject.create<Int>()
    val reloadItem = PublishSubject.create<Int>()

    sealed class SideEffect {
        data class Alert(val text:String) : SideEffect()
    }

    fun allUsers(): LiveData<List<IrisUser>> = interactor.allUsers()
    fun regionSelected(): IrisRegion = interactor.currentRegion()

    fun deleteUser(position: Int, user: IrisUser) {
        // GlobalScope ties this work to no lifecycle, so closing the dialog does not cancel it.
        GlobalScope.launch {
            if (interactor.deleteUser(user)) {
                withContext(Dispatchers.Main) {
                    deleteItemIndex.onNext(position)
                }
            } else {
                reloadItem.onNext(position)

                withContext(Dispatchers.Main) {
                    sideEffect.onNext(
                            SideEffect.Alert(
                                    context.getString(R.string.select_user_alert_unable_to_remove)
                            )
                    )
                }
            }
        }
    }


}
