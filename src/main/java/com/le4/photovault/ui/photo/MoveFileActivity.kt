/*
 * Lets the user pick a destination folder from a list passed in by the caller. The folder list
 * arrives as a serializable "AllFolder" extra and is shown once write storage permission is held.
 * A tap posts a sticky ImageEvent carrying "moveFolder" and the chosen folder's path, then the
 * screen closes. Because the event is sticky, a subscriber that registers after this activity
 * finishes still receives it.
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
import com.le4.photovault.bean.Image
import com.le4.photovault.event.ImageEvent

import me.zhanghai.android.effortlesspermissions.EffortlessPermissions

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.AfterPermissionGranted

class MoveFileActivity : AppCompatActivity(), MoveFileAdapter.OnItemClickListener {
    lateinit var adapter: MoveFileAdapter
    private lateinit var toolBar: Toolbar
    private lateinit var folderList: ArrayList<Image>
    private lateinit var moveFileRecyclerView: RecyclerView

    companion object {
        const val REQUEST_CODE_FILE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_file)
        toolBar = findViewById(R.id.move_file_toolbar)
        moveFileRecyclerView = findViewById(R.id.move_file_recyclerview)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.move_file)

        // The extra must be present and hold an ArrayList of Image; otherwise this cast fails and
        // onCreate throws.
        folderList = intent.getSerializableExtra("AllFolder") as ArrayList<Image>
        openAlbum()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the permission library so it can act on grants for
        // REQUEST_CODE_FILE.
        EffortlessPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    @AfterPermissionGranted(REQUEST_CODE_FILE)
    fun openAlbum() {
        if (EffortlessPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            adapter = MoveFileAdapter(folderList)
            moveFileRecyclerView.adapter = adapter
            moveFileRecyclerView.layoutManager = LinearLayoutManager(this)
            moveFileRecyclerView.setHasFixedSize(true)
            adapter.setOnItemClickListener(this)
        } else {
            EffortlessPermissions.requestPermissions(this, "没有权限", REQUEST_CODE_FILE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // position indexes folderList directly, since the adapter was built from this same list.
        EventBus.getDefault().postSticky(ImageEvent("moveFolder", folderList[position].path))
        finish()
    }

    private inline fun <reified T> startActivityIntent(context: Context?, clazz: Class<T>, noinline action: Intent.() -> Unit) {
        if (context == null) return
        val intent = Intent(context, clazz)
        action(intent)
        context.startActivity(intent)
    }
}
