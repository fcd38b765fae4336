/*
 * Drives a contextual action bar for selecting items. When the mode starts it adds Delete, Move,
 * Clear and Select All entries. Each tap passes the item's title to a callback, then the code
 * toggles which entries are shown. The caller reports the selection count through
 * updateFileCountText, which sets the bar title and stores the count for use on later clicks.
 * Ending the mode drops the stored mode and fires the dismiss callback.
 */
package org.pelvato.digitres.elkfilemanager.util

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class MyActionModeCallbacks(
    private val onButtonClicked: (buttonText: String) -> Unit,
    private val onDismissListener: () -> Unit
): ActionMode.Callback {

    private var actionMode: ActionMode? = null
    private var deleteMenuItem: MenuItem? = null
    private var moveMenuItem: MenuItem? = null
    private var clearMenuItem: MenuItem? = null
    private var selectMenuItem: MenuItem? = null

    private var count: MutableState<Int> = mutableStateOf(0)

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        onButtonClicked(item!!.title.toString())
        // The title is rebuilt from the stored count after the callback has run, for example "3
        // items".
        actionMode?.title = "${count.value} items"

        if (item.title.toString() == "Select All") {
            updateButtonsVisibility(true)
        }

        if (item.title.toString() == "Clear") {
            // Clear hides the three action entries but leaves Select All visible.
            updateButtonsVisibility(false)
            selectMenuItem?.isVisible = true
        }

        return true
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        actionMode = mode!!
        menu?.apply {
            deleteMenuItem = add("Delete")
            moveMenuItem = add("Move")
            clearMenuItem = add("Clear")
            selectMenuItem = add("Select All")
        }
        return true
    }

    /**
     * Returning false means the menu is left unchanged, so entries are set up only in
     * onCreateActionMode.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode?) {
        actionMode = null
        onDismissListener()
    }

    /**
     * makes action menu items visible/invisible
     */
    fun updateButtonsVisibility(show: Boolean) {
        moveMenuItem?.isVisible = show
        deleteMenuItem?.isVisible = show
        clearMenuItem?.isVisible = show
    }

    fun updateFileCountText(count: Int) {
        actionMode?.title = "$count items"
        this.count.value = count
    }

}
