/*
 * Permission callback that ignores the granted flag and, only when firstTime is true, shows the
 * system-check dialog as granted.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

internal class OpenPersonalDeviceSettingsCallback(
    private val firstTime: Boolean,
    private val presenter: RecordingPresenter
) : (Boolean) -> Unit {
    override operator fun invoke(granted: Boolean) {
        if (firstTime) {
            presenter.showSystemCheckDialog(isPermissionGreanted = true)
        }
    }
}
