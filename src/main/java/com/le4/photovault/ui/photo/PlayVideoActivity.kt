/*
 * Plays one video whose location comes in the play_path extra, using a VideoView with a
 * MediaController attached. Storage permissions are requested when writing is not yet granted, and
 * the activity closes if the first requested permission is refused.
 */
package com.le4.photovault.ui.photo

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.le4.photovault.R
import com.le4.photovault.util.CustomVideoView

class PlayVideoActivity : AppCompatActivity() {
    private lateinit var playPath: String
    private lateinit var playName: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        // getStringExtra returns null for a missing extra, and assigning that to these non-null
        // properties throws.
        playPath = intent.getStringExtra("play_path")
        playName = intent.getStringExtra("play_name")

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Playback below starts right away; it does not wait for the answer to this request.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                1
            )
        }
        val videoView = findViewById<CustomVideoView>(R.id.videoView)
        val controller = MediaController(this)
        // 使用MediaController方法
        controller.setAnchorView(videoView)
        val uri = Uri.parse(playPath)
        videoView.setMediaController(controller)
        videoView.setVideoURI(uri)
        videoView.requestFocus()
        videoView.start()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Index 0 is READ_EXTERNAL_STORAGE, matching the order in the request array; an empty
            // result means the request was cancelled.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish()
            }
        }
    }
}
