/*
 * Shows the forgot-password screen. The fragment inflates a view-binding layout and hosts a
 * Compose tree in it, and the composable draws state held in a ForgotPasswordViewModel and passes
 * user input back to it. Typing writes straight into the view model's email. Either the keyboard
 * action or the button then launches its suspending submit on a scope tied to the composition. The
 * view model's isLoading and textPrompt drive a spinner and an alert dialog, and dismissing the
 * dialog clears textPrompt again.
 */
package com.draronor.discoverykit.usecases.forgotPassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.compose.IrisButton
import com.draronor.discoverykit.compose.IrisButtonType
import com.draronor.discoverykit.compose.getColor
import com.draronor.discoverykit.databinding.FragmentForgotBinding
import kotlinx.coroutines.launch

class ForgotPasswordFragment : BaseFragment() {

    private var _binding: FragmentForgotBinding? = null
    /**
     * Throws if read while _binding is still null, so it can only be used after onCreateView has
     * assigned it.
     */
    private val binding get() = _binding!!


    override val toolbarTitleId: Int? get() {
        return R.string.forgot_password_title
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToParent false because the fragment framework attaches the returned
        // root view itself.
        _binding = FragmentForgotBinding.inflate(inflater, container, false)

        binding.forgotCompose.setContent{
            // The view model is built directly with its constructor rather than taken from a
            // provider. Each onCreateView therefore starts a fresh instance, with email, loading
            // flag and prompt back at their defaults.
            ForgotPasswordContent(
                viewModel = ForgotPasswordViewModel(
                    application = requireActivity().application,
                    context = requireContext()
                )
            )
        }

        return binding.root
    }

}

/**
 * Holds no screen state of its own apart from the remembered scope and focus manager. Every value
 * shown is read from the view model's Compose state, so changing that state recomposes this
 * function.
 */
@Composable
fun ForgotPasswordContent(viewModel: ForgotPasswordViewModel) {
    val context = LocalContext.current
    val paddingValues = PaddingValues(horizontal = dimensionResource(id = R.dimen.margin_double), vertical = dimensionResource(id = R.dimen.margin_double))
    // Tied to this composition, so a running submit is cancelled if the content leaves the
    // composition.
    val composableScope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (viewModel.isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(48.dp), color=colorResource(id = R.color.irisBlue))
        }
        // The dialog exists only while textPrompt is non-null. Dismissing it and pressing Ok both
        // set it back to null, which removes the dialog on the next recomposition.
        viewModel.textPrompt?.let { textPrompt ->
            AlertDialog(
                onDismissRequest = { viewModel.textPrompt = null },
                confirmButton = {
                    IrisButton(type = IrisButtonType.BLUE, text = "Ok" , onClick = {
                        viewModel.textPrompt = null
                    })
                },
                title = { Text(text = stringResource(id = R.string.app_name)) },
                text = { Text(text = textPrompt) }
            )
        }

        Column(modifier = Modifier
            .padding(paddingValues)
            .verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.margin)), horizontalAlignment = Alignment.Start) {

            Text(text = stringResource(id = R.string.forgot_password_text, context.resources.configuration), color = getColor(android.R.attr.textColorPrimary))

            // Each edit is written into viewModel.email, the value submit later validates. Any IME
            // action first clears focus and then runs the same submit as the button below.
            TextField(
                value = viewModel.email,
                onValueChange = { viewModel.email = it},
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                maxLines = 1,
                keyboardActions = KeyboardActions(onAny = {
                    focusManager.clearFocus()
                    composableScope.launch { viewModel.submit() }
                           }
                ),
                colors = TextFieldDefaults.textFieldColors(textColor = getColor(android.R.attr.textColorPrimary),
                    backgroundColor = Color.Transparent,
                    cursorColor = colorResource(id = R.color.irisBlue),
                    focusedIndicatorColor = colorResource(id = R.color.irisBlue),
                    unfocusedIndicatorColor = getColor(android.R.attr.textColorPrimary)),
            )
            // Launches submit on the same scope as the keyboard action, so both paths share the
            // same validation, loading and prompt handling.
            IrisButton(type = IrisButtonType.BLUE, text = stringResource(id = R.string.forgot_password_cta), modifier = Modifier.fillMaxWidth(), onClick = {
                composableScope.launch { viewModel.submit() }
            })
        }
    }
}
