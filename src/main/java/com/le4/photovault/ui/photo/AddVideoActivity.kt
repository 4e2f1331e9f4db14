/*
 * Lets the user pick videos from device storage in a three-column grid and copy them into the
 * folder named by the intent's "folder" extra. onCreate wires the views and calls openVideoList,
 * which either fills the adapter from FileManager's videos or asks for storage permission. Item
 * taps and the "add all" menu item keep selectPath, the index counter, isSelectAll and the toolbar
 * title and icon in step with each other. Either bottom button runs finishThis, which copies the
 * selection, records each copy in VideoDB, posts a sticky AddVideoFileEvent and closes the screen.
 */
package com.le4.photovault.ui.photo

import android.Manifest
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FileUtils
import com.le4.photovault.R
import com.le4.photovault.bean.Video
import com.le4.photovault.db.VideoDB
import com.le4.photovault.event.AddVideoFileEvent
import com.le4.photovault.util.FileManager
import me.zhanghai.android.effortlesspermissions.EffortlessPermissions
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal
import pub.devrel.easypermissions.AfterPermissionGranted

class AddVideoActivity : AppCompatActivity(), AddVideoAdapter.OnItemClickListener,
    View.OnClickListener {
    private lateinit var addVideoToolBar: Toolbar
    private lateinit var addVideoButtonBg: View
    private lateinit var addVideoButton: ImageView
    private lateinit var addVideoRecyclerView: RecyclerView
    lateinit var adapter: AddVideoAdapter
    /**
     * Videos chosen so far, in the order they were chosen; finishThis copies them in this order.
     */
    private var selectPath = ArrayList<Video>()
    private var isSelectAll = false
    private lateinit var selectAll: MenuItem
    /**
     * Number of selected videos, shown in the title as "(n)" and compared with the list size to
     * decide when everything is selected.
     */
    private var index = 0
    private lateinit var folderPath: String
    /**
     * Answers true to every replace prompt, so a file of the same name already in the target
     * folder is overwritten.
     */
    private val mListener = FileUtils.OnReplaceListener { _, _ -> true }

    companion object {
        const val REQUEST_CODE_FILE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_video)
        LitePal.getDatabase()
        addVideoToolBar = findViewById(R.id.add_video_toolbar)
        addVideoRecyclerView = findViewById(R.id.add_video_recyclerview)
        addVideoButtonBg = findViewById(R.id.add_video_button_background)
        addVideoButton = findViewById(R.id.add_video_button)
        addVideoButtonBg.setOnClickListener(this)
        addVideoButton.setOnClickListener(this)
        setSupportActionBar(addVideoToolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.selected)
        // A missing "folder" extra makes this cast fail, so onCreate throws instead of running
        // with no target folder.
        folderPath = intent.getStringExtra("folder") as String
        openVideoList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_video_toolbar_item, menu)
        // Must be set before any tap or "add all" press, since onItemClick and selectAllMain call
        // setIcon on it without a check.
        selectAll = menu?.findItem(R.id.add_all) ?: throw NullPointerException()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
            }
            R.id.add_all -> {
                selectAllMain()
            }
        }
        // Both handled items still fall through to the superclass, and any other item goes there
        // alone.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwarding lets EffortlessPermissions match REQUEST_CODE_FILE and call openVideoList
        // again once storage access is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EffortlessPermissions
        EffortlessPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    @AfterPermissionGranted(REQUEST_CODE_FILE)
    fun openVideoList() {
        // 检测存储权限
        if (EffortlessPermissions.hasPermissions(
                this@AddVideoActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            val fileManager: FileManager = FileManager.getInstance(this@AddVideoActivity)
            val videoParentList = fileManager.videos
            // 设置适配器
            adapter = AddVideoAdapter()
            addVideoRecyclerView.adapter = adapter
            addVideoRecyclerView.layoutManager = GridLayoutManager(this@AddVideoActivity, 3)
            addVideoRecyclerView.setHasFixedSize(true)
            adapter.setOnItemClickListener(this)
            adapter.setListData(videoParentList, false)
        } else {
            // Ask for the storage permission
            EffortlessPermissions.requestPermissions(
                this, "没有权限",
                REQUEST_CODE_FILE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Toggles one video and updates the count. Example: with 4 videos listed, tapping all 4 in
     * turn brings index to 4, which equals the list size, so the all-selected icon is shown.
     * Tapping any of them again drops index to 3 and clears isSelectAll.
     */
    override fun onItemClick(view: View, position: Int, videoList: List<Video>) {
        val video = videoList[position]
        if (!video.isSelect) {
            index += 1
            video.isSelect = true
            if (index == videoList.size) {
                isSelectAll = true
                selectAll.setIcon(R.mipmap.icon_add_all_w)
            }
            // The title shows the live count, such as the selected label followed by "(2)".
            supportActionBar?.setTitle("${getString(R.string.selected)}($index)")
            selectPath.add(video)

        } else {
            video.isSelect = false
            index -= 1
            isSelectAll = false
            // With nothing left selected, the plain label comes back without a "(0)".
            if (index == 0) {
                supportActionBar?.setTitle(getString(R.string.selected))
            } else {
                supportActionBar?.setTitle("${getString(R.string.selected)}($index)")
            }
            selectPath.remove(video)
        }
        // Runs after either branch, so any tap that does not complete the selection shows the
        // not-all icon.
        if (!isSelectAll) {
            selectAll.setIcon(R.mipmap.icon_no_add_all_w)
        }
        // Only the tapped cell is redrawn, to show its new state.
        adapter.notifyItemRangeChanged(position, 1)
    }

    /**
     * 全选/全不选
     * <p>
     * 1. 未全选时（isSelectAll 为 false）
     * 1. 标记所有视频为选中，并加入 selectPath
     * 2. 把全选图标替换成已全选图标
     * 3. 把isSelectAll改为true
     * 2. 已全选时（isSelectAll 为 true）
     * 1. 取消所有视频的选中，并从 selectPath 移除
     * 2. 把已全选图标替换成全选图标
     * 3. 把isSelectAll改为false
     */
    private fun selectAllMain() {
        if (!isSelectAll) {
            for (i in 0 until adapter.videoList.size) {
                // Videos already picked by single taps are not added to selectPath a second time.
                adapter.videoList[i].let { if (!selectPath.contains(it)) selectPath.add(it) }
                adapter.videoList[i].isSelect = true
            }
            if (adapter.videoList != null) {
                index = adapter.videoList.size
            } else {
                addVideoButton.isEnabled = true
            }
            selectAll.setIcon(R.mipmap.icon_add_all_w)
            isSelectAll = true
            supportActionBar?.setTitle("${getString(R.string.selected)}($index)")
        } else {
            // Removes only the listed videos from selectPath and clears their flags, then resets
            // the counter to zero.
            for (i in 0 until adapter.videoList.size) {
                selectPath.remove(adapter.videoList[i])
                adapter.videoList[i].isSelect = false
            }
            index = 0
            selectAll.setIcon(R.mipmap.icon_no_add_all_w)
            isSelectAll = false
            supportActionBar?.setTitle(getString(R.string.selected))
        }
        // Every cell may have changed, so the whole grid is redrawn.
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_video_button_background -> {
                finishThis()
            }
            R.id.add_video_button -> {
                finishThis()
            }
        }
    }

    private fun finishThis() {
        // Each selected video is copied into the chosen folder under its original name, and a
        // VideoDB row records the source path and the path under that folder. A failed copy is
        // left out.
        val copied = arrayListOf<Video>()
        for (i in 0 until selectPath.size) {
            val oldPath = selectPath[i].path
            //指定复制文件的路径
            if (!FileUtils.copy(
                oldPath,
                "$folderPath/${selectPath[i].name}",
                mListener
            )) continue
            // Only videos whose copy succeeded are collected, so the event's count and list match
            // the files actually written.
            copied.add(selectPath[i])
            val videoDB = VideoDB()
            videoDB.name = selectPath[i].name
            videoDB.oldPath = selectPath[i].path
            videoDB.newPath = "$folderPath/${selectPath[i].name}"
            // Each copy is saved as its own row as soon as it succeeds.
            videoDB.save()
        }
        // The event is posted as sticky, so a subscriber that registers after this screen closes
        // still receives the folder, the copy count as text and the copied videos.
        EventBus.getDefault().postSticky(
            AddVideoFileEvent(
                "addVideo",
                folderPath,
                copied.size.toString(),
                copied
            )
        )
        // Closes the screen even when nothing was selected or every copy failed; in that case the
        // event carries a count of "0".
        finish()
    }
}
