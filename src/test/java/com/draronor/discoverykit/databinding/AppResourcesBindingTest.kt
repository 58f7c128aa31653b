/*
 * Inflates every generated ViewBinding with an inflater themed as the app. A generated inflate()
 * binds at once, so a layout that lacks a bound id, or holds it as another view type, throws
 * inside the test. Merge layouts need a parent and are inflated into one. The screens served by
 * BaseFragment must also hold a Toolbar and a title TextView under the ids it looks up. A last
 * test checks the order of IndicatorButton's styleable attributes.
 */
package com.draronor.discoverykit.databinding

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.test.core.app.ApplicationProvider
import androidx.viewbinding.ViewBinding
import com.draronor.discoverykit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Each binding's inflate() on its layout: bind() throws when the layout lacks a bound view or holds
 * it with another type.
 */
@RunWith(RobolectricTestRunner::class)
class AppResourcesBindingTest {

    /**
     * The layouts are inflated under R.style.AppTheme, so attributes they take from the theme
     * resolve as they do in the app.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext<Application>(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    /** Screens of the fragments that BaseFragment serves. */
    private val fragmentScreens: List<(LayoutInflater) -> ViewBinding> = listOf(
        ActivityCameraSettingsBinding::inflate,
        ActivityCustomizeTitleBinding::inflate,
        ActivityMobileNetworkSettingsBinding::inflate,
        ActivityPersonalSettingsBinding::inflate,
        ActivityRecordingSettingsBinding::inflate,
        ConnectionSettingsActivityBinding::inflate,
        FragmentUploadDetailBinding::inflate,
        ActivitySystemCheckBinding::inflate,
        DialogLoginUsernameBinding::inflate,
        FragmentAboutBinding::inflate,
        FragmentAudioBinding::inflate,
        FragmentForgotBinding::inflate,
        FragmentPairingBinding::inflate,
        FragmentRegionSettingsBinding::inflate,
        FragmentRemoteSupportBinding::inflate,
        FragmentResolutionsBinding::inflate,
        FragmentSelectUserBinding::inflate,
        FragmentSsoListBinding::inflate,
        FragmentUploadDetailOptionsBinding::inflate,
        FragmentUploadsBinding::inflate
    )

    /**
     * These layouts are only inflated; they are not checked for a toolbar.
     */
    private val otherLayouts: List<(LayoutInflater) -> ViewBinding> = listOf(
        AboutItemBinding::inflate,
        ActivityCreateUserBinding::inflate,
        ActivityMainBinding::inflate,
        ActivitySelectQualityBinding::inflate,
        ActivitySplashBinding::inflate,
        ActivityUploadBinding::inflate,
        DialogChooseBinding::inflate,
        DialogGenericPromptBinding::inflate,
        DialogLoginBinding::inflate,
        DialogSelectUserAddBinding::inflate,
        DialogSelectUserItemBinding::inflate,
        DialogOtpBinding::inflate,
        HorizontalProgressViewLayoutBinding::inflate,
        PairingFoundItemBinding::inflate,
        ResolutionItemBinding::inflate,
        SelectUserSpinnerItemBinding::inflate,
        SettingsCameraListItemBinding::inflate,
        SettingsRecordingListItemBinding::inflate,
        SettingsRegionListItemBinding::inflate,
        SystemCheckAwsItemBinding::inflate,
        SystemCheckItemBinding::inflate,
        ToolbarBinding::inflate,
        UploadDetailItemBinding::inflate,
        UploadDetailOptionsItemBinding::inflate,
        UploadItemBinding::inflate,
        UserInfoViewBinding::inflate,
        ViewAudioBarItemBinding::inflate,
        ViewOrientationBinding::inflate,
        ViewUploadProgressBinding::inflate
    )

    /**
     * Each binding here is inflated with no parent; the first one that throws fails the test.
     */
    @Test
    fun everyBindingInflatesItsLayout() {
        (fragmentScreens + otherLayouts).forEach { it(inflater) }
        // merge layouts: their views go straight into the parent
        val button = ConstraintLayout(context)
        // With a merge layout the label is added straight into the given ConstraintLayout, so its
        // parent is that layout rather than a root of its own.
        assertEquals(button, IndicatorButtonBinding.inflate(inflater, button).label.parent)
        ViewAudioBarBinding.inflate(inflater, FrameLayout(context))
    }

    @Test
    fun fragmentScreensHoldTheToolbarThatBaseFragmentLooksUp() {
        // The binding's class name is the assert message, so a failure names the screen that lacks
        // the view.
        fragmentScreens.map { it(inflater) }.forEach { binding ->
            val name = binding.javaClass.simpleName
            assertTrue(name, binding.root.findViewById<View>(R.id.toolbar) is Toolbar)
            assertTrue(name, binding.root.findViewById<View>(R.id.toolbar_title) is TextView)
        }
    }

    @Test
    fun indicatorButtonStyleableHoldsEnabledThenLabel() {
        // Both attributes are set, and indicatorEnabled is false, so a read that falls back to its
        // default can be told apart from a real read.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.indicatorEnabled, "false")
            .addAttribute(R.attr.indicatorText, "On")
            .build()
        // The values are read by position, 0 then 1. The getBoolean default of true means the
        // false check passes only if index 0 really is indicatorEnabled.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.IndicatorButton, 0, 0)
        assertEquals(false, a.getBoolean(0, true))
        assertEquals("On", a.getText(1).toString())
        // The TypedArray goes back to the pool once both values are read.
        a.recycle()
    }
}
