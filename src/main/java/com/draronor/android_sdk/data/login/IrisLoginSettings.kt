package com.draronor.android_sdk.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Contains attributes of the setting responses for role availability.
 *
 * If a setting is not supported it will be null
 *
 * @param maxVideoQuality refers to the maximum video quality allowed able
 * @param lessonCodes refers to the lesson code of a given category that is allowed or required
 * @param anonymise refers to whether or not the user's name must be anonymised
 * @param featureControl refers to the features that can be disabled
 * @param platformAppAccess refers to whether the user can access the platform via app
 * @param teachstoneSubmission refers to the user type that can submit to Teachstone
 * @param sso refers to the the preferred provider type to use for login
 */
data class IrisLoginSettings(
    @Expose
    @SerializedName("dk_max_video_quality")
    val maxVideoQuality: VideoQuality?,
    @Expose
    @SerializedName("lesson_codes")
    val lessonCodes: SettingAvailability?,
    @Expose
    @SerializedName("dk_anonymise")
    val anonymise: Boolean?,
    @Expose
    @SerializedName("feature_control")
    val featureControl: List<FeatureControl>?,
    @Expose
    @SerializedName("platform_app_access")
    val platformAppAccess: Boolean?,
    @Expose
    @SerializedName("teachstone_submission")
    val teachstoneSubmission: TeachstoneSubmission?,
    @Expose
    @SerializedName("sso")
    val sso: Sso
) {
    /**
     * Class representing the availability of a setting
     *
     * @param value backend representation of the enum
     */
    enum class SettingAvailability(val value: String) {
        /**
         * Gson reads these serialized names, while valueOf(String?) below matches on value. Both
         * carry the same strings.
         */
        @SerializedName("enabled")
        ENABLED("enabled"),

        @SerializedName("disabled")
        DISABLED("disabled"),

        @SerializedName("required")
        REQUIRED("required");

        companion object {
            val default = DISABLED
            /**
             * Unlike the built-in valueOf, a null or unmatched string returns DISABLED instead of
             * throwing. Matching is exact, so "Enabled" also gives DISABLED.
             */
            fun valueOf(value: String?): SettingAvailability = values().find { it.value == value } ?: default
        }
    }

    /**
     * Class represents Teachstone submission
     */
    enum class TeachstoneSubmission(val value: String) {
        @SerializedName("none")
        NONE("none"),

        @SerializedName("user")
        USER("user"),

        @SerializedName("org_admin")
        ORG_ADMIN("org_admin"),

        @SerializedName("monitoring_user")
        MONITORING_USER("monitoring_user"),

        @SerializedName("monitoring_org_admin")
        MONITORING_ORG_ADMIN("monitoring_org_admin")
    }

    /**
     * Enum represents the category of feature control
     *
     * @param featureControl backend representation of the enum
     */
    enum class FeatureControl(val featureControl: String) {
        @SerializedName("disable_desktop_uploads_toggle")
        DISABLE_DESKTOP_UPLOAD("disable_desktop_uploads_toggle"),
        UNKNOWN("UNKNOWN")
    }

    /**
     * Class represents SSO options
     *
     * @param sso backend representation of the enum
     */
    enum class Sso(val sso: String) {
        @SerializedName("required_any_provider")
        REQUIRED_ANY_PROVIDER("required_any_provider"),

        @SerializedName("required_organization_provider")
        REQUIRED_ORG_PROVIDER("required_organization_provider"),

        /**
         * The JSON name "default" and the value "DEFAULT" differ in case. Gson reads and writes
         * the lowercase form.
         */
        @SerializedName("default")
        DEFAULT("DEFAULT"),

        /**
         * As with FeatureControl.UNKNOWN, only the literal "UNKNOWN" maps here, and unrecognised
         * providers read as null.
         */
        UNKNOWN("UNKNOWN")
    }
}
