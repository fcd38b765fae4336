/*
 * Starts the list on a temporary folder and checks the shown path and one row per entry in name
 * order, then checks that every layout, view, drawable, menu and string id the code uses exists in
 * the resource table.
 */
package org.pelvato.digitres.elkfilemanager

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileListActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun browseShowsPathAndOneRowPerFile() {
        val folder = tmp.newFolder("photos")
        // One byte each; only the names matter to the list.
        listOf("b.png", "c.mp4", "d.pdf").forEach { folder.resolve(it).writeBytes(ByteArray(1)) }
        folder.resolve("a").mkdir()

        val activity = startList(folder)

        assertEquals(folder.absolutePath, activity.findViewById<TextView>(R.id.storage_path_id).text.toString())
        // The folder "a" comes first only because of its name, since files and folders are sorted
        // together.
        assertEquals(listOf("a", "b.png", "c.mp4", "d.pdf"), activity.rows().keys.toList())
    }

    @Test
    fun idsTheCodeUsesResolveInTheResourceTable() {
        val resources = RuntimeEnvironment.getApplication().resources
        listOf(
            R.layout.recycler_item, R.layout.activity_file_list, R.layout.activity_image_view,
            R.layout.activity_video_view, R.id.checkbox_id, R.id.icon_view, R.id.file_name_text_view,
            R.id.recycler_view, R.id.videoView, R.id.image_view_id, R.id.update_app_menu_item_id,
            R.drawable.pdf_icon, R.drawable.ic_baseline_folder_24, R.drawable.ic_baseline_play_circle_128,
            R.menu.top_bar_menu, R.string.move_here, R.string.new_folder
        ).forEach { assertNotNull(resources.getResourceName(it)) }
        // The PDF icon must also load as a drawable, not only exist as an id.
        assertNotNull(resources.getDrawable(R.drawable.pdf_icon, null))
    }
}
