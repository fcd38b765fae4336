/*
 * Checks the update flow under Robolectric, where Play is missing: no update is ever offered and
 * the menu item stays hidden. A second updater built like the activity's records the values of
 * isCheckingForUpdate during one check, showing that online the flag rises and falls, while with
 * no active network it never rises.
 */
package org.pelvato.digitres.elkfilemanager

import android.net.ConnectivityManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.pelvato.digitres.elkfilemanager.util.MyAppUpdater
import org.pelvato.digitres.elkfilemanager.util.NetworkChecker
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** The values isCheckingForUpdate takes during one check, made as the activity makes it. */
    private fun checkingValues(activity: FileListActivity): List<Boolean> {
        // A fresh updater, so its values are not mixed with those of the activity's own check.
        val updater = MyAppUpdater(activity, NetworkChecker(activity))
        val values = mutableListOf<Boolean>()
        // observeForever needs no lifecycle, and it first delivers the value already held, so the
        // list starts with false.
        updater.isCheckingForUpdate.observeForever { values += it }
        runBlocking { updater.checkForUpdates() }
        // Waits until the check has ended and at least one change came after the first value.
        waitFor { updater.isCheckingForUpdate.value == false && values.size > 1 }
        // Leaves time for any late value to arrive before the list is returned.
        idle(100)
        assertFalse(updater.isUpdateAvailable.value!!)
        return values
    }

    @Test
    fun noPlayStoreShowsNoUpdate() {
        val activity = startList(tmp.root)
        // The activity started its own check in onCreate; the menu is read only once that check is
        // over.
        waitFor { activity.appUpdater.isCheckingForUpdate.value == false }

        assertFalse(activity.appUpdater.isUpdateAvailable.value!!)
        assertFalse(shadowOf(activity).optionsMenu.findItem(R.id.update_app_menu_item_id).isVisible)
        // Online, the check asks Play, which fails here.
        assertEquals(listOf(false, true, false), checkingValues(activity))
    }

    @Test
    fun offlineAsksNothing() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network makes NetworkChecker report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = startList(tmp.root)

        assertFalse(activity.appUpdater.isUpdateAvailable.value!!)
        // Offline, the flag never becomes true, since nothing is asked.
        assertEquals(listOf(false, false), checkingValues(activity))
    }
}
