/*
 * Deletes each listed file that still exists, using deleteDirectory for directories, then
 * refreshes the list and closes the loading dialog on the main dispatcher.
 */
package org.pelvato.digitres.elkfilemanager

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FileListActivity.deleteFiles(files:List<File>){
    files.forEach {
        if(!it.exists()){
            return@forEach
        }
        if(it.isDirectory) deleteDirectory(it) else it.delete()
    }
    withContext(Dispatchers.Main) {
        refreshData()
        closeLoadingDialog()
    }
}
