/*
 * Lists files and folders in a RecyclerView and adds a selection mode run through an ActionMode.
 * Rows get their data from setFilesAndFolder or filterList, and bind draws the name, icon and
 * checkbox and installs a gesture listener. A long press starts the action mode and shows
 * checkboxes, a single tap either toggles selection or opens the item, and a double tap opens a
 * delete/rename menu. numberOfClicks, checkedItemsList, actionMode and each item's showCheckBox
 * and isItemSelected flags are the state these paths share. Results leave only through the
 * constructor callbacks.
 */
package org.pelvato.digitres.elkfilemanager

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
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

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.Locale

import org.pelvato.digitres.elkfilemanager.model.ElkFile
import org.pelvato.digitres.elkfilemanager.ui.PdfViewer
import org.pelvato.digitres.elkfilemanager.util.MyActionModeCallbacks

/**
 * onItemClicked is called for RENAME, onDataChanged(true) by refreshing, onMoveFolder and onDelete
 * with the selected items, and onDisableCreateFolder after every move attempt, whether or not
 * anything was moved.
 */
class ElkAdapter(
    var context: Activity,
    val onItemClicked: (File) -> Unit,
    val onDataChanged: (Boolean) -> Unit,
    val onMoveFolder: (List<ElkFile>) -> Unit,
    val onDisableCreateFolder: () -> Unit,
    val onDelete: (List<ElkFile>) -> Unit,
) :
    RecyclerView.Adapter<ElkAdapter.ViewHolder>() {

    /**
     * setFilesAndFolder or filterList must run before the first getItemCount or bind. The list is
     * held by reference, and its items' flags are changed in place.
     */
    private lateinit var filesAndFolders: ArrayList<ElkFile>
    var actionMode: ActionMode? = null
    /**
     * Counts long presses since the last reset: 0 means selection mode is off and 1 means
     * checkboxes are shown. A second press takes it to 2, and showCheckBoxes(false) then brings it
     * back to 0, so it never stays above 1.
     */
    var numberOfClicks = 0
    /**
     * Membership checks use contains and remove, so they depend on ElkFile equality rather than on
     * identity.
     */
    var checkedItemsList: MutableList<ElkFile> = mutableListOf()
    /**
     * Used only to call setBlockActivity(false) before each viewer or folder launch.
     */
    private var fileListActivity: FileListActivity = FileListActivity()

    /**
     * The first lambda receives a title string and runs the matching action, and strings other
     * than these four are ignored.
     */
    private val actionModeCallbacks =
        MyActionModeCallbacks({
            when (it) {
                "Move" -> {
                    moveSelectedItems()
                }
                "Clear" -> {
                    changeAllCheckBoxTo(false)
                }
                "Select All" -> {
                    changeAllCheckBoxTo(true)
                }
                "Delete" -> {
                    showDeleteDialog()
                }
            }
        }, {
            // hideCheckBoxes resets the counter and list but leaves isItemSelected set.
            // changeAllCheckBoxTo(false) then clears those flags and sets the count text to 0.
            hideCheckBoxes()
            changeAllCheckBoxTo(false)
            checkedItemsList.clear()
            notifyDataSetChanged()
        }
        )

    /**
     * When isSingleFile is true, only file is deleted and it must be non-null. Otherwise the current
     * checkedItemsList is deleted. The message is singular for one item either way.
     */
    private fun showDeleteDialog(isSingleFile: Boolean = false, file: File? = null) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Delete")
        builder.setMessage(if (isSingleFile || checkedItemsList.size == 1) "Are you sure you want to delete this item?" else "Are you sure you want to delete these items?")
        builder.apply {
            setPositiveButton("yes") { _, _ ->
                if (!isSingleFile) {
                    // The batch path hands over the shared selection list, then hides checkboxes
                    // and empties the selection.
                    onDelete(checkedItemsList)
                    hideCheckBoxes()
                } else {
                    // delete single selected item
                    file?.let {
                        // The single-item path wraps the file in a new ElkFile and leaves
                        // checkedItemsList untouched.
                        onDelete(listOf(ElkFile(it, showCheckBox = true, isItemSelected = true)))
                    }
                }
                // Runs in both branches and does nothing when no action mode exists.
                actionMode?.finish()
            }

            setNegativeButton("No") { _, _ ->

            }
        }
        val alertDialog = builder.create()
        // Touches outside the dialog don't dismiss it, so it closes only through its buttons or
        // another dismiss path.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Clears showCheckBox on every item and resets the counter to 0, then empties the selection
     * through resetCheckedItems. It leaves isItemSelected flags as they are.
     */
    private fun hideCheckBoxes() {
        filesAndFolders.forEach {
            it.showCheckBox = false
            notifyDataSetChanged()
        }
        numberOfClicks = 0
        resetCheckedItems()
    }

    private fun showButtons() {
        actionModeCallbacks.updateButtonsVisibility(true)
    }

    internal fun hideButtons() {
        actionModeCallbacks.updateButtonsVisibility(false)
    }

    /**
     * Only items in the current list are affected. For example, with three listed items, one of
     * them already checked, true grows the selection to three without duplicates. false removes
     * just those three, so items checked before a filterList swap stay selected.
     */
    private fun changeAllCheckBoxTo(state: Boolean) {
        filesAndFolders.forEach {
            it.isItemSelected = state
            if (state) {
                if (!checkedItemsList.contains(it)) {
                    checkedItemsList.add(it)
                }
            } else {
                checkedItemsList.remove(it)
            }
        }
        println("changeAllCheckBoxTo::" + checkedItemsList.size.toString())
        actionModeCallbacks.updateFileCountText(checkedItemsList.size)
        notifyDataSetChanged()
    }

    /**
     * true only reveals the checkboxes. false also zeroes the counter and empties the selection,
     * but it keeps isItemSelected flags.
     */
    private fun showCheckBoxes(state: Boolean) {
        filesAndFolders.forEach {
            it.showCheckBox = state
            notifyDataSetChanged()
        }
        if (!state) {
            numberOfClicks = 0
            checkedItemsList.clear()
        }

    }

    /**
     * With nothing selected, only a toast is shown and the mode stays open.
     */
    private fun moveSelectedItems() {
        if (checkedItemsList.isNotEmpty()) {
            onMoveFolder(checkedItemsList)
            hideCheckBoxes()
            actionMode?.finish()
        } else {
            Toast.makeText(context, "no items selected", Toast.LENGTH_SHORT).show()
        }
        onDisableCreateFolder()
    }

    /**
     * The previous selection is not cleared, so checkedItemsList may still hold items that are no
     * longer listed.
     */
    fun setFilesAndFolder(newFilesAndFolders: ArrayList<ElkFile>) {
        filesAndFolders = newFilesAndFolders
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
     * The position indexes the current list directly, so that list must be the one whose size
     * getItemCount reported.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(filesAndFolders[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.file_name_text_view)
        var imageView: CircleImageView = itemView.findViewById(R.id.icon_view)
        var checked: CheckBox = itemView.findViewById(R.id.checkbox_id)


        fun bind(elkFile: ElkFile) {
            textView.text = elkFile.file.name
            setFileIcon(elkFile)
            setCheckBoxState(elkFile)
            setClickListener(elkFile)
        }

        private fun setClickListener(elkFile:ElkFile) {
            // Every bind installs a new listener and detector. Returning true from onTouch
            // consumes every event, so the row's own click handling never sees them.
            itemView.setOnTouchListener(object : View.OnTouchListener {
                var gestureDetector = GestureDetector(context,
                    object : GestureDetector.SimpleOnGestureListener() {
                        override fun onLongPress(e: MotionEvent) {
                            // The action mode is started and its buttons hidden before longClick
                            // toggles checkbox visibility. Only a first press starts it: a new mode
                            // would end the running one and reset the count before longClick.
                            if (numberOfClicks == 0) onContextMenuPopUp()
                            longClick()
                            super.onLongPress(e)
                        }

                        private fun onContextMenuPopUp(): Boolean {
                            println("actionMode:: is not Initialized")
                            showContextMenu()
                            hideButtons()
                            return true
                        }

                        // GestureDetector calls this only when no second tap follows, so a tap
                        // goes either here or to onDoubleTap, never both.
                        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                            singleTap(elkFile)
                            return super.onSingleTapConfirmed(e)
                        }

                        override fun onDoubleTap(e: MotionEvent): Boolean {
                            popUpMenu(elkFile)
                            return super.onDoubleTap(e)
                        }
                    })

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    gestureDetector.onTouchEvent(event)
                    return true
                }
            })
        }

        /**
         * The first press shows checkboxes. The second hides them, zeroes the counter and
         * selection through showCheckBoxes(false), finishes the mode and drops the reference, so
         * the next long press starts a fresh mode.
         */
        internal fun longClick() {
            numberOfClicks++
            if (numberOfClicks == 1) {
                showCheckBoxes(true)
            } else if (numberOfClicks > 1) {
                showCheckBoxes(false)
                actionMode?.finish()
                actionMode = null
            }
        }

        /**
         * Clicks are matched against the same titles added here. Returning true marks the click as
         * handled.
         */
        internal fun popUpMenu(elkFile: ElkFile) {
            val popUpMenu = PopupMenu(context, itemView)
            popUpMenu.menu.add("DELETE")
            popUpMenu.menu.add("RENAME")
            popUpMenu.show()

            popUpMenu.setOnMenuItemClickListener {
                if (it.title == "DELETE")
                    showDeleteDialog(true, elkFile.file)
                if (it.title == "RENAME") {
                    // RENAME passes the file to the caller and then signals a data change through
                    // refreshing.
                    onItemClicked(elkFile.file)
                    refreshing()
                }
                true
            }
        }

        /**
         * The checkbox's visibility decides the mode: when it is visible a tap toggles selection,
         * and otherwise it opens the item. The bound item is found in the current list by
         * equality.
         */
        internal fun singleTap(elkFile: ElkFile) {
            val indexOfFile = filesAndFolders.indexOf(elkFile)
            println("onSingleTapConfirmed::clicked::")
            if (checked.visibility == View.VISIBLE) {
                if (!checked.isChecked) {
                    // The item's flag, the selection list and the checkbox are kept in step. Any
                    // selection shows the buttons.
                    filesAndFolders[indexOfFile].isItemSelected = true
                    if (!checkedItemsList.contains(elkFile)) {
                        checkedItemsList.add(elkFile)
                        checked.isChecked = true
                    }
                    showButtons()
                } else {
                    filesAndFolders[indexOfFile].isItemSelected = false
                    if (checkedItemsList.contains(elkFile)) {
                        checkedItemsList.remove(elkFile)
                        checked.isChecked = false
                    }
                    if (checkedItemsList.isEmpty()) {
                        // The buttons hide only once the last selected item is removed.
                        hideButtons()
                    }
                }
                // The count text is refreshed after every toggle, whichever way it went.
                actionModeCallbacks.updateFileCountText(checkedItemsList.size)
            } else {
                if (elkFile.file.isDirectory) {
                    // A folder opens another FileListActivity for its absolute path. PRIMARY_COLOR
                    // is copied from this activity's intent and is null when absent.
                    val intent = Intent(context, FileListActivity::class.java)
                    intent.putExtra("path", elkFile.file.absolutePath)
                    intent.putExtra(
                        "PRIMARY_COLOR",
                        context.intent.getStringExtra("PRIMARY_COLOR")
                    )
                    val path = elkFile.file.absolutePath
                    println("Path:: $path")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    fileListActivity.setBlockActivity(false)
                    context.startActivity(intent)

                } else if (elkFile.file.isFile) {
                    try {
                        // Every file that is neither exactly "mp4" nor "pdf" in any case goes to the
                        // image viewer.
                        if (elkFile.file.extension == "mp4") {
                            val intent = Intent(context, MyVideoView::class.java)
                            intent.action = Intent.ACTION_VIEW
                            // Parsing a bare path gives a URI with no scheme, so the path is also
                            // sent as the elkVideo extra.
                            val uri = Uri.parse(elkFile.file.absolutePath)
                            intent.setDataAndType(uri, "video/*")
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra(
                                "PRIMARY_COLOR",
                                context.intent.getStringExtra("PRIMARY_COLOR")
                            )
                            intent.putExtra(
                                "elkVideo",
                                elkFile.file.absolutePath
                            )
                            fileListActivity.setBlockActivity(false)
                            context.startActivity(intent)
                        } else if (elkFile.file.extension.lowercase(Locale.getDefault()) == "pdf") {
                            // The pdf check ignores case, while the mp4 check above is
                            // case-sensitive.
                            openPdfFile(elkFile)
                        } else {
                            val intent = Intent(context, ImageView::class.java)
                            intent.action = Intent.ACTION_VIEW
                            val uri = Uri.parse(elkFile.file.absolutePath)
                            intent.setDataAndType(uri, "image/*")
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra(
                                "PRIMARY_COLOR",
                                context.intent.getStringExtra("PRIMARY_COLOR")
                            )
                            intent.putExtra(
                                "elkImage",
                                elkFile.file.absolutePath
                            )
                            fileListActivity.setBlockActivity(false)
                            context.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        // Any exception while building or starting the viewer ends here, for
                        // example when no activity matches the intent.
                        Toast.makeText(
                            context.applicationContext,
                            "Cannot open file",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }

        private fun setFileIcon(elkFile: ElkFile) {
            // A recycled row drops the last file's picture, pending load and white background.
            Glide.with(context).clear(imageView)
            imageView.setImageDrawable(null)
            imageView.background = null
            // png and jpg match case-sensitively, while JPEG matches in any case. Files of other
            // types keep the cleared, empty icon.
            if (elkFile.file.isDirectory) {
                imageView.setImageResource(R.drawable.ic_baseline_folder_24)
            } else if (elkFile.file.isFile && (elkFile.file.extension == "png" || elkFile.file.extension == "jpg" || elkFile.file.extension.equals("JPEG", ignoreCase = true))) {
                if (elkFile.file.exists()) {
                    Glide.with(context).load(elkFile.file).into(imageView)
                }
            } else if (elkFile.file.isFile && elkFile.file.extension == "mp4") {
                imageView.setImageResource(R.drawable.ic_baseline_play_circle_128)
                // Only the video icon gets a white background, which the clearing above removes
                // again when the row is reused.
                imageView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        android.R.color.white
                    )
                )
            } else if (elkFile.file.isFile && elkFile.file.extension.lowercase(Locale.getDefault()) == "pdf") {
                imageView.setImageResource(R.drawable.pdf_icon)
            }
        }

        private fun setCheckBoxState(elkFile: ElkFile) {
            checked.isChecked = elkFile.isItemSelected
            // INVISIBLE keeps the checkbox's space, so rows don't shift when selection mode
            // toggles. singleTap reads this visibility to choose its mode.
            checked.visibility = if (elkFile.showCheckBox) View.VISIBLE else View.INVISIBLE
        }

    }
    fun showContextMenu() {
        // When startActionMode returns null, actionMode keeps its previous value.
        val mode = context.startActionMode(actionModeCallbacks)
        if (mode != null) {
            actionMode = mode
            println("actionMode::isInitialized")
        }
        // The buttons stay hidden until singleTap selects an item and calls showButtons.
        actionModeCallbacks.updateButtonsVisibility(false)
    }

    private fun openPdfFile(selectedFile: ElkFile) {
        val intent = Intent(context, PdfViewer::class.java)
        // fromFile yields a file: URI, passed as a string extra. Unlike the other viewers, this
        // intent carries no PRIMARY_COLOR or NEW_TASK flag.
        val uri = Uri.fromFile(selectedFile.file)
        intent.putExtra("URI",uri.toString())
        context.startActivity(intent)
    }



    override fun getItemCount(): Int {
        // This throws if no list has been set yet, because the property is lateinit.
        return filesAndFolders.size
    }

    fun filterList(newSearchArray: ArrayList<ElkFile>) {
        // This does the same as setFilesAndFolder: it replaces the reference and redraws every row
        // without touching the selection.
        filesAndFolders = newSearchArray
        notifyDataSetChanged()
    }


    /**
     * onDataChanged always receives true from here. Here it is called only after a rename request.
     */
    fun refreshing(){
        onDataChanged(true)
    }

}
