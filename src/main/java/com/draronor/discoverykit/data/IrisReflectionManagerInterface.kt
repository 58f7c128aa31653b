/*
 * Declares the server-side reflection operations: upload, creation, comments, info lookup,
 * deletion, completion and reauthorization. Each suspend method returns a Result holding either a
 * response body or an Error. uploadVideo instead reports its Result through a callback. isTest
 * defaults to false on both methods that take it.
 */
package com.draronor.discoverykit.data

import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.confirm.IrisConfirmResponse
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionResponse
import com.draronor.android_sdk.data.reflectionInfo.IrisReflectionInfo
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

import retrofit2.Response

interface IrisReflectionManagerInterface {
    fun uploadVideo(irisVideo: IrisVideo, callback: (Result<AuthorizePrimaryResponse, Error>)->Unit, isTest: Boolean = false)
    suspend fun createReflection(video: IrisVideo, isTest: Boolean = false): Result<IrisCreateReflectionResponse, Error>
    suspend fun sendComments(video: IrisVideo): Result<Response<Void>, Error>
    suspend fun reflectionInfo(reflection: IrisReflection): Result<IrisReflectionInfo, Error>
    suspend fun deleteReflection(reflection: IrisReflection): Result<Response<Void>, Error>
    suspend fun completed(irisVideo: IrisVideo): Result<IrisConfirmResponse, Error>
    suspend fun reauth(user: IrisUser, isPersonalMode: Boolean): Result<String, Error>
}
