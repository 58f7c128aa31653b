package com.draronor.android_sdk.data.agoraSessions

/**
 * A request to open a remote support session; it carries no fields.
 */
class AgoraSessionRequest
