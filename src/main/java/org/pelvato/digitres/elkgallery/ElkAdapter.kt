/*
 * Backs a RecyclerView listing of ElkFile rows, each with a name, a folder, thumbnail, video or
 * PDF icon and a selection checkbox. A single tap opens a row. A double tap offers delete or
 * rename. Long presses enter and leave a multi-select mode run through an ActionMode, whose
 * callbacks send button titles back into the adapter. The row models, checkedItemsList,
 * numberOfClicks and actionMode are shared by the gesture handlers, the ActionMode callbacks and
 * the delete dialog. Deletions go through deleteRecursive and then refreshing, which asks the host
 * to reload through onDataChanged(true).
 */
package org.pelvato.digitres.elkgallery

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.ActionMode
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.Locale

import org.pelvato.digitres.elkfilemanager.FileListActivity
import org.pelvato.digitres.elkfilemanager.ImageView
import org.pelvato.digitres.elkfilemanager.MyVideoView
import org.pelvato.digitres.elkfilemanager.R
import org.pelvato.digitres.elkfilemanager.model.ElkFile
import org.pelvato.digitres.elkfilemanager.ui.PdfViewer
import org.pelvato.digitres.elkfilemanager.util.MyActionModeCallbacks

/**
 * onItemClicked receives the file chosen for RENAME, onDataChanged(true) asks the host to reload
 * after a delete or rename, onMoveFolder receives the selection, and onDisableCreateFolder runs
 * after every Move press, whether or not anything was selected.
 */
class ElkAdapter(
    var context: Activity,
    val onItemClicked: (File) -> Unit,
    val onDataChanged: (Boolean) -> Unit,
    val onMoveFolder: (List<ElkFile>) -> Unit,
    val onDisableCreateFolder: () -> Unit
) : RecyclerView.Adapter<ElkAdapter.ViewHolder>() {
    /**
     * Counts long presses since selection mode was last reset: 0 means no mode, 1 means checkboxes
     * are shown, and a further press closes the mode.
     */
    var numberOfClicks =0
    /**
     * Replaced only when startActionMode returns a non-null mode, and finished by delete, by move
     * and by the second long press.
     */
    var actionMode: ActionMode? = null
    /**
     * Must be set through setFilesAndFolder or filterList before the RecyclerView counts or binds
     * rows; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var filesAndFolders: ArrayList<ElkFile>
    /**
     * Its size drives the count text, and whether it is empty decides when the action buttons are
     * hidden again.
     */
    var checkedItemsList: MutableList<ElkFile> = mutableListOf()
    var fileListActivity = FileListActivity()
    /**
     * Titles are matched as exact strings and any other title is ignored; the dismiss listener
     * unchecks and hides every row and empties the selection, so leaving the mode by any route
     * clears it.
     */
    private val actionModeCallbacks = MyActionModeCallbacks(
        onButtonClicked = { buttonTitle ->
            when (buttonTitle) {
                "Clear" -> changeAllCheckBoxTo(false)
                "Select All" -> changeAllCheckBoxTo(true)
                "Move" -> moveSelectedItems()
                "Delete" -> showDeleteDialog()
            }
        },
        onDismissListener = {
            hideCheckBoxes()
            changeAllCheckBoxTo(false)
            checkedItemsList.clear()
            notifyDataSetChanged()
        }
    )

    /**
     * With isSingleFile the dialog acts only on singleFile from the popup menu; otherwise it acts
     * on checkedItemsList. The message is singular when either mode covers exactly one item.
     */
    fun showDeleteDialog(isSingleFile: Boolean = false, singleFile: File? = null) {
        val builder = AlertDialog.Builder(context)
        with(builder) {
            setTitle("Delete")
            setMessage(
                if (isSingleFile || checkedItemsList.size == 1)
                    "Are you sure you want to delete this item?"
                else
                    "Are you sure you want to delete these items?"
            )

            // After either branch the host is told to reload and the action mode is finished,
            // which also runs the dismiss listener.
            setPositiveButton("yes") { _, _ ->
                if (isSingleFile) {
                    // If it's a single file, delete only that file
                    singleFile?.let {
                        deleteRecursive(it)
                    }
                } else {
                    // If it's not a single file, delete all selected items
                    for (item in checkedItemsList) {
                        // Entries that are now neither directory nor file on disk are skipped.
                        if (item.file.isDirectory || item.file.isFile) {
                            deleteRecursive(item.file)
                        }
                    }
                    // This also zeroes numberOfClicks, so the next long press starts a fresh mode.
                    hideCheckBoxes() // Hide checkboxes after deletion for multiple items
                }
                refreshing() // Refresh the UI after deletion
                actionMode?.finish()
            }
            setNegativeButton("No") { _, _ -> }
            val dialog = create()
            // The dialog closes only through its buttons or the back key, not through a touch
            // outside it.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    /**
     * Clears only the showCheckBox flags; isItemSelected stays as it was until changeAllCheckBoxTo
     * or a rebind changes it.
     */
    private fun hideCheckBoxes() {
        for (item in filesAndFolders) {
            item.showCheckBox = false
            notifyDataSetChanged()
        }
        numberOfClicks = 0
        resetCheckedItems()
    }

    private fun showButtons() {
        actionModeCallbacks.updateButtonsVisibility(true)
    }

    fun hideButtons() {
        actionModeCallbacks.updateButtonsVisibility(false)
    }

    /**
     * Removing before adding keeps each row in the list at most once: with three rows and one
     * already checked, Select All leaves exactly three entries. Checked items outside the current
     * filesAndFolders, for example after filterList, are left in the list.
     */
    private fun changeAllCheckBoxTo(state: Boolean) {
        for (item in filesAndFolders) {
            item.isItemSelected = state
            checkedItemsList.remove(item)
            if (state) checkedItemsList.add(item)
            notifyDataSetChanged()
        }
        actionModeCallbacks.updateFileCountText(checkedItemsList.size)
    }

    /**
     * Hiding also resets the long-press count and the selection, but not the per-row
     * isItemSelected flags.
     */
    fun showCheckBoxes(state: Boolean) {
        for (item in filesAndFolders) {
            item.showCheckBox = state
            notifyDataSetChanged()
        }
        if (!state) {
            numberOfClicks =0
            checkedItemsList.clear()
        }
    }

    /**
     * onMoveFolder gets the same list object that hideCheckBoxes then empties, so a receiver that
     * keeps it past the call sees it empty.
     */
    private fun moveSelectedItems() {
        if (checkedItemsList.isNotEmpty()) {
            onMoveFolder(checkedItemsList)
            hideCheckBoxes()
            actionMode?.finish()
        } else {
            Toast.makeText(context, "no items selected", Toast.LENGTH_SHORT).show()
        }
        onDisableCreateFolder.invoke()
    }

    /**
     * The list reference is stored as given, so later changes by the caller show up here after the
     * next notify.
     */
    fun setFilesAndFolder(newFilesAndFolders: ArrayList<ElkFile>) {
        this.filesAndFolders = newFilesAndFolders
        notifyDataSetChanged()
    }

    fun resetCheckedItems() {
        checkedItemsList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every visual property is set on every bind, because holders are reused for different files.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageView = holder.imageView
        val file: ElkFile = filesAndFolders[position]
        holder.textView.text = file.file.name
        // The last file's listener must not hear the checkbox being set for this one.
        holder.checked.setOnCheckedChangeListener(null)
        holder.checked.isChecked = file.isItemSelected
        holder.checked.visibility = if (file.showCheckBox) View.VISIBLE else View.INVISIBLE

        // A recycled row drops the last file's picture, pending load and white background.
        Glide.with(context).clear(imageView)
        imageView.setImageDrawable(null)
        imageView.background = null
        if (file.file.isDirectory) {
            holder.imageView.setImageResource(R.drawable.ic_baseline_folder_24)
        } else if (file.file.isFile && (file.file.extension == "png" || file.file.extension == "jpg" || file.file.extension.equals("JPEG", ignoreCase = true))) {
            if (file.file.exists())
                Glide.with(context).load(file.file).into(imageView)
        } else if (file.file.isFile && file.file.extension == "mp4") {
            holder.imageView.setImageResource(R.drawable.ic_baseline_play_circle_128)
            holder.imageView.setBackgroundColor(Color.WHITE)
        } else if (file.file.isFile && file.file.extension.lowercase(Locale.getDefault()) == "pdf") {
            holder.imageView.setImageResource(R.drawable.pdf_icon)
        }

        holder.checked.setOnCheckedChangeListener { _, isChecked ->
            file.isItemSelected = isChecked
            // isItemSelected follows the box even while it is hidden, but the selection list and
            // buttons change only while it is visible. The count text is updated in both cases.
            if (holder.checked.visibility == View.VISIBLE) {
                if (isChecked) {
                    checkedItemsList.add(file)
                    showButtons()
                } else {
                    checkedItemsList.remove(file)
                    if (checkedItemsList.isEmpty()) {
                        hideButtons()
                    }
                }
            }
            actionModeCallbacks.updateFileCountText(checkedItemsList.size)
        }

        // onTouch returns true for every event, so the row consumes all touches and the
        // GestureDetector alone tells taps, double taps and long presses apart.
        holder.itemView.setOnTouchListener(object : View.OnTouchListener {
            var gestureDetector: GestureDetector

            init {
                gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener(){

                    // Long presses toggle selection mode: the first shows checkboxes, the next
                    // hides them and ends the action mode. Hiding checkboxes resets numberOfClicks
                    // to 0, so the cycle restarts. Only the first press starts the action mode: a new
                    // mode would end the running one and reset the count.
                    override fun onLongPress(e: MotionEvent) {
                        if (numberOfClicks == 0) onContextMenuPopUp()
                        numberOfClicks += 1
                        if(numberOfClicks == 1){
                            showCheckBoxes(true)
                        }
                        else if(numberOfClicks > 1){
                            showCheckBoxes(false)
                            actionMode?.finish()
                            actionMode = null
                        }
                        super.onLongPress(e)
                    }

                    // Menu actions are told apart by their title strings, so the strings added
                    // here and those checked in the listener must match.
                    private fun popUpMenu() {
                        val view = holder.itemView
                        val popupMenu = PopupMenu(context, view)
                        popupMenu.menu.add("DELETE")
                        popupMenu.menu.add("RENAME")
                        popupMenu.show()

                        popupMenu.setOnMenuItemClickListener { item ->
                            if (item.title == "DELETE") {
                                showDeleteDialog(isSingleFile = true, singleFile = file.file)
                            }
                            if (item.title == "RENAME") {
                                // The file is passed to the host and a reload is requested at
                                // once, without waiting for the rename to finish.
                                onItemClicked(file.file)
                                refreshing()
                            }
                            true
                        }
                    }

                    // A single tap is confirmed only once the double-tap timeout has passed, and
                    // it is ignored while checkboxes are visible. Directories open a new
                    // FileListActivity, mp4 files open MyVideoView, PDFs open PdfViewer, and every
                    // other file, whatever its type, opens ImageView. PRIMARY_COLOR is passed on
                    // from the current activity's intent.
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        if (holder.checked.visibility != View.VISIBLE) {
                            if (file.file.isDirectory) {
                                val intent = Intent(context, FileListActivity::class.java)
                                val path = file.file.absolutePath
                                intent.putExtra("path", path)
                                intent.putExtra("PRIMARY_COLOR", context.intent.getStringExtra("PRIMARY_COLOR"))
                                println("Path:: $path")
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                fileListActivity.setBlockActivity(false)
                                context.startActivity(intent)
                            } else if (file.file.isFile) {
                                try {
                                    val fileType = file.file.extension
                                    if (fileType == "mp4") {
                                        val intent = Intent(context, MyVideoView::class.java)
                                        intent.action = Intent.ACTION_VIEW
                                        // The data URI is the bare absolute path with no scheme,
                                        // and the same path also travels in the "elkVideo" extra.
                                        intent.setDataAndType(Uri.parse(file.file.absolutePath), "video/*")
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("PRIMARY_COLOR", context.intent.getStringExtra("PRIMARY_COLOR"))
                                        intent.putExtra("elkVideo", file.file.absolutePath)
                                        fileListActivity.setBlockActivity(false)
                                        context.startActivity(intent)
                                    } else if (fileType.lowercase(Locale.getDefault()) == "pdf") {
                                        openPdfFile(file)
                                    } else {
                                        val intent = Intent(context, ImageView::class.java)
                                        intent.action = Intent.ACTION_VIEW
                                        intent.setDataAndType(Uri.parse(file.file.absolutePath), "image/*")
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("PRIMARY_COLOR", context.intent.getStringExtra("PRIMARY_COLOR"))
                                        intent.putExtra("elkImage", file.file.absolutePath)
                                        fileListActivity.setBlockActivity(false)
                                        context.startActivity(intent)
                                    }
                                } catch (e: Exception) {
                                    // Any exception thrown while building or starting the viewer
                                    // intent ends here, as a short toast.
                                    Toast.makeText(context.applicationContext, "Cannot open file", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        return super.onSingleTapConfirmed(e)
                    }

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        popUpMenu()
                        return super.onDoubleTap(e)
                    }

                    // Starts the action mode and hides its buttons until a checkbox is ticked.
                    private fun onContextMenuPopUp(): Boolean {
                        println("actionMode:: is not Initialized")
                        showContextMenu()
                        hideButtons()
                        return true
                    }
                })
            }

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(event)
                return true
            }
        })
    }

    /**
     * If startActionMode returns null, the previous actionMode reference is kept.
     */
    fun showContextMenu() {
        val mode = context.startActionMode(actionModeCallbacks)
        if (mode != null) {
            actionMode = mode
            println("actionMode::isInitialized")
        }
        actionModeCallbacks.updateButtonsVisibility(false)
    }

    fun openPdfFile(selectedFile: ElkFile) {
        val pdfIntent = Intent(context, PdfViewer::class.java)
        pdfIntent.putExtra("URI", Uri.fromFile(selectedFile.file).toString())
        context.startActivity(pdfIntent)
    }

    override fun getItemCount(): Int {
        return filesAndFolders.size
    }

    /**
     * Swaps in the search results by reference; the selection list is left unchanged.
     */
    fun filterList(newSearchArray: ArrayList<ElkFile>) {
        this.filesAndFolders = newSearchArray
        notifyDataSetChanged()
    }

    fun refreshing() {
        onDataChanged(true)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.file_name_text_view)
        var imageView: CircleImageView = itemView.findViewById(R.id.icon_view)
        var checked: CheckBox = itemView.findViewById(R.id.checkbox_id)
    }

    /**
     * Works depth-first, deleting children before their directory, because File.delete fails on a
     * directory that is not empty. delete() results are ignored. If list() returns null, the !!
     * throws, the catch logs it and that directory is left in place.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        try {
            if (fileOrDirectory.isDirectory) {
                for (childPath in fileOrDirectory.list()!!) {
                    val childFile = File(fileOrDirectory, childPath)
                    deleteRecursive(childFile)
                }
                fileOrDirectory.delete()
            } else if (fileOrDirectory.isFile) {
                if (fileOrDirectory.exists() && fileOrDirectory.isFile) {
                    fileOrDirectory.delete()
                }
            }
        } catch (e: Exception) {
            println("deletion error::${e.message}")
        }
    }
}
