/*
 * Plays the video file named by the "elkVideo" extra in a VideoView as soon as the screen opens.
 */
package org.pelvato.digitres.elkfilemanager

import android.app.Activity
import android.os.Bundle
import android.widget.VideoView

/**
 * Plays the video whose path is in the "elkVideo" extra.
 */
class MyVideoView : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)
        paintActionBar()
        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.setVideoPath(intent.getStringExtra("elkVideo"))
        // start may come before the video is prepared; VideoView keeps the request and begins
        // playing once it is ready.
        videoView.start()
    }
}
