/*
 * Bundles gain, drop threshold, per-sample drop and noise-suppressor flag values.
 */
package com.draronor.discoverykit.data.common

data class GainData(
    val gain: Float,
    val dropGainThreshold: Float,
    val dropGainPerSample: Float,
    val noiseSuppressor: Boolean,
)
