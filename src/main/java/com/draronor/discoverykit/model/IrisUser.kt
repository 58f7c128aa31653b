/*
 * Holds a user's identity, organization, video quality and auth settings, read by Gson from the
 * JSON names in @SerializedName and stored under the table and column names in IrisUserEntry. Raw
 * fields keep the stored form, and typed properties in the body read and write them. The quality
 * and lesson-code getters parse the raw string on each read, and the authStatus setter copies its
 * value into authStatusdb. authorizationKey falls back to authorizationSsoKey, and its setter
 * updates that SSO key according to mode.
 */
package com.draronor.discoverykit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.login.VideoQuality
import java.io.Serializable

data class IrisUser(@SerializedName("id") var userId: Int?,
                    var idLocal: Int?,
                    @SerializedName("username") var username: String?,
                    @SerializedName("first_name") var firstName: String?,
                    @SerializedName("last_name") var lastName: String?,
                    var password: String?,
                    var authStatusdb: Int?,
                    var organizationId: Int?,
                    var maxVideoQuality: String? = VideoQuality.default.value,
                    var videoQuality: String? = VideoQuality.default.value,
                    var lessonCodeSetting: String?,
                    var anonymisedRequired: Boolean,
                    var platformAccess: Boolean,
                    var mode: Mode?,
                    var authorizationSsoKey: String?,
                    var isTeachstone: Boolean?,
                    var salesArea: String?) : Serializable {

    companion object {
        /**
         * Explicit nulls are passed for maxVideoQuality and videoQuality, so their defaults do not
         * apply; only username is set, with anonymisedRequired false and platformAccess true.
         */
        fun withUsername(username: String) = IrisUser(null, null, username, null, null, null, null, null, null, null, null,
            false, true, null, null, null, null)
    }

    /**
     * Constants naming the user table and its columns.
     */
    class IrisUserEntry {
        companion object {
            const val TABLE_NAME = "IrisUser"
            const val COLUMN_LOCAL_ID = "idLocal"
            const val COLUMN_USER_ID = "userId"
            const val COLUMN_USERNAME = "username"
            const val COLUMN_FIRST_NAME = "firstName"
            const val COLUMN_LAST_NAME = "lastName"
            const val COLUMN_PASSWORD = "password"
            const val COLUMN_AUTH_STATUS = "authStatus"
            const val COLUMN_ORGANIZATION_ID = "organizationId"
            const val COLUMN_MAX_VIDEO_QUALITY = "maxVideoQuality"
            const val COLUMN_VIDEO_QUALITY = "videoQuality"
            const val COLUMN_LESSON_CODE_REQUIRED = "lessonCodeRequired"
            const val COLUMN_ANON_REQUIRED = "anonymisedRequired"
            const val COLUMN_PLATFORM_ACCESS = "platformAccess"
            const val COLUMN_IS_SALESAREA = "salesArea"
            const val COLUMN_IS_TEACHSTONE = "isTeachstone"
            const val COLUMN_AUTH_MODE = "authMode"
            const val COLUMN_AUTH_SSO_KEY = "authSsoKey"
        }
    }

    enum class Mode {
        SSO, TEMPORARY, MOBILE
    }

    /** Auth status; setting it also stores its value in authStatusdb  */
    var authStatus: AuthStatus = AuthStatus.Unknown
        set(value) {
            // Only this setter links the two, so authStatus starts as Unknown whatever
            // authStatusdb was constructed with.
            authStatusdb = value.value
            field = value
        }

    /** Video quality limit, read from maxVideoQuality  */
    var limitVideoQuality: VideoQuality = VideoQuality.default
        get() = VideoQuality.valueOf(maxVideoQuality)
        set(value) {
            // The getter never reads this field, so maxVideoQuality alone decides what
            // limitVideoQuality returns.
            field = value
            maxVideoQuality = value.value
        }

    /** Selected video quality, read from videoQuality  */
    var videoQualitySelected: VideoQuality = VideoQuality.default
        get() = VideoQuality.valueOf(videoQuality)
        set(value) {
            field = value
            videoQuality = value.value
        }

    /** Indicates if a lesson code is required for this user on the platform  */
    var lessonCodeRequired: IrisLoginSettings.SettingAvailability = IrisLoginSettings.SettingAvailability.DISABLED
        get() = IrisLoginSettings.SettingAvailability.valueOf(lessonCodeSetting)
        set(value) {
            // As with the quality properties, the getter parses lessonCodeSetting on each read and
            // ignores this field.
            field = value
            lessonCodeSetting = value.value
        }

    @Expose
    @SerializedName("key")
    var authorizationKey: String? = null
        get() {
            return field ?: authorizationSsoKey // If authorizationKey is null then return authorizationSsoKey
        }
        set(value) {
            field = value

            // In SSO mode a non-null key is also copied to authorizationSsoKey, so after setting
            // "k" and then null with no password, the getter still returns "k".
            if (mode == Mode.SSO) { // SSO login
                if (value != null || password != null) {
                    authorizationSsoKey = value // Keep the SSO key when the key is cleared without a password
                }

            } else { // Any other mode
                // Outside SSO mode a non-null key drops the stored SSO key, but setting null
                // leaves it, so the getter can still fall back to it.
                if (value != null) {
                    authorizationSsoKey = null
                }
            }
        }

    /**
     * Declared in the body, so it is not set through the constructor or copy, and equals and
     * hashCode ignore it.
     */
    var desktopUploadDisabled = false

    /** Indicates that temporary platform authentication is enabled  */
    var isTemporaryAuth = false

    /**
     * Prints only the username, the ids and the mode; names, password and keys are left out.
     */
    override fun toString(): String {
        return "username=$username, userid=$userId, idLocal=$idLocal, mode=$mode"
    }
}
