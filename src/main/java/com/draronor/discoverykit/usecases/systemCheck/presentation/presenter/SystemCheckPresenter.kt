/*
 * Builds a fixed list of system checks, runs them one after another when the user starts a test,
 * and reports to the view how many have passed. onCreate must run before checkPassed, test or
 * stopTest, because they read the lateinit list. Each check is given checkPassed as its success
 * callback, so the pass count is pushed to the view after every passing check. test hides the test
 * button and shows the results, resets every check, then concatenates their Completables so each
 * starts only after the previous one completes; the button reappears once the whole chain
 * completes.
 */
package com.draronor.discoverykit.usecases.systemCheck.presentation.presenter

import androidx.core.app.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draronor.discoverykit.R
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AmazonUploadSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AppVersion
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AudioCapturerSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.BluetoothConnectionSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.BluetoothPermissionSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.InternetConnectionSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.DraroNorServerSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.LocationPermissionSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.RemoteSupportSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckStatus
import com.draronor.discoverykit.usecases.systemCheck.domain.model.TimeDateSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.VideoCapturerSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.WriteStorageSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckView

import io.reactivex.Completable

class SystemCheckPresenter(val view: SystemCheckView, val activity: ComponentActivity) {
    val permissionManager: PermissionManager = PermissionManager(activity)

    /**
     * Read-only views of the private live data. Values are set with postValue, so updates reach
     * observers on the main thread after the current call returns.
     */
    val testButtonVisible: LiveData<Boolean> get() = _testButtonVisible
    val resultsVisible: LiveData<Boolean> get() = _resultsVisible
    private val _testButtonVisible: MutableLiveData<Boolean> = MutableLiveData(true)
    private val _resultsVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    lateinit var list: List<SystemCheck>

    /**
     * Counts the checks whose status is Ok and reports that count against the total. For example,
     * with twelve checks and three passed so far, the view receives checksPassed(3, 12). Failed or
     * not-yet-run checks are not counted.
     */
    fun checkPassed() {
        var passCount = 0
        list.forEach {
            if (it.checkStatus == SystemCheckStatus.Ok) {
                passCount += 1
            }
        }
        view.checksPassed(passCount, list.size)
    }

    fun onCreate() {
        list = arrayListOf(
            AppVersion(activity.getString(R.string.system_check_app_version), activity) { checkPassed() },
            VideoCapturerSystemCheck(activity.getString(R.string.system_check_video_capturer), activity) { checkPassed() },
            AudioCapturerSystemCheck(activity.getString(R.string.system_check_audio_capturer), activity) { checkPassed() },
            DraroNorServerSystemCheck(activity.getString(R.string.system_check_iris_server), activity) { checkPassed() },
            InternetConnectionSystemCheck(activity.getString(R.string.system_check_connection), activity) { checkPassed() },
            TimeDateSystemCheck(activity.getString(R.string.system_check_date), activity) { checkPassed() },
            AmazonUploadSystemCheck(activity.getString(R.string.system_check_aws), activity) { checkPassed() },
            BluetoothConnectionSystemCheck(activity.getString(R.string.system_check_bt_connection), activity) { checkPassed() },
            BluetoothPermissionSystemCheck(activity.getString(R.string.system_check_bt_permission), activity) { checkPassed() },
            WriteStorageSystemCheck(activity.getString(R.string.system_check_storage_permission), activity) { checkPassed() },
            RemoteSupportSystemCheck(activity.getString(R.string.system_check_remote_support), activity) { checkPassed() },
            LocationPermissionSystemCheck(activity.getString(R.string.system_check_location_permission), activity) { checkPassed() },
        )
        view.setupList(list)
    }


    fun test() {
        _testButtonVisible.postValue(false)
        _resultsVisible.postValue(true)
        // Cleans up the upload check before it runs again.
        stopTest()
        // Permissions are requested before the checks are subscribed, so each permission check
        // reads whatever permission state exists when its turn in the chain comes.
        permissionManager.requestAllPermissions()
        list.forEach {
            it.reset()
        }
        // run() only builds each Completable; concat subscribes them in list order. A check that
        // errors stops the remaining checks, and the test button is then not shown again.
        list.map { it.run() }
            .let { Completable.concat(it) }
            .doOnComplete { _testButtonVisible.postValue(true) }
            .subscribe()
    }

    fun stopTest() {
        // Only the first AmazonUploadSystemCheck is cleaned; if there is none, nothing happens.
        val list = this.list.filterIsInstance<AmazonUploadSystemCheck>()
        list.firstOrNull()?.clean()
    }
}
