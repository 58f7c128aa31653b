/*
 * Draws a horizontal ladder of fixed-width segments and colours those below volumeLevel on a
 * green-to-red gradient. The number of segments depends on the width the Row actually gets.
 * onSizeChanged stores that width in remembered state, which recomposes with the real count. The
 * first composition sees zero width and draws no segments.
 */
package com.draronor.discoverykit.usecases.audio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * Presents volume indicator like segmented ladder.
 */
@Composable
fun VolumeIndicatorHorizontalView(
    volumeLevel: Int,
    modifier: Modifier = Modifier
) {
    var viewSize by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current

    val segmentWidth = 10.dp
    val segmentSpacing = 2.dp

    val viewWidthDp = with(density) { viewSize.width.toDp() }
    // Each segment takes 12dp including its spacing, so 125dp gives 10.4, truncated to 10.
    val segmentCount = (viewWidthDp / (segmentWidth + segmentSpacing)).toInt()

    Row(
        modifier = modifier.onSizeChanged { viewSize = it },
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in 0 until segmentCount) {
            // The segment's lower bound as a percent: with 10 segments, i=3 gives 30, so it lights
            // only when volumeLevel exceeds 30.
            val levelPercent = i * 100 / segmentCount
            val color = if (levelPercent < volumeLevel) {
                val percent = levelPercent.toFloat() / 100
                // Red rises and green falls along the bar: 30 gives Color(0.3, 0.7, 0).
                Color(percent, 1f - percent, 0f)
            } else {
                Color.Gray.copy(alpha = 0.1f)
            }

            Box(
                modifier = Modifier
                    .width(segmentWidth)
                    .fillMaxHeight()
                    .background(color)
            )
            // A spacer follows every segment, including the last.
            Spacer(modifier = Modifier.width(segmentSpacing))
        }
    }
}
