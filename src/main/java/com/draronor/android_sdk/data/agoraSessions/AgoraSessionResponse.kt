package com.draronor.android_sdk.data.agoraSessions

/**
 * The reply to an AgoraSessionRequest; no field of it is read.
 */
class AgoraSessionResponse
