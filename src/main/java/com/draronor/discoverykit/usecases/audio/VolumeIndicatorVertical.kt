/*
 * Draws a vertical column of fixed-height segments, as many as fit the measured height, and
 * colours the segments below volumeLevel on a green-to-red scale. Its own size is stored in
 * remembered state through onSizeChanged. The first composition therefore has zero height and no
 * segments, and the measured size then triggers a recomposition with the real count.
 */
package com.draronor.discoverykit.usecases.audio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

@Composable
fun VolumeIndicatorVertical(
    volumeLevel: Int,  // 0 to 100
    modifier: Modifier = Modifier
) {
    // Measured size in pixels; it stays zero until the first layout pass reports a size.
    var sizePx by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    val itemHeight = 10.dp
    val itemSpacing = 2.dp
    val height = with(density) { sizePx.height.toDp() }

    // Each segment takes its height plus the spacer after it, 12dp in all, so a height of 125dp
    // gives 10 segments; a zero height gives zero, which leaves the loop empty and avoids dividing
    // by zero below.
    val numberOfSegments = (height / (itemHeight + itemSpacing)).toInt()
    Column(
        modifier = modifier
            .onSizeChanged { sizePx = it }
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Highest segment first, so the lowest segment ends up at the bottom
        for (i in (0 until numberOfSegments).reversed()) {
            // This is the segment's threshold: with 10 segments, i = 3 gives 30, and the lowest
            // segment gets 0, so it lights for any volume above 0.
            val segmentValue = (i * 100) / numberOfSegments
            // Determine color based on volume level
            val color = when {
                // Strictly below means a volume of 35 with 10 segments lights the thresholds 0,
                // 10, 20 and 30, which is four segments.
                segmentValue < volumeLevel -> {
                    // Color segments based on their level
                    val colorFraction = segmentValue.toFloat() / 100
                    // The threshold 30 gives red 0.3 and green 0.7, so the lit segments shift from
                    // green to red as they rise.
                    Color(
                        red = colorFraction,
                        green = 1 - colorFraction,
                        blue = 0.0f
                    )
                }
                else -> {
                    Color.Gray.copy(alpha = 0.1f)
                }
            }

            // Create the segment
            Box(
                modifier = Modifier
                    .height(itemHeight)
                    .fillMaxWidth()
                    .background(color)
            )

            // A spacer follows every segment, the last one included, which matches the 12dp per
            // segment used in the count.
            Spacer(modifier = Modifier.height(itemSpacing))
        }
    }
}
