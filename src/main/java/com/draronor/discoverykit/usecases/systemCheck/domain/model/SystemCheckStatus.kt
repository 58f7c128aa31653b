/*
 * Outcome of a system check, Unknown before a run and after reset.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

enum class SystemCheckStatus {
    Unknown,
    Ok,
    Error,
}
