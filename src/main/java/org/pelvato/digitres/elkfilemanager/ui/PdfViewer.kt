package org.pelvato.digitres.elkfilemanager.ui

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import org.pelvato.digitres.elkfilemanager.ui.components.Viewer
import org.pelvato.digitres.elkfilemanager.ui.theme.ELKGalleryAppTheme

/**
 * Shows the PDF whose file URI is in the "URI" extra, one image per page.
 */
class PdfViewer : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = Uri.parse(intent.getStringExtra("URI"))
        setContent {
            ELKGalleryAppTheme {
                Viewer(uri = uri)
            }
        }
    }
}
