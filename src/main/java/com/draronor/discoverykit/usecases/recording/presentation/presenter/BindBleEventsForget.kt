/*
 * Zero-argument callback that, when invoked, only calls forget on the presenter's bleApi.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

internal class BindBleEventsForget(private val presenter: RecordingPresenter) : () -> Unit {

    override fun invoke() {
        presenter.bleApi.forget()
    }

}
