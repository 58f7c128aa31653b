/*
 * Removes every fragment the manager currently holds in one transaction, optionally animated, and
 * commits even after state is saved, so the removal may be lost on restore.
 */
package com.draronor.discoverykit.utils

import androidx.fragment.app.FragmentManager
import com.draronor.discoverykit.R

fun FragmentManager.removeAll(animated: Boolean = false) {
    val fragmentTransaction =
            this.beginTransaction()
    if (animated) {
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    fragments.forEach { fragment ->
        fragmentTransaction.remove(fragment)
    }
    fragmentTransaction.commitAllowingStateLoss()
}
