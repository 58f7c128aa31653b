package com.draronor.android_sdk.networking

/**
 * An error body of the form {"message": "<code>"}; an unknown code reads as null.
 */
data class IrisErrorMessageResponse(val message: IrisErrorMessage?)

/**
 * An error body of the form {"error": "<code>"}, as the sessions endpoint sends it.
 */
data class IrisAgoraErrorMessageResponse(val error: IrisErrorMessage?)
