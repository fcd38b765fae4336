/*
 * The app's start, not a test: FileListActivity under Robolectric, the Android host here, on the
 * folder in -Dfolder (default: the current folder), printing what its screen shows. README.md has
 * the command. -Dsteps takes the user's steps, separated by ";", and each screen is printed after
 * each step:
 *   tap NAME, long NAME, double NAME   a tap, long press or double tap on the row NAME
 *   item TITLE                          an item of the action mode, the popup or the top bar
 *   type TEXT                           types into the open dialog's field, else the search field
 *   button TEXT                         a button of the open dialog, else of the screen
 *   back                                closes the screen on top (not the first)
 */
package org.pelvato.digitres.elkfilemanager

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.VideoView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class Start {
    private val screens = ArrayDeque<ActivityController<out Activity>>()

    @Test
    fun start() {
        val folder = File(System.getProperty("folder")?.takeIf { it.isNotBlank() } ?: ".").absoluteFile
        screens.add(start(listIntent(folder)))
        show()
        System.getProperty("steps").orEmpty().split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach {
            println("> $it")
            step(it.substringBefore(" "), it.substringAfter(" ", ""))
            show()
        }
    }

    private fun step(verb: String, arg: String) {
        val screen = screens.last().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
        when (verb) {
            "tap" -> tap((screen as FileListActivity).rows().getValue(arg))
            "long" -> longPress((screen as FileListActivity).rows().getValue(arg))
            "double" -> doubleTap((screen as FileListActivity).rows().getValue(arg))
            "item" -> screen.clickItem(arg)
            "type" -> (dialog?.let { shadowOf(it).view as EditText } ?: screen.findViewById(R.id.edit_text_search_id)).setText(arg)
            "button" -> if (dialog != null) clickDialogButton(arg) else screen.findViewById<Button>(R.id.new_folder).performClick()
            "back" -> if (screens.size > 1) screens.removeLast().pause().stop().destroy().also { screens.last().restart().resume() }
            else -> error("unknown step: $verb")
        }
        // Background work (delete, move) ends on the main looper; a new screen is started.
        waitForLoading()
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.packageName == screen.packageName }
            ?.let { screens.last().pause().stop(); screens.add(start(it)) }
    }

    private fun show() {
        val screen = screens.last().get()
        println("[${screen.javaClass.simpleName}]")
        when (screen) {
            is FileListActivity -> {
                println(screen.findViewById<android.widget.TextView>(R.id.storage_path_id).text)
                val rows = screen.rows()
                // Rows show checkboxes while the action mode is on.
                if (rows.values.any { it.findViewById<android.view.View>(R.id.checkbox_id).isShown }) {
                    println("action mode: ${(screen.findViewById<RecyclerView>(R.id.recycler_view).adapter as ElkAdapter).actionMode?.title ?: ""}")
                }
                rows.forEach { (name, row) ->
                    val box = row.findViewById<android.widget.CheckBox>(R.id.checkbox_id)
                    println((if (box.isShown) if (box.isChecked) "[x] " else "[ ] " else "") + name)
                }
                println("button: ${screen.findViewById<Button>(R.id.new_folder).text}")
            }
            is ImageView -> screen.findViewById<android.widget.ImageView>(R.id.image_view_id).drawable
                .let { println("${screen.intent.getStringExtra("elkImage")} ${it.intrinsicWidth}x${it.intrinsicHeight}") }
            is MyVideoView -> screen.findViewById<VideoView>(R.id.videoView)
                .let { println("${shadowOf(it).videoPath} ${if (it.isPlaying) "playing" else "stopped"}") }
            else -> screen.composeNodes(2000).mapNotNull { it.config.getOrNull(SemanticsProperties.ContentDescription) }
                .forEach { println(it.joinToString()) }
        }
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { println("dialog: ${shadowOf(it).title} ${shadowOf(it).message ?: ""}") }
    }
}
