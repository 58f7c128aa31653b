/*
 * Declares the Retrofit HTTP endpoints the SDK calls and builds a client for them. Most calls are
 * suspend functions that either return a parsed body, throwing on a non-2xx status, or return a
 * Response<Void> whose status the caller checks. login and confirmationUpload instead return a
 * Call that the caller must execute or enqueue. Headers passed as null are left out of the
 * request, so the nullable headers that default to null appear only when a value is given. create
 * wires Gson, OkHttp and the base URL together.
 */
package com.draronor.android_sdk.data

import com.google.gson.GsonBuilder
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionRequest
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionResponse
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryRequest
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.comments.CommentRequest
import com.draronor.android_sdk.data.confirm.IrisConfirmResponse
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionRequest
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionResponse
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.IrisLoginResponse
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.mfaVerification.MFAVerification
import com.draronor.android_sdk.data.notifications.Notification
import com.draronor.android_sdk.data.reflectionInfo.IrisReflectionInfo
import com.draronor.android_sdk.data.reflections.ViewType
import com.draronor.android_sdk.data.resetPassword.ResetPasswordRequest
import com.draronor.android_sdk.data.sso.SsoIntegration
import com.draronor.android_sdk.data.sso.SsoLoginRequest
import com.draronor.android_sdk.data.sso.SsoLoginResponse
import com.draronor.android_sdk.data.sso.SsoVerifyRequest
import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationRequest
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationResponse
import com.draronor.android_sdk.model.Reflection

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AtlasAPI {

	@POST("/v1/mobile/primary")
	suspend fun authorizingPrimary(
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Authorization") authorizationKey: String,
		@Body body: AuthorizePrimaryRequest,
		@Header("x-atlas-mobile-recording-format") recordingFormat: String,
		@Header("x-atlas-mobile-app-version") mobileAppVersion: String,
		@Header("x-atlas-mobile-app-record-version") recordedVersion: String,
		@Header("Content-Type") contentType: String = "application/json",
		@Header("x-db-instance") dbInstance: String? = null,
		@Header("x-atlas-production-mode") productionMode: String? = null,
		@Header("x-atlas-json-result-schema") resultSchema: String = "forked"
	): AuthorizePrimaryResponse

	/**
	 * Takes the same arguments and headers as authorizingPrimary and returns the same response
	 * type; only the path differs.
	 */
	@POST("/v1/mobile/secondary")
	suspend fun authorizingSecondary(
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Authorization") authorizationKey: String,
		@Body body: AuthorizePrimaryRequest,
		@Header("x-atlas-mobile-recording-format") recordingFormat: String,
		@Header("x-atlas-mobile-app-version") mobileAppVersion: String,
		@Header("x-atlas-mobile-app-record-version") recordedVersion: String,
		@Header("Content-Type") contentType: String = "application/json",
		@Header("x-db-instance") dbInstance: String? = null,
		@Header("x-atlas-production-mode") productionMode: String? = null,
		@Header("x-atlas-json-result-schema") resultSchema: String = "forked"
	): AuthorizePrimaryResponse

	/**
	 * Older v0 login returning a Call: nothing is sent until the caller executes or enqueues it,
	 * and the result-schema header is not set here, unlike login2.
	 */
	@POST("/v0/mobile/login")
	fun login(
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Body body: IrisLoginRequest,
		@Header("Content-Type") contentType: String = "application/json",
		@Header("x-db-instance") dbInstance: String? = null,
		@Header("x-atlas-production-mode") productionMode: String? = null
	): Call<IrisLoginResponse>

	@POST("/v1/mobile/login")
	suspend fun login2(
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Body body: IrisLoginRequest,
		@Header("Content-Type") contentType: String = "application/json",
		@Header("x-db-instance") dbInstance: String? = null,
		@Header("x-atlas-production-mode") productionMode: String? = null,
		@Header("x-atlas-json-result-schema") resultSchema: String = "forked"
	): IrisLoginResponse

	/**
	 * The Authorization value is sent exactly as given, so any scheme prefix must already be part
	 * of authorizationKey.
	 */
	@GET("/v1/users/me/notifications")
	suspend fun notifications(
		@Header("Authorization") authorizationKey: String,
		@Header("Content-Type") contentType: String = "application/json"
	): List<Notification>

	@GET("/v1/users/me")
	suspend fun me(
		@Header("Authorization") authorizationKey: String,
		@Header("Content-Type") contentType: String = "application/json"
	): IrisUserResponse

	/**
	 * Same response type as me, but under the /v1/mobile path.
	 */
	@GET("/v1/mobile/users/me")
	suspend fun meMobile(
		@Header("Authorization") authorizationKey: String,
		@Header("Content-Type") contentType: String = "application/json"
	): IrisUserResponse

	/**
	 * Both path values are inserted without URL-encoding (encoded = true), so accept must already
	 * be a valid path segment. Because the return type is Response<Void>, a failing status comes
	 * back in the Response instead of being thrown.
	 */
	@POST("/v1/notifications/{id}/{accept}")
	suspend fun notificationAcceptReject(
		@Path(value = "id", encoded = true) id: Int,
		@Path(value = "accept", encoded = true) accept: String,
		@Header("Authorization") platformKey: String
	): Response<Void>

	@POST("/v1/authorizations")
	suspend fun userAuthorization(
		@Header("Authorization") platformKey: String,
		@Body request: UserAuthorizationRequest
	): UserAuthorizationResponse

	@POST("/v1/mobile/sso/verify")
	suspend fun ssoVerify(
		@Body request: SsoVerifyRequest,
		@Header("Authorization") authorizationKey: String,
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Content-Type") contentType: String = "application/json"
	): Response<Void>

	@POST("/v1/reset-password")
	suspend fun resetPassword(
		@Body request: ResetPasswordRequest,
		@Header("Authorization") platformKey: String
	): Response<Void>

	@POST("/v1/authorizations/mfa/verify")
	suspend fun mfaVerification(
		@Header("Authorization") authKey: String,
		@Body request: MFAVerification
	): UserAuthorizationResponse

	/**
	 * viewType goes into the query through Retrofit's fallback toString conversion, since
	 * GsonConverterFactory supplies no string converter; page is sent as given.
	 */
	@GET("/v1/users/me/reflections/all_direct")
	suspend fun reflections(
		@Header("Authorization") authorizationKey: String,
		@Query("page") page: Int,
		@Query("view") viewType: ViewType
	): List<Reflection>

	@POST("/v1/mobile/reflections")
	suspend fun createReflection(
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Authorization") authorizationKey: String,
		@Header("x-db-instance") dbInstance: String? = null,
		@Header("x-atlas-production-mode") productionMode: String? = null,
		@Header("x-atlas-json-result-schema") resultSchema: String = "forked",
		@Header("Content-Type") contentType: String = "application/json",
		@Body body: IrisCreateReflectionRequest
	): IrisCreateReflectionResponse

	/**
	 * reflectionId is a String here but an Int in the delete calls; either way it is placed in the
	 * path unencoded.
	 */
	@GET("/v1/mobile/reflections/{reflection_id}")
	suspend fun reflectionInfo(
		@Path(value = "reflection_id", encoded = true) reflectionId: String,
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Authorization") authorizationKey: String
	): IrisReflectionInfo

	@GET("/v1/mobile/reflections/pairing-id/{pairingId}")
	suspend fun reflectionInfoSecondary(
		@Path(value = "pairingId", encoded = true) pairingId: String,
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Authorization") authorizationKey: String
	): IrisReflectionInfo

	@DELETE("/v1/mobile/reflections/{reflection_id}")
	suspend fun deleteReflectionFromMobile(
		@Path(value = "reflection_id", encoded = true) reflectionId: Int,
		@Query("delete") deleteType: String,
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Authorization") authorizationKey: String
	): Response<Void>

	/**
	 * Form-encoded POST whose single field vmk forms the body; key is required here, whereas
	 * confirmationUploadCoroutine accepts null and then omits the header.
	 */
	@POST("/v1/mobile/completed")
	@FormUrlEncoded
	fun confirmationUpload(
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Authorization") authorizationKey: String,
		@Header("x-atlas-mobile-sha256") sha256: String,
		@Header("x-atlas-mobile-app-version") mobileAppVersion: String,
		@Header("x-hermes-ios-decryption-key") key: String,
		@Field("vmk") vmk: String
	): Call<IrisConfirmResponse>


	/**
	 * Retrofit skips null form fields and null headers, so with fileSize and key both null the
	 * body holds only vmk and the decryption-key header is absent.
	 */
	@POST("/v1/mobile/completed")
	@FormUrlEncoded
	suspend fun confirmationUploadCoroutine(
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Authorization") authorizationKey: String,
		@Header("x-atlas-mobile-sha256") sha256: String,
		@Header("x-atlas-mobile-app-version") mobileAppVersion: String,
		@Header("x-hermes-ios-decryption-key") key: String?,
		@Field("vmk") vmk: String,
		@Field("filesize") fileSize: Long?
	): IrisConfirmResponse

	/**
	 * Non-mobile counterpart of deleteReflectionFromMobile: same path variable and delete query,
	 * but no mobile API key header.
	 */
	@DELETE("/v1/reflections/{reflection_id}")
	suspend fun deleteReflection(
		@Path(value = "reflection_id", encoded = true) reflectionId: Int,
		@Query("delete") deleteType: String,
		@Header("Authorization") authorizationKey: String
	): Response<Void>

	/**
	 * per_page defaults to -1, so unless overridden the query carries "per_page=-1"; the result is
	 * deserialized into an ArrayList.
	 */
	@GET("/v1/mobile/sso_integrations")
	suspend fun ssoIntegrations(
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Content-Type") contentType: String = "application/json",
		@Query("per_page") perPage: Int = -1
	): ArrayList<SsoIntegration>

	@POST("/v1/mobile/sso/login")
	suspend fun ssoLogin(
		@Body request: SsoLoginRequest,
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Content-Type") contentType: String = "application/json"
	): SsoLoginResponse

	/**
	 * Unlike the rest, this path is under /api/v0, still resolved from the host root.
	 */
	@POST("/api/v0/sessions")
	suspend fun agoraSessions(
		@Body request: AgoraSessionRequest,
		@Header("Content-Type") contentType: String = "application/json",
		@Header("Authorization") platformKey: String
	): AgoraSessionResponse

	@POST("/v1/mobile/comments")
	suspend fun addComment(
		@Body request: CommentRequest,
		@Header("Authorization") authorizationKey: String,
		@Header("x-atlas-mobile-api-key") mobileAPIKey: String,
		@Header("Content-Type") contentType: String = "application/json"
	): Response<Void>

	companion object {
		// Builds a fresh OkHttpClient and Retrofit on each call, so instances share no connection
		// pool. isMobile only chooses which of apiUrl and browserUrl becomes the base URL; the
		// other is ignored.
		fun create(apiUrl: String, browserUrl: String, userAgent: String, isMobile: Boolean = true): AtlasAPI {
			// Lenient parsing accepts loosely formed JSON, and FeatureControl values go through
			// FeatureControlDeserializer rather than Gson's reflective mapping.
			val gson = GsonBuilder()
					.setLenient()
					.registerTypeAdapter(IrisLoginSettings.FeatureControl::class.java, FeatureControlDeserializer())
					.create()
			// Connect, write and read each time out after 20 seconds; UserAgentInterceptor, built
			// from userAgent, runs on every request of this client.
			val client = OkHttpClient.Builder()
					.connectTimeout(20, TimeUnit.SECONDS)
					.writeTimeout(20, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS)
					.addInterceptor(UserAgentInterceptor(userAgent))
					.build()
			// Retrofit.baseUrl throws IllegalArgumentException if the chosen URL is malformed or
			// its path does not end in "/".
			val api = Retrofit.Builder()
					.client(client)
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.addConverterFactory(GsonConverterFactory.create(gson))
					.baseUrl(if (isMobile) apiUrl else browserUrl)
					.build()
			// The returned proxy turns each annotated method into an HTTP call at invocation time.
			return api.create(AtlasAPI::class.java)
		}
	}
}
