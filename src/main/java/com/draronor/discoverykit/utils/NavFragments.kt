/*
 * Keeps a list that mirrors the fragments placed into one container, with the last entry as the
 * visible screen. Pushing a fragment hides the current one and adds the new one in a single
 * transaction. Going back removes the fragments above a target, shows the target and calls its
 * onRefresh. When one fragment or none is left, going back clears everything instead.
 * containsFragments tells observers when the stack becomes empty or gets its first fragment.
 */
package com.draronor.discoverykit.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import io.reactivex.subjects.PublishSubject
import java.io.Serializable
import kotlin.reflect.KClass

class NavFragments(private val fragmentManager: FragmentManager, private val containerId: Int) : Serializable {

    companion object {
        const val keyArguments = "navigationArguments"
    }

    private var fragments: List<BaseFragment> = listOf()

    /**
     * PublishSubject replays nothing, so subscribers see only changes made after they subscribe.
     */
    val containsFragments: PublishSubject<Boolean> = PublishSubject.create()

    val currentFragment: BaseFragment?
        get() = this.fragments.lastOrNull()

    val numFragments: Int
        get() = this.fragments.size

    private val canGoBack: Boolean
        get() = this.fragments.size > 1


    /**
     * The call is ignored when the top fragment has the same class, or when it is not dismissable
     * and the call is not forced. The new fragment then inherits not-dismissable unless the call
     * is forced.
     */
    fun add(fragment: BaseFragment, animated: Boolean = true, forceEvenNotDismissable: Boolean = false) {
        // If is the same fragment, skip.
        val uncompletedFragment = currentFragment
        if (uncompletedFragment != null && uncompletedFragment.javaClass == fragment.javaClass) {
            return
        }

        if (!forceEvenNotDismissable && currentFragment?.isDismissable == false) {
            return
        }

        currentFragment?.let {
            fragment.isDismissable = it.isDismissable || forceEvenNotDismissable
        }


        // The hide and the add share one transaction, so they commit together. Animations are set
        // after the hide, so only the add animates.
        val hideTransaction = fragments.lastOrNull()?.let {
            performHideTransaction(it)
        }

        fragments = fragments.plus(fragment)
        val show = performShowTransaction(fragment, animated, hideTransaction)
        show.commitAllowingStateLoss()

        updateContainsFragmentEvent()
    }

    fun replace(fragment: BaseFragment, animated: Boolean = true) {
        // The list is cleared so that it ends up holding only the replacing fragment.
        fragments = listOf()
        val tran= this.fragmentManager.beginTransaction()
        // Animations apply only to operations added after they are set.
        if (animated) {
            tran.setCustomAnimations(R.anim.slide_in, R.anim.fadeout)
        }
        tran.replace(containerId, fragment)
        tran.commit()
        fragments = fragments.plus(fragment)
    }

    fun removeAll(animated: Boolean = false) {
        // Once the manager is destroyed nothing is removed, and the list is kept as it is.
        if (fragmentManager.isDestroyed) {
            return
        }
        this.fragmentManager.removeAll(animated)
        this.fragments = listOf()
        updateContainsFragmentEvent()
    }

    fun <T: BaseFragment> containsFragment(fragmentClass: KClass<T>) :Boolean{
        return fragments.count {
            it::class == fragmentClass
        } > 0
    }

    fun <T: BaseFragment> goBack(fragmentClass: KClass<T>) {
        if (!canGoBack) {
            removeAll()
            return
        }

        // Example: with the stack [A, B, C, D] and target B, the index is 1, so C and D are
        // removed and dropLast(2) leaves [A, B]. If the target is already on top, nothing is
        // removed.
        val fragmentToGoBack = this.fragments.lastOrNull {
            it::class == fragmentClass
        }

        if (fragmentToGoBack != null) {
            val index = this.fragments.indexOf(fragmentToGoBack)
            val tran= this.fragmentManager.beginTransaction()
            tran.setCustomAnimations(R.anim.slide_in, R.anim.fadeout)

            for (i in (index + 1)..this.fragments.lastIndex) {
                tran.remove(this.fragments[i])
            }

            this.fragments = this.fragments.dropLast(IntRange(index + 1, this.fragments.lastIndex).count())

            tran.show(fragmentToGoBack).commit()
            fragmentToGoBack.onRefresh()
            updateContainsFragmentEvent()
        } else {
            // If no fragment of that class is in the stack, everything is cleared.
            removeAll()
        }
    }

    fun goBack()
    {
        // canGoBack guarantees that a previous fragment exists for last() below.
        if (!canGoBack) {
            removeAll(animated = true)
            return
        }

        // Remove the last fragment.
        val fragmentToGoBack = this.fragments.last()
        this.fragments = this.fragments.dropLast(1)

        // Navigate back to the previous fragment
        val tran= this.fragmentManager.beginTransaction()
        tran.setCustomAnimations(R.anim.slide_in, R.anim.fadeout)

        tran.remove(fragmentToGoBack)

        val previousFragment = this.fragments.last()

        // Show the current fragment.
        if (!previousFragment.isAdded) {
        }
        tran.show(previousFragment).commit()
        previousFragment.onRefresh()
        updateContainsFragmentEvent()
    }

    /**
     * Removes every entry equal to the given fragment, then re-emits the empty or first-fragment
     * state.
     */
    fun destroyed(fragment: BaseFragment) {
        this.fragments = this.fragments.filter {
            it != fragment
        }
        updateContainsFragmentEvent()
    }


    /**
     * Only begins the hide; the caller adds to the transaction and commits it.
     */
    private fun performHideTransaction(fragment: Fragment):FragmentTransaction {
        val tran= this.fragmentManager.beginTransaction()
        return tran.hide(fragment)
    }

    private fun performShowTransaction(fragment: BaseFragment, animated: Boolean, transaction: FragmentTransaction? = null):FragmentTransaction {
        var tran = transaction ?: this.fragmentManager.beginTransaction()
        if (animated) {
            tran.setCustomAnimations(R.anim.slide_in, R.anim.fadeout)
        }
        tran.add(containerId, fragment)
        return tran
    }

    /**
     * Emits true only when exactly one fragment is left and false only when the list is empty;
     * other sizes send nothing.
     */
    private fun updateContainsFragmentEvent() {
        if (fragments.size == 1) {
            this.containsFragments.onNext(true)
        } else if (fragments.isEmpty()) {
            this.containsFragments.onNext(false)
        }
    }
}
