/*
 * Browses one folder per screen and lets the user open, rename, delete, move and create entries in
 * it. onCreate takes the folder from the "path" extra, wires the ElkAdapter callbacks, the search
 * box and the new-folder button, then asks for storage access. onResume and every change list the
 * folder again through refreshData, which sorts the entries and hands showFiles the ones matching
 * the search text. A move is chosen in one screen and finished in another: the chosen rows wait in
 * a list held by the companion object, and while it is not empty the button of any screen reads
 * "Move here". Deletes and moves run on the IO dispatcher behind a loading dialog that the user
 * cannot dismiss.
 */
package org.pelvato.digitres.elkfilemanager

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.pelvato.digitres.elkfilemanager.model.ElkFile
import org.pelvato.digitres.elkfilemanager.util.MyAppUpdater
import org.pelvato.digitres.elkfilemanager.util.NetworkChecker

/**
 * Lists the folder in the "path" extra, else the storage root, through ElkAdapter.
 */
class FileListActivity : ComponentActivity() {

    /**
     * Set once in onCreate; every listing, new folder, rename target and "Move here" works inside
     * it.
     */
    private lateinit var currentFolder: File
    private lateinit var adapter: ElkAdapter
    private lateinit var searchField: EditText
    private lateinit var newFolderButton: Button
    internal lateinit var appUpdater: MyAppUpdater
        private set
    /**
     * The whole sorted listing of the folder, so each search keystroke filters it again without
     * reading the disk.
     */
    private var files: List<ElkFile> = emptyList()
    /**
     * Kept so closeLoadingDialog can dismiss the dialog that showLoadingDialog opened; null while
     * none is shown.
     */
    private var loadingDialog: AlertDialog? = null
    private var blockActivity = false

    /**
     * The items of the pending move. They outlive this screen, since the user opens the
     * destination folder in a new one before tapping "Move here".
     */
    val checkedItemsList: MutableList<ElkFile>
        get() = pendingMove

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)
        paintActionBar()
        // Without the extra this is the storage root, so the first screen shows the top of shared
        // storage and each opened subfolder gets its own screen with its own path.
        currentFolder = File(
            intent.getStringExtra("path") ?: Environment.getExternalStorageDirectory().absolutePath
        )
        findViewById<TextView>(R.id.storage_path_id).text = currentFolder.absolutePath

        // onDelete turns the rows into a new list of files before the IO job starts, shows the
        // blocking dialog and deletes off the main thread; onMoveFolder replaces any earlier
        // pending move rather than adding to it.
        adapter = ElkAdapter(
            this,
            onItemClicked = ::showRenameDialog,
            onDataChanged = { refreshData() },
            // The adapter empties its list right after these calls, so what is kept is copied.
            onMoveFolder = { pendingMove.clear(); pendingMove.addAll(it) },
            onDisableCreateFolder = ::onDisableCreateFolder,
            onDelete = { items ->
                val toDelete = items.map { it.file }
                showLoadingDialog()
                lifecycleScope.launch(Dispatchers.IO) { deleteFiles(toDelete) }
            }
        )
        searchField = findViewById(R.id.edit_text_search_id)
        // The adapter must exist before it is attached here, which is why it is built first.
        findViewById<RecyclerView>(R.id.recycler_view).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // Each edit only filters the files already listed; the disk is read again only through
        // refreshData.
        searchField.doAfterTextChanged { showFiles() }

        newFolderButton = findViewById(R.id.new_folder)
        // The same button serves two actions, chosen by whether a move is pending when it is
        // clicked.
        newFolderButton.setOnClickListener {
            if (pendingMove.isEmpty()) {
                // mkdir makes only the last folder of the name; askName lists the folder again
                // after this runs, so the new entry shows.
                askName("New folder", "") { File(currentFolder, it).mkdir() }
            } else {
                moveHere()
            }
        }

        // The updater receives this activity and a NetworkChecker; appUpdater must be set here,
        // before onPrepareOptionsMenu reads it.
        appUpdater = MyAppUpdater(this, NetworkChecker(this))
        // Each change of the flag calls invalidateOptionsMenu, which runs onPrepareOptionsMenu
        // again and shows or hides the update item; the observer stops with this activity's
        // lifecycle.
        appUpdater.isUpdateAvailable.observe(this) { invalidateOptionsMenu() }
        // Launched in lifecycleScope, so the check is cancelled if the screen is destroyed before
        // it ends.
        lifecycleScope.launch { appUpdater.checkForUpdates() }

        // Runs after the views exist and currentFolder is set, because the Android R branch checks
        // access for that folder.
        askStoragePermission()
    }

    /**
     * Lists again on coming back, from the permission's screen or dialog among others.
     */
    override fun onResume() {
        super.onResume()
        // Reads the disk again, so files added, renamed or moved away while another screen was on
        // top show here.
        refreshData()
        // The pending move is shared, so a move finished in another screen must turn this screen's
        // button back to "New folder" when it returns.
        onDisableCreateFolder()
    }

    private fun askStoragePermission() {
        // From Android R, all-files access is granted only on a settings screen opened for this
        // package; earlier versions ask for WRITE_EXTERNAL_STORAGE at run time with request code
        // 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager(currentFolder)) {
                startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                )
            }
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.top_bar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // A null value, before the first check reports, counts as no update, so the item stays
        // hidden.
        menu.findItem(R.id.update_app_menu_item_id).isVisible = appUpdater.isUpdateAvailable.value == true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the update item is handled here; every other item goes on to the default handling.
        if (item.itemId == R.id.update_app_menu_item_id) {
            appUpdater.runUpdates()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Lists the shown folder again, folders and files by name.
     */
    fun refreshData() {
        // listFiles gives null when the path is not a readable folder, which orEmpty turns into an
        // empty list; sorting on the lower-cased name mixes files and folders, so "B.png" comes
        // after "a.txt" and before "sub".
        files = currentFolder.listFiles().orEmpty().sortedBy { it.name.lowercase() }.map { ElkFile(it) }
        showFiles()
    }

    /**
     * Shows the rows whose name contains the search text.
     */
    private fun showFiles() {
        val text = searchField.text.toString()
        // An empty search text matches every name, since every string contains the empty string;
        // the adapter gets a new ArrayList each time.
        adapter.filterList(ArrayList(files.filter { it.file.name.contains(text, ignoreCase = true) }))
    }

    /**
     * While a move is pending, the new-folder button gives way to "Move here".
     */
    private fun onDisableCreateFolder() {
        // Called from onCreate's adapter callback, from onResume and after a move, so the label
        // follows pendingMove from every path.
        newFolderButton.setText(if (pendingMove.isEmpty()) R.string.new_folder else R.string.move_here)
    }

    private fun moveHere() {
        // The dialog opens on the main thread before the IO job starts, so it stays up while the
        // files move.
        showLoadingDialog()
        lifecycleScope.launch(Dispatchers.IO) {
            // The rows are cleared only after the move returns, so the list is still full while it
            // runs.
            moveCheckedFiles(currentFolder)
            pendingMove.clear()
            // The button is a view, so its label is changed back on the main thread.
            withContext(Dispatchers.Main) { onDisableCreateFolder() }
        }
    }

    private fun showRenameDialog(file: File) {
        // The file keeps its parent folder; only the last part of its path changes.
        askName("Rename", file.name) { file.renameTo(File(file.parentFile, it)) }
    }

    /**
     * Asks for a name; OK hands a non-empty one to onName and lists the folder again.
     */
    private fun askName(title: String, name: String, onName: (String) -> Unit) {
        // Pre-filled with the current name for a rename and left empty for a new folder.
        val input = EditText(this)
        input.setText(name)
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("OK") { _, _ ->
                val newName = input.text.toString().trim()
                // The name is trimmed first, so "  " counts as empty and OK then closes the dialog
                // without calling onName.
                if (newName.isNotEmpty()) {
                    onName(newName)
                    refreshData()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showLoadingDialog() {
        // setCancelable(false) keeps back presses and outside taps from closing it while the job
        // runs; only closeLoadingDialog does.
        loadingDialog = AlertDialog.Builder(this)
            .setTitle("Please wait")
            .setView(ProgressBar(this))
            .setCancelable(false)
            .show()
    }

    fun closeLoadingDialog() {
        // The null check makes a second call do nothing.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun deleteDirectory(directory: File) {
        // Removes the folder's contents before the folder itself.
        directory.deleteRecursively()
    }

    fun moveFile(file: File, destination: File) {
        // The file keeps its name inside destination, which has to be a folder.
        file.renameTo(File(destination, file.name))
    }

    fun setBlockActivity(block: Boolean) {
        blockActivity = block
    }

    companion object {
        /**
         * Held in the companion object, so every FileListActivity in the process reads and writes
         * the same list, and it survives the screen where the rows were chosen.
         */
        private val pendingMove: MutableList<ElkFile> = mutableListOf()
    }
}

/**
 * Paints the action bar with the colour in the "PRIMARY_COLOR" extra, such as #FF6200EE.
 */
internal fun Activity.paintActionBar() {
    // Without the extra or without an action bar nothing changes; Color.parseColor takes #RRGGBB
    // or #AARRGGBB and throws IllegalArgumentException on text it cannot read.
    intent.getStringExtra("PRIMARY_COLOR")?.let {
        actionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor(it)))
    }
}
