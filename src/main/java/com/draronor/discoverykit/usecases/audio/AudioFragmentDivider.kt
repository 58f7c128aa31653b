/*
 * Draws a one-dp horizontal Material divider between audio fragments.
 */
package com.draronor.discoverykit.usecases.audio

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
internal fun AudioFragmentDivider() {
    Divider(thickness = 1.dp)
}
