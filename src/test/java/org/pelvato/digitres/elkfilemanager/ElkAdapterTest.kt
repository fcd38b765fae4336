/*
 * Drives the file list through its rows under Robolectric. Each test starts from a folder with
 * four files and a subfolder holding one file, so five rows, then taps, long presses and double
 * taps to open viewers, check rows, delete, move, rename, create folders and search, and checks
 * the files on disk and the rows shown. The last test puts the gallery package's adapter on the
 * same list and checks that it keeps a check across rebinding and deletes a folder with its
 * contents.
 */
package org.pelvato.digitres.elkfilemanager

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.pelvato.digitres.elkfilemanager.ui.PdfViewer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ElkAdapterTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var folder: File

    @Before
    fun makeFolder() {
        folder = tmp.newFolder("files")
        // Each file holds its own name as text, so a renamed file can be recognised by its
        // content.
        listOf("a.txt", "b.png", "c.mp4", "d.pdf").forEach { folder.resolve(it).writeText(it) }
        folder.resolve("sub").mkdir()
        folder.resolve("sub/inside.txt").writeText("x")
    }

    /**
     * Each call takes the next intent the application recorded as started, so the taps must be
     * checked in the order they happen.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Names of the rows whose checkbox is ticked, read from the views rather than from the
     * adapter.
     */
    private fun FileListActivity.checkedRows() = rows().filterValues { it.findViewById<CheckBox>(R.id.checkbox_id).isChecked }.keys

    /** A long press starts the action mode; a tap then checks each row. */
    private fun FileListActivity.select(vararg names: String) {
        longPress(rows().getValue(names.first()))
        names.forEach { tap(rows().getValue(it)) }
    }

    /**
     * Null while no action mode is running.
     */
    private fun FileListActivity.actionMode() = (findViewById<RecyclerView>(R.id.recycler_view).adapter as ElkAdapter).actionMode

    @Test
    fun tapOpensEachKindWithItsExtrasAndColour() {
        // An upper-case extension, which must still open the PDF viewer below.
        folder.resolve("e.PDF").writeText("e")
        val activity = startList(folder, "#FF6200EE")
        val actionBar = activity.window.decorView.findViewById<View>(com.android.internal.R.id.action_bar_container)
        // The bar's background is read through reflection; the extra's colour must come back as
        // the int 0xFF6200EE.
        assertEquals(0xFF6200EE.toInt(), ReflectionHelpers.getField<ColorDrawable>(actionBar, "mBackground").color)
        val rows = activity.rows()

        // A folder opens another list screen with its path and passes the colour on.
        tap(rows.getValue("sub"))
        nextStarted().let {
            assertEquals(FileListActivity::class.java.name, it.component!!.className)
            assertEquals(folder.resolve("sub").absolutePath, it.getStringExtra("path"))
            assertEquals("#FF6200EE", it.getStringExtra("PRIMARY_COLOR"))
        }
        tap(rows.getValue("b.png"))
        nextStarted().let {
            assertEquals(ImageView::class.java.name, it.component!!.className)
            assertEquals(folder.resolve("b.png").absolutePath, it.getStringExtra("elkImage"))
        }
        tap(rows.getValue("c.mp4"))
        assertEquals(folder.resolve("c.mp4").absolutePath, nextStarted().getStringExtra("elkVideo"))
        tap(rows.getValue("d.pdf"))
        nextStarted().let {
            assertEquals(PdfViewer::class.java.name, it.component!!.className)
            // The PDF gets a file URI, while the picture and the video get plain paths.
            assertEquals("file://" + folder.resolve("d.pdf").absolutePath, it.getStringExtra("URI"))
        }
        tap(rows.getValue("e.PDF"))
        // The PDF extension matches whatever its case.
        assertEquals(PdfViewer::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun selectTwoThenSelectAllAndClear() {
        val activity = startList(folder)
        activity.select("a.txt", "b.png")
        assertEquals(setOf("a.txt", "b.png"), activity.checkedRows())
        // The title counts the checked rows.
        assertEquals("2 items", activity.actionMode()!!.title)

        activity.clickItem("Select All")
        // Select All checks the folder too, so all five rows.
        assertEquals(5, activity.checkedRows().size)
        assertEquals("5 items", activity.actionMode()!!.title)

        activity.clickItem("Clear")
        assertEquals(emptySet<String>(), activity.checkedRows())
        assertEquals("0 items", activity.actionMode()!!.title)

        // A second long press ends the mode.
        longPress(activity.rows().getValue("a.txt"))
        assertEquals(null, activity.actionMode())
        // With the mode ended, every checkbox is hidden again.
        assertTrue(activity.rows().values.none { it.findViewById<CheckBox>(R.id.checkbox_id).isShown })
    }

    @Test
    fun deleteAFolderWithItsFilesAndNoKeepsIt() {
        val activity = startList(folder)
        // A double tap opens the menu for a single row, with DELETE among its items.
        doubleTap(activity.rows().getValue("sub"))
        activity.clickItem("DELETE")
        clickDialogButton("No")
        // Answering "No" leaves the folder and its file in place.
        assertTrue(folder.resolve("sub/inside.txt").exists())

        activity.select("sub", "a.txt")
        activity.clickItem("Delete")
        clickDialogButton("yes")
        // The delete runs in the background, so the checks wait until the loading dialog closes.
        waitForLoading()

        assertFalse(folder.resolve("sub").exists())
        assertFalse(folder.resolve("a.txt").exists())
        // The listing comes back in name order without the deleted rows.
        assertEquals(listOf("b.png", "c.mp4", "d.pdf"), activity.rows().keys.toList())
    }

    @Test
    fun moveTwoFilesIntoASubFolder() {
        val activity = startList(folder)
        activity.select("a.txt", "b.png")
        activity.clickItem("Move")
        val button = activity.findViewById<Button>(R.id.new_folder)
        // Once rows are chosen for a move, the button changes in this screen first.
        assertEquals("Move here", button.text.toString())

        tap(activity.rows().getValue("sub"))
        // The folder tap only recorded an intent; the destination screen is built from it here.
        val destination = start(nextStarted()).get() as FileListActivity
        val moveHere = destination.findViewById<Button>(R.id.new_folder)
        // The new screen has never seen the selection, so its label comes from the pending move it
        // shares with the first screen.
        assertEquals("Move here", moveHere.text.toString())
        moveHere.performClick()
        waitForLoading()
        // The label changes on the main thread after the background move, so the test waits for
        // it.
        waitFor { moveHere.text.toString() == "New folder" }

        // The moved files sit next to the one already in "sub", and the origin no longer holds
        // them.
        assertEquals(setOf("a.txt", "b.png", "inside.txt"), folder.resolve("sub").list()!!.toSet())
        assertEquals(listOf("a.txt", "b.png", "inside.txt"), destination.rows().keys.toList())
        assertFalse(folder.resolve("a.txt").exists())
    }

    @Test
    fun renameAndAnEmptyName() {
        val activity = startList(folder)
        doubleTap(activity.rows().getValue("a.txt"))
        activity.clickItem("RENAME")
        // Two spaces trim to an empty name, so nothing is renamed.
        clickDialogButton("OK", "  ")
        assertTrue(folder.resolve("a.txt").exists())

        doubleTap(activity.rows().getValue("a.txt"))
        activity.clickItem("RENAME")
        clickDialogButton("OK", "notes.txt")
        // The same content under the new name shows the file was renamed, not copied.
        assertEquals("a.txt", folder.resolve("notes.txt").readText())
        // "notes.txt" sorts between "d.pdf" and "sub".
        assertEquals(listOf("b.png", "c.mp4", "d.pdf", "notes.txt", "sub"), activity.rows().keys.toList())
    }

    @Test
    fun newFolderAndAnEmptyName() {
        val activity = startList(folder)
        val button = activity.findViewById<Button>(R.id.new_folder)
        button.performClick()
        clickDialogButton("OK", "")
        // An empty name creates nothing: still four files and one folder.
        assertEquals(5, folder.list()!!.size)

        button.performClick()
        clickDialogButton("OK", "docs")
        assertTrue(folder.resolve("docs").isDirectory)
        // The new folder shows without a manual refresh, since askName lists the folder after OK.
        assertTrue("docs" in activity.rows())
    }

    @Test
    fun searchNarrowsAndClears() {
        val activity = startList(folder)
        val search = activity.findViewById<EditText>(R.id.edit_text_search_id)
        search.setText("PN")
        // The search ignores case, so "PN" finds "b.png".
        assertEquals(listOf("b.png"), activity.rows().keys.toList())
        search.setText("")
        // An empty search shows every row again.
        assertEquals(5, activity.rows().size)

        // Each search binds rows anew: the video's row, reused for a text file, shows no play icon.
        search.setText("mp4")
        // Binds the rows for "mp4" so a row that showed the play icon is reused by the next
        // search.
        activity.rows()
        search.setText("txt")
        val icon = activity.rows().getValue("a.txt").findViewById<android.widget.ImageView>(R.id.icon_view)
        // Both the image and the background must be empty, so no trace of the play icon stays.
        assertEquals(null to null, icon.drawable to icon.background)
    }

    @Test
    fun galleryAdapterDeletesAFolderWithItsFiles() {
        val activity = startList(folder)
        // The gallery package's ElkAdapter on the same activity; only its third argument does
        // anything, listing the folder again.
        val adapter = org.pelvato.digitres.elkgallery.ElkAdapter(activity, {}, { activity.refreshData() }, {}, {})
        // Given the entries for the names the list shows now.
        adapter.setFilesAndFolder(ArrayList(activity.rows().keys.map { org.pelvato.digitres.elkfilemanager.model.ElkFile(folder.resolve(it)) }))
        activity.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // A check is kept when rows are bound anew; a second long press ends the mode.
        longPress(activity.rows().getValue("a.txt"))
        activity.rows().getValue("a.txt").findViewById<CheckBox>(R.id.checkbox_id).performClick()
        adapter.notifyDataSetChanged()
        // After a full rebind the row is still ticked and the adapter still holds it.
        assertEquals(setOf("a.txt"), activity.checkedRows())
        assertEquals(listOf("a.txt"), adapter.checkedItemsList.map { it.file.name })
        longPress(activity.rows().getValue("a.txt"))
        assertTrue(activity.rows().values.none { it.findViewById<CheckBox>(R.id.checkbox_id).isShown })

        doubleTap(activity.rows().getValue("sub"))
        activity.clickItem("DELETE")
        clickDialogButton("yes")

        // There is no wait for loading here: the folder is gone as soon as "yes" returns.
        assertFalse(folder.resolve("sub").exists())
    }
}
