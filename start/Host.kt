/*
 * The host's part, for the start and the tests: Robolectric, the Android host here, starts the
 * app's screens, and a user's gestures reach them as touch events on the main looper.
 */
package org.pelvato.digitres.elkfilemanager

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.recyclerview.widget.RecyclerView
import com.android.internal.view.menu.MenuBuilder
import java.io.File
import java.time.Duration
import org.pelvato.digitres.elkfilemanager.ui.PdfViewer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowPopupMenu

/** Starts FileListActivity on [folder], as the adapter does for a tapped folder. */
fun startList(folder: File, color: String? = null): FileListActivity = start(listIntent(folder, color)).get() as FileListActivity

fun listIntent(folder: File, color: String? = null): Intent =
    Intent(RuntimeEnvironment.getApplication(), FileListActivity::class.java)
        .putExtra("path", folder.absolutePath)
        .putExtra("PRIMARY_COLOR", color)

/** Starts the screen an intent names, with the storage access the user grants. */
fun start(intent: Intent): ActivityController<out Activity> {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    // The PDF viewer's Loading spinner would keep the looper busy for ever: its frames are run
    // by composeNodes alone.
    ShadowChoreographer.setPaused(activityClass == PdfViewer::class.java)
    return Robolectric.buildActivity(activityClass, intent).setup().also { idle() }
}

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).run {
    idleFor(Duration.ofMillis(millis))
    idle()
}

/** Idles the main looper until [done], while the background dispatcher works. */
fun waitFor(done: () -> Boolean) {
    repeat(1000) {
        idle(10)
        if (done()) return
        Thread.sleep(10)
    }
    error("timed out")
}

/** Waits while the loading dialog shows, behind which deletes and moves run. */
fun waitForLoading() =
    waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == "Please wait" } != true }

/** Clicks the item [title] of the open popup, else of the action mode, else the update item. */
fun Activity.clickItem(title: String) {
    val popup = ShadowPopupMenu.getLatestPopupMenu()?.takeIf { shadowOf(it).isShowing }
    val adapter = findViewById<RecyclerView>(R.id.recycler_view)?.adapter as? ElkAdapter
    val actionMenu = adapter?.actionMode?.menu as? MenuBuilder
    when {
        popup != null -> (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
            .let { popup.dismiss(); shadowOf(popup).onMenuItemClickListener.onMenuItemClick(it) }
        actionMenu != null -> actionMenu.performItemAction(actionMenu.visibleItems.first { it.title == title }, 0)
        else -> shadowOf(this).clickMenuItem(R.id.update_app_menu_item_id)
    }
    idle()
}

/** Types into the open dialog's field and clicks its button [button]. */
fun clickDialogButton(button: String, text: String? = null) {
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    text?.let { (shadowOf(dialog).view as EditText).setText(it) }
    listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).map { dialog.getButton(it) }
        .first { it.text == button }.performClick()
    idle(100)
}

/** The rows on screen, by the name they show. */
fun FileListActivity.rows(): Map<String, View> {
    val list = findViewById<RecyclerView>(R.id.recycler_view)
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 8000)
    return (0 until list.childCount).map { list.getChildAt(it) }
        .associateBy { it.findViewById<TextView>(R.id.file_name_text_view).text.toString() }
}

/** The semantics nodes of a Compose screen, once frames have run for [millis]. */
fun Activity.composeNodes(millis: Long = 500): List<SemanticsNode> {
    repeat((millis / 16).toInt()) {
        ShadowChoreographer.setPaused(false)
        idle(16)
        ShadowChoreographer.setPaused(true)
        Thread.sleep(2)
    }
    fun find(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    return find(window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
}

private fun touch(view: View, action: Int, downTime: Long, x: Float, y: Float) =
    view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))

private fun press(view: View, holdMillis: Long, x: Float, y: Float) {
    val downTime = SystemClock.uptimeMillis()
    touch(view, MotionEvent.ACTION_DOWN, downTime, x, y)
    idle(holdMillis)
    touch(view, MotionEvent.ACTION_UP, downTime, x, y)
}

/** A single tap, confirmed once the double-tap time has passed. */
fun tap(view: View) {
    press(view, 50, 5f, 5f)
    idle(400)
}

fun longPress(view: View) {
    press(view, 700, 5f, 5f)
    idle(400)
}

fun doubleTap(view: View, x: Float = 5f, y: Float = 5f) {
    press(view, 50, x, y)
    idle(60)
    press(view, 50, x, y)
    idle(400)
}
