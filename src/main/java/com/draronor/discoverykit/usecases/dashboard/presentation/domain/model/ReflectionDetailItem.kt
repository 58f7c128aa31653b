/*
 * Pairs a reflection detail title with its optional display value.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.domain.model

data class ReflectionDetailItem(
    val title: ReflectionDetailTitlesEnum,
    val value: String?
)
