/*
 * Query for one page of reflections in a given view type.
 */
package com.draronor.android_sdk.data.reflections

data class ReflectionsRequest(val page: Int, val viewType: ViewType)
