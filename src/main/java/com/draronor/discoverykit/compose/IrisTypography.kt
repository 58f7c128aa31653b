package com.draronor.discoverykit.compose

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles of the Compose screens: h1 for titles and list headers, body1 for text and fields,
 * button for button labels.
 */
val irisTypography = Typography(
    h1 = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium),
    body1 = TextStyle(fontSize = 16.sp),
    button = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
)
