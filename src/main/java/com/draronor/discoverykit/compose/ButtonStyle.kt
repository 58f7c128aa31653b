package com.draronor.discoverykit.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Style class which defines a button's look
 */
public data class ButtonStyle(
    val color: Color,
    val shape: Shape,
    val border: BorderStroke? = null,
    val elevation: Dp = 0.dp,
    val paddings: PaddingValues = PaddingValues(horizontal = 10.dp, vertical = 5.dp),
    val rippleColor: Color,
    val height: Dp
)
