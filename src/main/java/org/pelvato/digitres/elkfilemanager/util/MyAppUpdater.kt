/*
 * Queries Google Play for an app update in two ways. runUpdates starts the immediate update flow
 * itself when an update is available and allowed. checkForUpdates only reports the result through
 * two LiveData flags. It sets the checking flag first and skips the query when offline. It clears
 * the flag on success, on failure and when offline.
 */
package org.pelvato.digitres.elkfilemanager.util

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class MyAppUpdater(
    private val activity: Activity,
    private val networkChecker: NetworkChecker
) {

    private var appUpdateManager: AppUpdateManager = initUpdateManager()

    private fun initUpdateManager(): AppUpdateManager {
        return AppUpdateManagerFactory.create(activity)
    }

    /**
     * The Play update flow result returns to the activity tagged with this request code.
     */
    val updateRequestCode = 95

    val isUpdateAvailable: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    val isCheckingForUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    fun runUpdates() {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.UPDATE_AVAILABLE
            ) {
                // Only the IMMEDIATE type is requested, so an update that allows only a flexible
                // install is ignored.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    requestUpdate(appUpdateInfo)
                }
            }
        }
        // Failures are only printed, and no state changes.
        appUpdateInfoTask.addOnFailureListener { exception ->
            println("appUpdate ${exception.message}")
        }
    }

    /**
     * Returns as soon as the listeners are attached. The outcome arrives later through the two
     * flags.
     */
    suspend fun checkForUpdates() {
        // postValue allows calls off the main thread. If values are posted quickly in a row,
        // observers may see only the last one.
        isCheckingForUpdate.postValue(true)

        if (networkChecker.isOnline()) {
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (
                    appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    isUpdateAvailable.postValue(true)
                } else {
                    isUpdateAvailable.postValue(false)
                }
                isCheckingForUpdate.postValue(false)
            }
            // On failure the code reports no update and ends the check.
            appUpdateInfoTask.addOnFailureListener { exception ->
                println("app Update error::${exception.message}")
                isUpdateAvailable.postValue(false)
                isCheckingForUpdate.postValue(false)
            }
        } else {
            isUpdateAvailable.postValue(false)
            isCheckingForUpdate.postValue(false)
        }
    }

    private fun requestUpdate(appUpdateInfo: AppUpdateInfo) {
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            AppUpdateType.IMMEDIATE,
            activity,
            updateRequestCode
        )
    }
}
