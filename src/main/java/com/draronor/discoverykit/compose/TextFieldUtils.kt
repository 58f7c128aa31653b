/*
 * Builds two themed single-line input fields on Compose's BasicTextField with Material's
 * TextFieldDecorationBox, plus the color set they use by default. The caller owns the text through
 * value and onValueChange. Each field creates one MutableInteractionSource and passes it to the
 * BasicTextField, the indicatorLine modifier and the decoration box, so focus and press state
 * reach the underline and the label together. The password variant also keeps its own show or hide
 * flag and swaps the masking and the trailing icon from it.
 */
package com.draronor.discoverykit.compose

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.draronor.discoverykit.R

/**
 * Background and disabled text are transparent. The underline uses the same gray in focused,
 * unfocused and disabled states, so focus never changes its color. Cursor, label and placeholder
 * all use the title color.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun IrisTextFieldColors() =
    TextFieldDefaults.textFieldColors(
        textColor = colorResource(id = R.color.input_text),
        disabledTextColor = Color.Transparent,
        backgroundColor = Color.Transparent,
        cursorColor = colorResource(id = R.color.input_text_title),
        focusedIndicatorColor = colorResource(id = R.color.border_gray_input),
        unfocusedIndicatorColor = colorResource(id = R.color.border_gray_input),
        disabledIndicatorColor = colorResource(id = R.color.border_gray_input),
        focusedLabelColor = colorResource(id = R.color.input_text_title),
        unfocusedLabelColor = colorResource(id = R.color.input_text_title),
        placeholderColor = colorResource(id = R.color.input_text_title),
    )

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun IrisPasswordTextField(
    value: String,
    onValueChange: (String) -> Unit,
    colors: TextFieldColors = IrisTextFieldColors(),
    keyboardActions: KeyboardActions = KeyboardActions {},
    label: @Composable (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the flag across activity recreation, not only recomposition. Fields
    // start masked. The flag belongs to this composable, so callers cannot read or set it.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }

    // Wrapped in remember so that all three consumers keep seeing the same instance across
    // recompositions. A new source per recomposition would lose the focus state.
    val interactionSource = remember { MutableInteractionSource() }

    // Masking is applied only by BasicTextField. The decoration box below is given
    // VisualTransformation.None.
    val visualTransformation = if (passwordVisible) {
        VisualTransformation.None
    } else {
        PasswordVisualTransformation()
    }

    // Password keyboard with a Done action. What Done does comes from the caller's
    // keyboardActions; the default does nothing.
    val keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Password,
        imeAction = ImeAction.Done,
    )

    // Keeps the typography's font settings but replaces its color with the input text color.
    val textStyle = irisTypography.body1.copy(color = colorResource(id = R.color.input_text))

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = with(TextFieldDefaults) {
            // Adds the underline to the caller's modifier, so caller modifiers come first in the
            // chain. Enabled and isError are fixed, so the colors' disabled and error entries
            // never apply here.
            modifier.indicatorLine(
                interactionSource = interactionSource,
                enabled = true,
                colors = colors,
                isError = false,
            )
        },
        readOnly = false,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(colorResource(id = R.color.input_text_title)),
        decorationBox = { innerTextField ->
            val trailingIcon: @Composable (() -> Unit) = {
                val desc = if (passwordVisible) "Hide password" else "Show password"

                IconButton(onClick = { passwordVisible = !passwordVisible }) {
                    // The icon reflects the current state: visibility while the text is shown,
                    // visibility_off while it is masked. The content description instead names the
                    // action a tap will take.
                    val image = if (passwordVisible) {
                        R.drawable.visibility
                    } else {
                        R.drawable.visibility_off
                    }

                    // Tint is fixed to the input text color rather than taken from the colors
                    // parameter, so callers passing custom colors do not recolor the icon.
                    Icon(
                        painter = painterResource(id = image),
                        contentDescription = desc,
                        tint = colorResource(id = R.color.input_text)
                    )
                }
            }

            TextFieldDefaults.TextFieldDecorationBox(
                value = value,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                isError = false,
                label = label,
                trailingIcon = trailingIcon,
                colors = colors,
                contentPadding = TextFieldDefaults.textFieldWithoutLabelPadding(
                    start = 0.dp,
                    top = 10.dp,
                    end = 0.dp,
                    bottom = 10.dp
                )

            )
        }
    )
}

/**
 * Same construction as IrisPasswordTextField but without masking, trailing icon or saved state.
 * The keyboard is plain text with a Next action.
 */
@Composable
@OptIn(ExperimentalMaterialApi::class)
fun IrisTextField(
    value: String,
    onValueChange: (String) -> Unit,
    colors: TextFieldColors = IrisTextFieldColors(),
    keyboardActions: KeyboardActions = KeyboardActions {},
    label: @Composable (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // One remembered source, shared with the indicator modifier and the decoration box, as in the
    // password field.
    val interactionSource = remember { MutableInteractionSource() }

    // ImeAction.Next only labels the key. Moving focus depends on the caller's keyboardActions,
    // and the default does nothing.
    val keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
    )

    // Same style rule as the password field: typography font, input text color.
    val textStyle = irisTypography.body1.copy(color = colorResource(id = R.color.input_text))

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = with(TextFieldDefaults) {
            // Underline added after the caller's modifier, with enabled and isError fixed as in
            // the password field.
            modifier.indicatorLine(
                interactionSource = interactionSource,
                enabled = true,
                colors = colors,
                isError = false,
            )
        },
        readOnly = false,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(colorResource(id = R.color.input_text_title)),
        decorationBox = { innerTextField ->
            TextFieldDefaults.TextFieldDecorationBox(
                value = value,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                isError = false,
                label = label,
                colors = colors,
                contentPadding = TextFieldDefaults.textFieldWithoutLabelPadding(
                    start = 0.dp,
                    top = 10.dp,
                    end = 0.dp,
                    bottom = 10.dp
                )
            )
        }
    )
}
