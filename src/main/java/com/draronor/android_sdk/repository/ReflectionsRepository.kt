/*
 * Wraps the reflection and comment calls of AtlasAPI so that each outcome comes back as a
 * Resource. Each suspend method makes one API call and passes its result to
 * responseHandler.handleSuccess. Any Exception thrown on the way goes to
 * responseHandler.handleException instead, so callers check the Resource rather than catching.
 * Most calls send AuthRepository.mobileApiKey along with the caller's auth token. The class holds
 * no state beyond its two constructor dependencies.
 */
package com.draronor.android_sdk.repository

import com.draronor.android_sdk.data.AtlasAPI
import com.draronor.android_sdk.data.comments.CommentRequest
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionRequest
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionResponse
import com.draronor.android_sdk.data.deleteReflection.DeleteReflectionRequest
import com.draronor.android_sdk.data.reflectionInfo.IrisReflectionInfo
import com.draronor.android_sdk.data.reflections.ViewType
import com.draronor.android_sdk.model.Reflection
import com.draronor.android_sdk.networking.Resource
import com.draronor.android_sdk.networking.ResponseHandler
import java.util.Locale
import retrofit2.Response

class ReflectionsRepository constructor(
    private val api: AtlasAPI,
    private val responseHandler: ResponseHandler
) {
    suspend fun reflections(
        page: Int,
        viewType: ViewType,
        authToken: String
    ): Resource<List<Reflection>> {
        return try {
            // Unlike the other calls here, no mobile API key is sent, only the token, page and
            // view type.
            responseHandler.handleSuccess(api.reflections(authToken, page, viewType))
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun createReflection(
        request: IrisCreateReflectionRequest,
        authToken: String
    ): Resource<IrisCreateReflectionResponse> {
        return try {
            responseHandler.handleSuccess(
                api.createReflection(
                    AuthRepository.mobileApiKey,
                    authToken,
                    body = request
                )
            )
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun deleteReflection(
        deleteRequest: DeleteReflectionRequest,
        authToken: String,
        isMobile: Boolean
    ): Resource<Response<Void>> {
        return try {
            // isMobile picks the endpoint, and only the mobile variant also sends the mobile API
            // key. Both send the delete flag as lowercased text using Locale.ROOT, so the device
            // locale cannot change letters such as I.
            if (isMobile) {
                responseHandler.handleSuccess(
                    api.deleteReflectionFromMobile(
                        deleteRequest.reflectionId,
                        deleteRequest.delete.toString().lowercase(Locale.ROOT),
                        AuthRepository.mobileApiKey,
                        authToken
                    )
                )
            } else
                responseHandler.handleSuccess(
                    api.deleteReflection(
                        deleteRequest.reflectionId,
                        deleteRequest.delete.toString().lowercase(Locale.ROOT),
                        authToken
                    )
                )

        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun reflectionInfo(
        reflectionId: String?,
        pairingId: String?,
        isPrimary: Boolean,
        authToken: String
    ): Resource<IrisReflectionInfo> {
        return try {
            // isPrimary decides which id must be present: reflectionId when true, pairingId when
            // false. If the chosen one is null, the !! throws a NullPointerException, and the
            // catch below turns it into an error Resource.
            responseHandler.handleSuccess(
                if (isPrimary)
                    api.reflectionInfo(reflectionId!!, AuthRepository.mobileApiKey, authToken)
                else
                    api.reflectionInfoSecondary(pairingId!!, AuthRepository.mobileApiKey, authToken)
            )
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun sendComment(request: CommentRequest, authToken: String): Resource<Response<Void>> {
        return try {
            // addComment takes the token before the mobile key, the reverse of the order used in
            // the calls above.
            responseHandler.handleSuccess(
                api.addComment(
                    request,
                    authToken,
                    AuthRepository.mobileApiKey
                )
            )
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }
}
