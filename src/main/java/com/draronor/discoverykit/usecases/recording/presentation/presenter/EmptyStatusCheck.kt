/*
 * Does nothing when invoked; serves as the onboarding system check's run-test callback.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

object EmptyStatusCheck : () -> Unit {
    override fun invoke() = Unit
}
