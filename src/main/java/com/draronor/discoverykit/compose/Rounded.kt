package com.draronor.discoverykit.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color

/**
 * A pill-shaped bubble filled with color around content. The modifier applies outside the
 * clipping, so a clickable modifier covers the whole bubble.
 */
@Composable
fun Rounded(
    modifier: Modifier = Modifier,
    color: Color,
    content: @Composable () -> Unit
) {
    Box(modifier = modifier.clip(RoundedCornerShape(percent = 50)).background(color)) {
        content()
    }
}
