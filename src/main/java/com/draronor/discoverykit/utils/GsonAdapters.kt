/*
 * Builds a polymorphic Gson type adapter factory so that JSON BLE messages are read back as the
 * specific BleMessage subclass named by their "type" field. Each call to bleMessagesGsonAdapter
 * constructs a fresh factory that pairs every listed subclass with a BleMessageType label. Nothing
 * is cached or shared between calls.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.ble.BleMessageType

class GsonAdapters {

    companion object {
        /**
         * For [BleMessage] messages is neccessary use an adapted version of Gson
         * that deserializes a POJO by a type set explicitly through BleMessageType
         * @see BleMessage
         * @see BleMessageType
         */
        fun bleMessagesGsonAdapter(): RuntimeTypeAdapterFactory<BleMessage> {
            // The string "type" is the JSON property that carries the label. A message whose label
            // is missing from the registrations below cannot be mapped to a subclass, so a new
            // BleMessage subtype needs a matching registerSubtype line here. Each label should
            // appear only once, because two classes under one label would make the mapping
            // ambiguous.
            return RuntimeTypeAdapterFactory.of(
                BleMessage::class.java,
                "type"
            ).registerSubtype(BleMessage.TransferUuid::class.java, BleMessageType.transferUuid)
                .registerSubtype(BleMessage.GoToRecordingView::class.java, BleMessageType.goToRecording)
                .registerSubtype(BleMessage.Anonymise::class.java, BleMessageType.sendAnon)
                .registerSubtype(BleMessage.OutOfRecording::class.java, BleMessageType.outOfRecording)
                .registerSubtype(BleMessage.StartRecording::class.java, BleMessageType.startRecording)
                .registerSubtype(BleMessage.StopRecording::class.java, BleMessageType.stopRecording)
                .registerSubtype(BleMessage.DeviceInfo::class.java, BleMessageType.deviceInfo)
                .registerSubtype(BleMessage.ReadyRecordView::class.java, BleMessageType.readyRecordView)
                .registerSubtype(BleMessage.PreStartRecording::class.java, BleMessageType.preStartRecording)
                .registerSubtype(BleMessage.DeleteVideo::class.java, BleMessageType.deleteVideo)
                .registerSubtype(BleMessage.NotStartedRecording::class.java, BleMessageType.notStartedRecording)
                .registerSubtype(BleMessage.ForgetDevice::class.java, BleMessageType.forgetDevice)
                .registerSubtype(BleMessage.Upload::class.java, BleMessageType.upload)
                .registerSubtype(BleMessage.VideoQuality::class.java, BleMessageType.videoQuality)
                .registerSubtype(BleMessage.SyncUserState::class.java, BleMessageType.syncUser)
                .registerSubtype(BleMessage.NoVerified::class.java, BleMessageType.notVerified)
                .registerSubtype(BleMessage.PairPermission::class.java, BleMessageType.pairPermission)
                .registerSubtype(BleMessage.StartedRecording::class.java, BleMessageType.startedRecording)
        }
    }
}
