/*
 * Declares the dashboard's domain operations: a suspending video delete that returns a Result, and
 * a login whose Result arrives through a callback.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.domain

import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

interface DashboardInteractor {
    suspend fun delete(irisVideo: IrisVideo): Result<Boolean, Error>
    fun login(
        username: String,
        password: String,
        callback: (result: Result<IrisUser, Error>) -> Unit
    )
}
