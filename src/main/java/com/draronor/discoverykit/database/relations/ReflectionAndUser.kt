/*
 * Pairs an IrisUser with one IrisReflection, which is held in the field library.
 */
package com.draronor.discoverykit.database.relations

import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser

data class ReflectionAndUser(
    val user: IrisUser,
    val library : IrisReflection
)
