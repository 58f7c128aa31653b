package com.draronor.android_sdk.data.confirm

/**
 * The reply to a completed upload; no field of it is read.
 */
class IrisConfirmResponse
