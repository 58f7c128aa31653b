package com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters

/**
 * Yields param when true, otherwise null, e.g. false.then(5) is null.
 */
fun <T> Boolean.then(param: T): T? = if (!this) null else param
