/*
 * Moves each checked item into des, then refreshes the list and closes the loading dialog on the
 * main dispatcher.
 */
package org.pelvato.digitres.elkfilemanager

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FileListActivity.moveCheckedFiles(des:File){
    checkedItemsList.forEach {
        // Items already in des are skipped; the !! throws if a file has no parent.
        val parentpath = it.file.parent!!
        if(File(parentpath)==des){
            return@forEach
        }
        moveFile(it.file,des)
    }

    withContext(Dispatchers.Main){
        refreshData()
        closeLoadingDialog()
    }
}
