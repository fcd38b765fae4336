/*
 * Decodes the file named by the "elkImage" extra into a bitmap and shows it full screen, under the
 * same action bar colour as the file list.
 */
package org.pelvato.digitres.elkfilemanager

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle

/**
 * Shows the picture whose path is in the "elkImage" extra.
 */
class ImageView : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)
        paintActionBar()
        // Spelled out in full because this activity's own name hides the widget class.
        findViewById<android.widget.ImageView>(R.id.image_view_id)
            .setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("elkImage")))
    }
}
