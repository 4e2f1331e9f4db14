/*
 * Shows the device's image folders in a list once storage write permission is held. A tap opens
 * AddPhotoActivity with the target folder from the launching intent and the tapped album's
 * directory. Between onCreate and onDestroy it listens on the default EventBus and closes itself
 * when an AddFileEvent carries the message addPhoto.
 */
package com.le4.photovault.ui.photo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.le4.photovault.R
import com.le4.photovault.event.AddFileEvent
import com.le4.photovault.util.FileManager

import me.zhanghai.android.effortlesspermissions.EffortlessPermissions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pub.devrel.easypermissions.AfterPermissionGranted

/**
 * Acts as its own adapter click listener; openAlbum registers it.
 */
class SelectAlbumListActivity : AppCompatActivity(), SelectAlbumAdapter.OnItemClickListener {
    private lateinit var toolBar: Toolbar
    lateinit var adapter: SelectAlbumAdapter
    private lateinit var albumRecyclerView: RecyclerView
    private lateinit var folderPath : String
    companion object {
        const val REQUEST_CODE_FILE = 1
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_select_album)
        toolBar = findViewById(R.id.select_album_toolbar)
        albumRecyclerView = findViewById(R.id.select_album_recyclerview)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.select_photo_album)

        // The launching intent must carry a "folder" string extra, or the !! throws and the
        // activity fails to start. The value is passed on unchanged to AddPhotoActivity as
        // "folderPath".
        folderPath = intent.getStringExtra("folder")!!
        openAlbum()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The toolbar up arrow just closes this screen.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets the library call the method annotated with the same request
        // code, here openAlbum, once the user grants.
        EffortlessPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
    /**
     * Runs from onCreate and again after a grant for REQUEST_CODE_FILE. With permission it builds
     * the adapter from the FileManager folder list; otherwise it requests the permission with a
     * rationale text and leaves the list empty for now.
     */
    @AfterPermissionGranted(REQUEST_CODE_FILE)
    fun openAlbum(){
        if (EffortlessPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val fileManager = FileManager.getInstance(this)
            val imageFolders = fileManager.imageFolders
            adapter = SelectAlbumAdapter(imageFolders)
            albumRecyclerView.adapter = adapter
            albumRecyclerView.layoutManager = LinearLayoutManager(this)
            albumRecyclerView.setHasFixedSize(true)
            adapter.setOnItemClickListener(this)
        } else {
            EffortlessPermissions.requestPermissions(this, "没有权限", REQUEST_CODE_FILE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Reads the folder again from FileManager by position, so that list must have the same order
     * as the adapter's. For example, tapping row 2 sends imageFolders[2].dir as "AlbumFolderPath".
     */
    override fun onItemClick(view: View?, position: Int) {
        startActivityIntent(this, AddPhotoActivity::class.java) {
            it.putExtra("folderPath", folderPath)
            val fileManager = FileManager.getInstance(this)
            val folder = fileManager.imageFolders[position]
            it.putExtra("AlbumFolderPath", folder.dir)
        }
    }

    /**
     * Builds an explicit intent for cls and lets action add extras before the start. A null
     * context starts nothing.
     */
    private fun <T> startActivityIntent(context: Context?, cls: Class<T>, action: (Intent) -> Unit) {
        if (context == null) return

        val intent = Intent(context, cls)
        action.invoke(intent)
        context.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }
    /**
     * EventBus calls this for each posted AddFileEvent. Only the message addPhoto closes this
     * screen, other messages are ignored, and a null event throws.
     */
    @Subscribe
    fun onReceiveMsg(receiverMessage: AddFileEvent?) {
        when (receiverMessage!!.message) {
            "addPhoto" -> finish()
        }
    }
}
