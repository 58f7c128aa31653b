@file:JvmName("IrisButtonKt")

package com.draronor.discoverykit.compose

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import com.draronor.discoverykit.R

/**
 * Composable function to create a button of the given type.
 * @param type defines the style of your button among the 3 different styles: GREEN - BLUE - RED
 * @param text to display on your button
 * @param modifier modifier applied to the button
 * @param onClick anonymous function which will be triggered as callback on any clicking.
 */
@Composable
public fun IrisButton(
    type: IrisButtonType,
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Types differ only in background colour; all share button_height and white text from
    // textButtonStyle.
    val style = when (type) {
        IrisButtonType.GREEN ->
            textButtonStyle(
                contentColor = colorResource(id = R.color.irisGreen),
                height = dimensionResource(id = R.dimen.button_height)
            )

        IrisButtonType.RED -> textButtonStyle(
            contentColor = colorResource(id = R.color.irisRed),
            height = dimensionResource(id = R.dimen.button_height)
        )

        IrisButtonType.BLUE -> textButtonStyle(
            contentColor = colorResource(id = R.color.irisBlue),
            height = dimensionResource(id = R.dimen.button_height)
        )
    }
    Button(text, onClick, style, modifier)
}

/**
 * Composable function to create a button.
 * @param text to display on your button
 * @param style defines the look of the button [ButtonStyle]
 * @param modifier permits to add given [Modifier] to the current Button Style
 * @param onClick anonymous function which will be triggered as callback on any clicking.
 */
@Composable
private fun Button(
    text: String,
    onClick: () -> Unit,
    style: ButtonStyle,
    modifier: Modifier = Modifier,
) {
    // Destructuring is positional, so reordering ButtonStyle's properties changes which value each
    // name receives.
    val (color, shape, border, _, paddings, rippleColor, height) = style
    // rippleColor fills the button background, while color is used for the text.
    val colors = ButtonDefaults.buttonColors(backgroundColor = rippleColor)
    // Fully qualified so the call reaches the material Button, not this file's private Button.
    androidx.compose.material.Button(
        onClick = onClick,
        modifier = modifier.height(height),
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = paddings
    ) {
        Text(
            text = text,
            color = color,
            style = irisTypography.button
        )
    }
}

/**
 * Button style with white text, the given background colour and the given height
 */
public fun textButtonStyle(
    shape: Shape = CircleShape,
    contentColor: Color,
    height: Dp
): ButtonStyle {
    // contentColor becomes rippleColor, the background; text is always white, and border,
    // elevation and paddings keep their defaults.
    return ButtonStyle(
        color = Color.White,
        shape = shape,
        rippleColor = contentColor,
        height = height
    )
}

/**
 * Button preview example on how to use IrisButton
 */
@Preview
@Composable
fun IrisButtonPreview() {
    IrisButton(
        type = IrisButtonType.RED,
        text = stringResource(R.string.pairing_forget_device),
        onClick = {})
}
