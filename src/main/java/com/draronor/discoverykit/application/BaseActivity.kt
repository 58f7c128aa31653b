/*
 * Records each resumed activity as the application's current activity and holds the NavFragments
 * instance that fragments reach through their navigation property.
 */
package com.draronor.discoverykit.application

import androidx.appcompat.app.AppCompatActivity
import com.draronor.discoverykit.utils.NavFragments

open class BaseActivity : AppCompatActivity() {

	open lateinit var navFragments: NavFragments

	override fun onResume() {
		super.onResume()
		DraroNorApplication.instance.currentActivity = this
	}

}
