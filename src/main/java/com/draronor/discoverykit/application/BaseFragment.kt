/*
 * Gives fragments a toolbar back button and title once the view is created, and cleanup on
 * destroy. Back presses and teardown go through the host BaseActivity's navFragments, so the
 * fragment must be hosted by a BaseActivity whose navFragments is already set. Subscriptions added
 * to compositeDisposable are cleared and disposed in onDestroy.
 */
package com.draronor.discoverykit.application

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.draronor.discoverykit.R
import com.draronor.discoverykit.utils.NavFragments
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment {

	val compositeDisposable = CompositeDisposable()

	constructor() : super()
	constructor(contentLayoutId: Int) : super(contentLayoutId)

	open val toolbarTitleId: Int? = null
	open var isDismissable = true

	/**
	 * Casts the host activity on every access, so it throws if the fragment is detached or hosted
	 * by any other activity.
	 */
	val navigation: NavFragments
		get() = (activity as BaseActivity).navFragments

	open fun onBackPressed() {
		navigation.goBack()
	}

	open fun onRefresh() {
		// no-op
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
		// consume touch events so they don't pass through to views below
		view.isClickable = true
		// A dismissable fragment's layout must contain R.id.toolbar, or the !! throws here.
		if (isDismissable) {
			toolbar!!.setNavigationIcon(R.drawable.outline_arrow_back_ios_white_36)
			toolbar.setNavigationOnClickListener { onBackPressed() }
		}
		val title = view.findViewById<TextView>(R.id.toolbar_title)
		// The toolbar_title view is needed only when a subclass sets toolbarTitleId.
		toolbarTitleId?.let {
			title!!.text = view.context.getString(it)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Runs before the disposables are cleared, while the host activity can still be reached.
		navigation.destroyed(this)
		compositeDisposable.clear()
		compositeDisposable.dispose()
	}
}
