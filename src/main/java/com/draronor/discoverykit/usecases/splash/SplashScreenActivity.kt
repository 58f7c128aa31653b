/*
 * Shows a splash image, cross-fades to a second image on each resume, then opens the recording
 * screen and finishes itself. onCreate sets the first drawable so that the fade started in
 * onResume has an old drawable to blend from. The subscription is disposed in onPause, so leaving
 * before the 2000 ms fade ends suppresses navigation until the next resume starts a new fade.
 */
package com.draronor.discoverykit.usecases.splash

import android.content.Intent
import android.os.Bundle
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseActivity
import com.draronor.discoverykit.databinding.ActivitySplashBinding
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SplashScreenActivity : BaseActivity() {

    private var _binding: ActivitySplashBinding? = null
    private var splashDisposable: Disposable? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the inflated views are styled with this
        // theme.
        setTheme(R.style.AppTheme)
        _binding = ActivitySplashBinding.inflate(layoutInflater)

        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        binding.splashImageSwitcher.setImageDrawable(resources.getDrawable(R.drawable.iris_splash_0))
    }

    override fun onResume() {
        super.onResume()
        val activity = this
        val splashImage = SplashImage(resources.getDrawable(R.drawable.iris_splash_1), 2000)
        // Drops any earlier subscription so only one navigation can be pending at a time.
        splashDisposable?.dispose()
        splashDisposable = binding.splashImageSwitcher.setImageDrawableWithAnimation(splashImage.drawable, splashImage.delayAnimation)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(activity, RecordingActivity::class.java))
                activity.finish()
            }
    }

    override fun onPause() {
        splashDisposable?.dispose()
        splashDisposable = null
        super.onPause()
    }
}
