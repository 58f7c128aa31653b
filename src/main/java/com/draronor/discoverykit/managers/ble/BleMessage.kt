/*
 * Defines every message that two devices exchange over BLE as a subclass of one sealed type, so a
 * `when` over a BleMessage must handle each kind. Each subclass hands its constructor a fixed tag
 * from BleMessageType, stored in `type`. The property names, plus the Gson `@SerializedName`
 * overrides, set the JSON keys and enum values on the wire. Messages tied to a pairing also
 * implement BleVerifiedMessage, so they can be handled through one shared `pairingUUID` property.
 */
package com.draronor.discoverykit.managers.ble

import com.google.gson.annotations.SerializedName

/**
 * `type` is a field of this base class, and Gson also serializes inherited fields, so each encoded
 * message carries its tag next to its own properties.
 */
sealed class BleMessage(val type: String) {
    /**
     * The SDK type is fully qualified because this nested class has the same simple name and would
     * shadow it.
     */
    data class VideoQuality(val videoQuality: com.draronor.android_sdk.data.login.VideoQuality) : BleMessage(BleMessageType.videoQuality)

    data class TransferUuid(
        val name: String,
        val model: String,
        val uuid: String,
        val version: String,
        val iOS: String,
        val bleVersion: Int,
        val bleDeviceOS: BleDeviceOS
    ) : BleMessage(BleMessageType.transferUuid)

    data class SyncUserState(
        val isPersonalDevice: Boolean,
        val username: String?,
        val needReply: Boolean,
        val lastUsername: String?
    ) : BleMessage(BleMessageType.syncUser)

    data class NotStartedRecording(val reason: Reason) : BleMessage(BleMessageType.notStartedRecording) {
        enum class Reason(val str: String) {
            @SerializedName("needReauth")
            NEED_REAUTH("needReauth"),
            @SerializedName("lowBattery")
            LOW_BATTERY("lowBattery")
        }
    }
    data class PairPermission(val state: State) : BleMessage(BleMessageType.pairPermission) {
        enum class State(val str: String) {
            @SerializedName("pending")
            PENDING("pending"),
            @SerializedName("accepted")
            ACCEPTED("accepted")
        }
    }

    /**
     * The list is serialized under the short key "c", so the other end must read that key and not
     * "connections".
     */
    data class DeviceInfo(@SerializedName("c") val connections: List<Connection>) : BleMessage(BleMessageType.deviceInfo) {
        data class Connection(
            val uuid: String?,
            val name: String?
        )
    }

    /**
     * Not a data class, so two instances are equal only if they are the same object; the message
     * carries nothing but its tag.
     */
    class ForgetDevice : BleMessage(BleMessageType.forgetDevice)

    data class Anonymise(val enabled: Boolean) : BleMessage(BleMessageType.sendAnon)

    /**
     * Lets code read `pairingUUID` from any pairing-bound message without checking which subclass
     * it is.
     */
    interface BleVerifiedMessage {
        val pairingUUID : String
    }

    data class Upload(val isPrimary: Boolean, override val pairingUUID: String) : BleMessage(BleMessageType.upload), BleVerifiedMessage

    data class DeleteVideo(override val pairingUUID: String) : BleMessage(BleMessageType.deleteVideo), BleVerifiedMessage

    data class PreStartRecording(override val pairingUUID: String) : BleMessage(BleMessageType.preStartRecording), BleVerifiedMessage

    data class GoToRecordingView(
        val authorUsername: String,
        val authorPassword: String,
        val pairingID: String?,
        val authorUserID: Int,
        val originalObservationTitle: String,
        val reflectionId: Int?,
        val bookingId: Int?,
        val authorFirstName : String?,
        val authorLastName : String?,
        @SerializedName("BLEVersion")
        val bleVersion : Int,
        val anonRequired: Boolean?,
        val anonymise : Boolean?,
        val quality : VideoQuality?
    ) : BleMessage(BleMessageType.goToRecording) {
        companion object {
            /** The key both ends encrypt and decrypt authorPassword with (CryptLib). */
            const val PASSWORD_KEY = "BLE_SECRET_PLACEHOLDER"
        }
    }

    /**
     * `fromPreStartRecording` tells the receiver whether a PreStartRecording message came before
     * this one.
     */
    data class StartRecording(override val pairingUUID: String, val fromPreStartRecording: Boolean) : BleMessage(
        BleMessageType.startRecording), BleVerifiedMessage

    data class StartedRecording(override val pairingUUID: String, val time: Long) : BleMessage(BleMessageType.startedRecording), BleVerifiedMessage

    data class StopRecording(override val pairingUUID: String) : BleMessage(BleMessageType.stopRecording), BleVerifiedMessage

    data class ReadyRecordView(
        override val pairingUUID: String,
        val alreadyRecording: Boolean?,
        val anonymise: Boolean?,
        val videoQuality: com.draronor.android_sdk.data.login.VideoQuality,
        val resolution: Resolution?
    ) : BleMessage(BleMessageType.readyRecordView), BleVerifiedMessage

    data class OutOfRecording(override val pairingUUID: String) : BleMessage(BleMessageType.outOfRecording), BleVerifiedMessage

    /**
     * A singleton with no payload, so every use shares one instance and equality is identity.
     */
    object NoVerified : BleMessage(BleMessageType.notVerified)
}
