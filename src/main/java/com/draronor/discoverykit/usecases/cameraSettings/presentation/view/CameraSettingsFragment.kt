/*
 * Shows a list of camera-setting actions from the presenter and passes the chosen one back to it.
 * It also opens a video chooser and hands the picked video's URI to the presenter. The presenter
 * is built in onViewCreated from this view, the activity, the view lifecycle owner, navigation and
 * the weakly held user. Its showSnackbar feed shows a toast, and its showLoader feed toggles the
 * progress overlay. The binding exists only between onCreateView and onDestroyView.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.ActivityCameraSettingsBinding
import com.draronor.discoverykit.managers.IrisLantarexManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import com.draronor.discoverykit.usecases.cameraSettings.presentation.presenter.CameraSettingsPresenter
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.adapters.ListCameraSettingsAdapter
import com.draronor.discoverykit.utils.Alerts
import java.lang.ref.WeakReference

class CameraSettingsFragment : BaseFragment(), CameraSettingsView {

    private var _binding: ActivityCameraSettingsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so observers and callbacks must
     * only touch it while the view exists.
     */
    private val binding get() = _binding!!
    lateinit var adapter: ListCameraSettingsAdapter
    lateinit var presenter: CameraSettingsPresenter
    /**
     * Handed to the presenter as it stands, so the presenter gets null when no user was set or the
     * user has been collected.
     */
    var user: WeakReference<IrisUser> = WeakReference(null)

    private val RESULT_VIDEO_PICKER = 1004

    override val toolbarTitleId: Int? get() {
        return R.string.btn_camera_settings
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        _binding = ActivityCameraSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the view hierarchy be released while the fragment instance
        // lives on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh presenter is built for each created view and tied to viewLifecycleOwner.
        presenter = CameraSettingsPresenter(this, requireActivity(), viewLifecycleOwner, navigation, lifecycleScope, irisUser = user.get())
        presenter.onCreate()
        presenter.showSnackbar.observe(viewLifecycleOwner){ message ->
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
        presenter.showLoader.observe(viewLifecycleOwner){ show ->
            binding.cameraSettingsProgressWrapper.visibility = if(show) View.VISIBLE else View.GONE
        }

    }

    override fun showSettingOptions(options: List<Action>) {

        // Each call replaces the adapter, and the click listener reads the field at click time, so
        // positions index the latest options list.
        adapter = ListCameraSettingsAdapter(requireActivity(), options)
        binding.cameraSettingsListView.adapter = adapter
        binding.cameraSettingsListView.setOnItemClickListener { _, _, position, _ ->
            presenter.onOptionSelected(adapter.getItem(position))
        }

    }

    override fun showVideoPicker() {

        val i = Intent()
        i.type = "video/*"
        i.action = Intent.ACTION_PICK
        // The result comes back through onActivityResult under RESULT_VIDEO_PICKER.
        startActivityForResult(Intent.createChooser(i, "Select Video"), RESULT_VIDEO_PICKER)

    }

    override fun showError(messageResourceId: Int) {
        // Uses an empty title, so only the resolved message text is shown.
        Alerts.showWarningError(requireContext(), "", getString(messageResourceId))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick under 1004 is not handled here and goes on to the manager below, while
        // an OK result without a URI is silently dropped.
        if (requestCode == RESULT_VIDEO_PICKER && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uri ->
                try{
                    presenter.uploadNewManualReflection(uri)
                }catch (e: Exception){
                    // Falls back to the exception's toString when it has no localized message.
                    Snackbar.make(binding.cameraSettingsMainView, e.localizedMessage ?: e.toString(), Snackbar.LENGTH_SHORT).show()
                }
            }
            return
        }
        // Any other result is passed on to the remote support manager
        IrisLantarexManager.instance.activityResult(requestCode, resultCode, data)
    }
}
