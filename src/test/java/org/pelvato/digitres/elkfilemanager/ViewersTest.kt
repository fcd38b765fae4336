/*
 * Opens each viewer screen on a real file: a small PNG, an empty MP4 and a two-page PDF made with
 * PDFBox. The PDF test measures each page's drawn bounds through Compose semantics, zooms with a
 * double tap, scrolls to the second page, checks that leaving the screen closes the file, and
 * checks that a file that is no PDF shows no pages and throws nothing that no code catches.
 */
package org.pelvato.digitres.elkfilemanager

import android.content.Intent
import android.net.Uri
import android.widget.VideoView
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.pelvato.digitres.elkfilemanager.ui.PdfViewer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewersTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Builds the intent each viewer reads, with its one extra.
     */
    private fun intent(activity: Class<*>, key: String, value: String) =
        Intent(RuntimeEnvironment.getApplication(), activity).putExtra(key, value)

    @Test
    fun pictureIsShown() {
        val png = tmp.newFile("small.png")
        // A 4 x 3 PNG, so the size of the shown image can be checked exactly.
        ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png)

        val activity = start(intent(ImageView::class.java, "elkImage", png.absolutePath)).get()

        val drawable = activity.findViewById<android.widget.ImageView>(R.id.image_view_id).drawable
        // The drawable's size must be the bitmap's pixel size.
        assertEquals(4 to 3, drawable.intrinsicWidth to drawable.intrinsicHeight)
    }

    @Test
    fun videoIsPlayed() {
        val video = tmp.newFile("clip.mp4")

        val activity = start(intent(MyVideoView::class.java, "elkVideo", video.absolutePath)).get()

        val videoView = activity.findViewById<VideoView>(R.id.videoView)
        assertEquals(video.absolutePath, shadowOf(videoView).videoPath)
        // The video counts as playing right after the screen opens, since onCreate starts it.
        assertTrue(videoView.isPlaying)
    }

    @Test
    fun pdfShowsEachPageAndADoubleTapZooms() {
        val pdf = File(tmp.root, "two.pdf")
        // Two blank pages, enough to check the page count in each description and scrolling to the
        // second page.
        PDDocument().use { it.addPage(PDPage()); it.addPage(PDPage()); it.save(pdf) }

        // Uri.fromFile gives the file URI string that the viewer parses back.
        val viewer = start(intent(PdfViewer::class.java, "URI", Uri.fromFile(pdf).toString()))
        val activity = viewer.get()
        // Each page's bounds as drawn, not clipped by the list.
        fun pages() = activity.composeNodes(100).filter { it.config.getOrNull(SemanticsProperties.ContentDescription) != null }
            .associate { node ->
                val coordinates = node.layoutInfo.coordinates
                node.config[SemanticsProperties.ContentDescription].single() to
                    coordinates.findRootCoordinates().localBoundingBoxOf(coordinates, clipBounds = false)
            }
        // The pages are drawn after the screen starts, so the test waits for the first one.
        waitFor { "Page 1 of 2" in pages() }
        val before = pages().getValue("Page 1 of 2").width

        val root = activity.window.decorView
        // A double tap in the middle of the window, over the first page.
        doubleTap(root, root.width / 2f, root.height / 2f)
        // Gives the zoom animation time to end before measuring.
        activity.composeNodes(1000)
        // The page is drawn twice as wide, within one pixel.
        assertEquals(2 * before, pages().getValue("Page 1 of 2").width, 1f)

        // Scrolls the page list through its semantics action to the second page.
        activity.composeNodes().first { SemanticsActions.ScrollToIndex in it.config }
            .config[SemanticsActions.ScrollToIndex].action!!.invoke(1)
        waitFor { "Page 2 of 2" in pages() }

        // Leaving the document closes its renderer and so its file.
        fun openFiles() = File("/proc/self/fd").listFiles()!!.count { runCatching { it.canonicalFile == pdf.canonicalFile }.getOrDefault(false) }
        // Counts the process's open descriptors that point at the PDF: one while the screen shows
        // it.
        assertEquals(1, openFiles())
        // Takes the screen through pause, stop and destroy, as leaving it would.
        viewer.pause().stop().destroy()
        waitFor { openFiles() == 0 }

        // A file that is no PDF shows no pages, and nothing throws where none catches it: on a
        // device that would end the app.
        val host = Thread.getDefaultUncaughtExceptionHandler()
        var uncaught: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught = e }
        // newFile makes an empty file, which cannot be read as a PDF.
        val broken = start(intent(PdfViewer::class.java, "URI", Uri.fromFile(tmp.newFile("broken.pdf")).toString())).get()
        assertTrue(broken.composeNodes().none { it.config.getOrNull(SemanticsProperties.ContentDescription) != null })
        // The handler is put back before the assertion, so it is restored even when the assertion
        // fails.
        Thread.setDefaultUncaughtExceptionHandler(host)
        assertEquals(null, uncaught)
    }
}
