/*
 * Collects the string tags for BLE message kinds as companion properties. The tags mix upper snake
 * case, camel case and short abbreviations, so each must be used exactly as written.
 */
package com.draronor.discoverykit.managers.ble

class BleMessageType {
    companion object {
        /**
         * These are val, not const val, so Java callers reach them through Companion getters.
         */
        val transferUuid = "TRANSFER_UUID"
        val goToRecording = "GO_TO_RECORDING_VIEW"
        val sendAnon = "SEND_ANONYMISE"
        val startRecording = "START_RECORDING"
        val startedRecording = "STARTED_RECORDING"
        val stopRecording = "STOP_RECORDING"
        val outOfRecording = "outOfRecording"
        val deviceInfo = "di"
        val readyRecordView = "READY_RECORD_VIEW"
        val preStartRecording = "preStartRecording"
        val deleteVideo = "DELETE_VIDEO"
        val notStartedRecording = "notStartedRecording"
        val upload = "UPLOAD_VIDEO"
        val forgetDevice = "SEND_FORGET_DEVICE"

        val videoQuality = "vq"

        val syncUser = "syncUser"
        val disconnect = "disconnect"
        val notVerified = "camera_notVerified"
        val pairPermission = "pair_permission"
    }
}
