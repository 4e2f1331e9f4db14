/*
 * Browses the videos and folders kept under the app's external "WifiVideo" directory in a
 * three-column grid. The user can open folders and play files, and in an edit mode can select,
 * delete and move items or create folders. getAllFile, refreshData and getFolderFile turn
 * directory entries into Image objects and hand them to VideoAdapter, and taps come back through
 * onItemClick. backFolderPath is a stack of opened paths whose first entry is the root, so a size
 * of 1 means the root is on screen. Selection state in selectPath, index, fileSize and isSelectAll
 * is shared by the item, select-all, move and delete handlers. Moves finish when an ImageEvent
 * with message "moveFolder" arrives over EventBus, after MoveFileActivity has been started with
 * the candidate folders.
 */
package com.le4.photovault.ui.wifi

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.FileUtils
import com.le4.photovault.R
import com.le4.photovault.bean.Image
import com.le4.photovault.event.ImageEvent
import com.le4.photovault.ui.photo.AddFolderDialogCallBack
import com.le4.photovault.ui.photo.AddFolderFragment
import com.le4.photovault.ui.photo.CancelHintDialogFragment
import com.le4.photovault.ui.photo.DeleteFileDialogCallBack
import com.le4.photovault.ui.photo.DeleteFileDialogFragment
import com.le4.photovault.ui.photo.ImageViewInfo
import com.le4.photovault.ui.photo.MoveFileActivity
import com.le4.photovault.ui.photo.PlayVideoActivity
import com.le4.photovault.ui.photo.VideoAdapter
import com.le4.photovault.util.BannerAdUtils

import java.io.File
import java.io.FileFilter
import java.util.ArrayList
import java.util.Arrays

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WifiVideoActivity : AppCompatActivity(), View.OnClickListener,
    AddFolderDialogCallBack,
    DeleteFileDialogCallBack,
    VideoAdapter.OnItemClickListener {
    /**
     * Root directory, assigned in getAllFile and again in refreshData; new folders are created
     * directly inside it.
     */
    private lateinit var localVideoFolder: File
    /**
     * Path of the folder being shown; refreshData resets it to the root and onItemClick sets it
     * when a folder is opened.
     */
    private lateinit var currentFolder: String
    /**
     * Entries of the root, sorted in place by sortFiles before they are turned into Image objects.
     */
    private lateinit var localFileList: Array<File>
    lateinit var adapter: VideoAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Incremented for each entry that takes the folder branch of getAllFile or refreshData, and
     * zeroed by getFolderFile, deleteFile and onBackPressed.
     */
    private var folderNumber = 0
    /**
     * While true, onItemClick toggles selection instead of opening items.
     */
    private var isEdit = false
    /**
     * Decides which way selectAllMain goes: false selects every adapter item, true clears them
     * all.
     */
    private var isSelectAll = false
    private var index = 0 //选中文件个数
    private var mExpressContainer: FrameLayout? = null
    private var webViewAd: WebView? = null
    /**
     * Running sum of the sizes of the selected items; at the root, moveFile refuses to move unless
     * it is above zero.
     */
    private var fileSize = 0f
    private lateinit var cancelHintDialogFragment: CancelHintDialogFragment
    private lateinit var addFolderFragment: AddFolderFragment
    private lateinit var deleteFileDialogFragment: DeleteFileDialogFragment
    /**
     * Items currently selected; delete and move act on exactly this list.
     */
    private val selectPath = ArrayList<Image>()
    /**
     * Absolute paths of listed entries wrapped as ImageViewInfo; getFolderFile rebuilds it, while
     * refreshData only appends to it.
     */
    private val openVideoList = ArrayList<ImageViewInfo>()
    /**
     * Folders of the root listing, filled by getAllFile and refreshData. getFolderFile leaves it
     * alone, so inside a subfolder it still holds the root folders that moveFile offers as
     * targets. Callers clear it before refreshData because refreshData appends.
     */
    private val folderList = ArrayList<Image>()
    /**
     * onCreate pushes the root and onItemClick pushes each opened folder; back, delete and move
     * pop one entry only when the size is above 1.
     */
    private val backFolderPath = ArrayList<String>()
    private lateinit var videoRecyclerView: RecyclerView
    private lateinit var toolbarGroup: LinearLayout
    private lateinit var toolBar: Toolbar
    private lateinit var noVideoHint: ImageView
    private lateinit var noVideoText: TextView
    private lateinit var editGroup: LinearLayout
    private lateinit var editCancel: ImageView
    private lateinit var addFolder: LinearLayout
    private lateinit var delete: LinearLayout
    private lateinit var videoSelectNumber: TextView
    private lateinit var moveVideo: LinearLayout
    private lateinit var videoSelectAll: ImageView
    /**
     * Inflates the menu whose action_edit item enters edit mode in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_item, menu)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_video)
        // Paired with the unregister in onDestroy, so onReceiveMsg gets "moveFolder" events only
        // while the activity exists.
        EventBus.getDefault().register(this)
        // Views must be bound before getAllFile, which sets the empty-state visibility and the
        // adapter on them.
        findById()
        setClickListener()
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.video)
        // getAllFile assigns localVideoFolder, so the root can only be pushed onto backFolderPath
        // after this call.
        getAllFile()
        backFolderPath.add(localVideoFolder.absolutePath)
        // The banner is set up only if the layout contains the container view.
        mExpressContainer?.let {
            BannerAdUtils.initTTSDKConfig(
                this, it,
                "YOUR_AD_SLOT_ID",
                600,150
            )
        }
    }

    private fun findById() {
        videoRecyclerView = findViewById(R.id.video_recyclerview)
        toolbarGroup = findViewById(R.id.video_toolbar_group)
        editGroup = findViewById(R.id.video_edit_group)
        toolBar = findViewById(R.id.video_toolbar)
        mExpressContainer = findViewById(R.id.banner_container)
        noVideoHint = findViewById(R.id.no_video_hint)
        noVideoText = findViewById(R.id.no_video_text)
        editCancel = findViewById(R.id.video_edit_cancel)
        moveVideo = findViewById(R.id.video_move_image)
        addFolder = findViewById(R.id.video_add_folder)
        delete = findViewById(R.id.video_delete)
        videoSelectAll = findViewById(R.id.video_select_all)
        videoSelectNumber = findViewById(R.id.video_select_num)
    }

    private fun setClickListener() {
        editCancel.setOnClickListener(this)
        moveVideo.setOnClickListener(this)
        addFolder.setOnClickListener(this)
        delete.setOnClickListener(this)
        videoSelectAll.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v?.apply {
            when (id) {
                R.id.video_add_folder -> showAddFolderDialog()
                R.id.video_delete -> showDeleteFileDialog()
                R.id.video_edit_cancel -> setToolBarEdit(false)
                R.id.video_move_image -> moveFile()
                R.id.video_select_all -> selectAllMain()
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Enters edit mode; the home button finishes the activity instead.
            R.id.action_edit -> setToolBarEdit(true)
        }
        return super.onOptionsItemSelected(item)
    }

    private fun <T> Context?.startActivityIntent(clazz: Class<T>, action: Intent.() -> Unit) {
        if (this == null) return
        val intent = Intent(this, clazz)
        intent.action()
        startActivity(intent)
    }

    /**
     * 设置toolBar状态
     */
    private fun setToolBarEdit(editMode: Boolean) {
        // Entering edit mode shows the edit bar and hides and disables the toolbar.
        if (editMode) {
            isEdit = true  //处于编辑中
            editGroup.visibility = View.VISIBLE
            toolbarGroup.visibility = View.VISIBLE
            toolBar.visibility = View.INVISIBLE
            toolBar.isEnabled = false
            toolBar.isClickable = false
            //判断是否最顶层目录
            if (backFolderPath.size != 1) {
                addFolder.visibility = View.GONE
            } else {
                addFolder.visibility = View.VISIBLE
            }
        } else {
            isEdit = false  //隐藏编辑栏
            editGroup.visibility = View.GONE
            toolbarGroup.visibility = View.GONE
            toolBar.visibility = View.VISIBLE
            toolBar.isEnabled = true
            toolBar.isClickable = true
            // Forcing isSelectAll to true makes selectAllMain take its clearing branch. Leaving
            // edit mode therefore deselects every item, zeroes index and fileSize, and removes the
            // adapter's items from selectPath.
            isSelectAll = true
            selectAllMain()
        }
    }

    /**
     * 获取应用安装目录下所有文件
     */
    private fun getAllFile() {
        // The !! throws if the external files directory is unavailable.
        localVideoFolder = getExternalFilesDir("WifiVideo")!!
        currentFolder = localVideoFolder.absolutePath
        // The listing is assumed non-null; it is sorted in place, so the grid follows the
        // comparator's order.
        localFileList = localVideoFolder.listFiles()
        val list = ArrayList<Image>()
        sortFiles(localFileList)
        setNoVideoState(localFileList.isEmpty())
        localFileList.forEach {
            val preImgUrl = it.absolutePath
            val image = Image().apply {
                path = it.path
                name = it.name
                // getSize recurses, so a folder's size is the total of all files beneath it.
                size = getSize(it)
            }
            // This branch is taken when the new Image's isFolder already matches what
            // FileUtils.isDir reports, and it records the path for openVideoList with count 0. The
            // other branch handles the entry as a folder: it uses the first child as the cover
            // path, stores the child count and adds the entry to folderList.
            if (image.isFolder == FileUtils.isDir(it)) {
                openVideoList.add(ImageViewInfo(preImgUrl))
                image.isFolder = FileUtils.isDir(it)
                image.count = 0
            } else {
                val files = it.listFiles()
                if (files.isNotEmpty()) {
                    image.firstImgPath = files[0].toString()
                }
                folderNumber += 1
                image.count = files.size
                image.isFolder = FileUtils.isDir(it)
                folderList.add(image)
            }
            list.add(image)
        }
        // The adapter, its 3-column grid and the click listener are created only here; refreshData
        // and getFolderFile just replace the adapter's data.
        adapter = VideoAdapter()
        videoRecyclerView.adapter = adapter
        gridLayoutManager = GridLayoutManager(this, 3)
        videoRecyclerView.layoutManager = gridLayoutManager
        videoRecyclerView.setHasFixedSize(true)
        adapter.setListData(list, false)
        adapter.setOnItemClickListener(this)


    }

    /**
     * Same listing as getAllFile but reuses the existing adapter. It always shows the root,
     * whatever folder was open, and appends to folderList, folderNumber and openVideoList without
     * clearing them.
     */
    private fun refreshData() {
        localVideoFolder = getExternalFilesDir("WifiVideo")!!
        currentFolder = localVideoFolder.absolutePath
        localFileList = localVideoFolder.listFiles()
        val list = ArrayList<Image>()
        sortFiles(localFileList)
        setNoVideoState(localFileList.isEmpty())
        localFileList.forEach {
            val preImgUrl = it.absolutePath
            val image = Image().apply {
                path = it.path
                name = it.name
                size = getSize(it)
            }
            if (image.isFolder == FileUtils.isDir(it)) {
                openVideoList.add(ImageViewInfo(preImgUrl))
                image.isFolder = FileUtils.isDir(it)
                image.count = 0
            } else {
                val files = it.listFiles()
                if (files.isNotEmpty()) {
                    image.firstImgPath = files[0].toString()
                }
                folderNumber += 1
                image.count = files.size
                image.isFolder = FileUtils.isDir(it)
                folderList.add(image)
            }
            list.add(image)
        }
        adapter.setListData(list, false)
        adapter.notifyDataSetChanged()


    }

    /**
     * 获取所点击文件夹里的文件
     */
    private fun getFolderFile(dirPath: String) {
        openVideoList.clear()
        folderNumber = 0
        // Only the direct children are listed, unsorted. Size and count are not set here, unlike
        // in the root listing.
        val files = File(dirPath).listFiles()
        val list = ArrayList<Image>()
        setNoVideoState(files.isEmpty())
        files.forEach {
            val preImgUrl = it.absolutePath
            val image = Image().apply {
                isFolder = FileUtils.isDir(it)
                path = preImgUrl
                name = it.name
            }
            list.add(image)
            openVideoList.add(ImageViewInfo(preImgUrl))

        }
        adapter.setListData(list, false)
        adapter.notifyDataSetChanged()

    }


    private fun setNoVideoState(noImage: Boolean) {
        if (noImage) {
            noVideoHint.visibility = View.VISIBLE
            noVideoText.visibility = View.VISIBLE
        } else {
            noVideoHint.visibility = View.GONE
            noVideoText.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only the "moveFolder" message is handled; the event is dereferenced with !!, so a null event
     * throws.
     */
    @Subscribe
    fun onReceiveMsg(event: ImageEvent?) {
        //获取选择的路径
        when (event!!.message) {
            "moveFolder" -> {
                // location is the destination folder path, and each moved entry keeps its name
                // under it.
                val location = event.location
                selectPath.forEach { allImage ->
                    when {
                        (allImage.isFolder) and (allImage.size > 0) -> {
                            val files =
                                File(allImage.path).listFiles()
                            files.forEach {
                                FileUtils.move(it.path, location + "/" + it.name)
                            }
                            FileUtils.delete(allImage.path)
                        }
                        else -> {
                            // Files, and folders whose total size is 0, are moved whole under
                            // their own name.
                            FileUtils.move(allImage.path, location + "/" + allImage.name)
                        }
                    }

                }

                // Both lists are cleared first because refreshData appends folders again and the
                // old selection no longer applies.
                folderList.clear()
                selectPath.clear()
                refreshData()
                supportActionBar?.setTitle(R.string.video)
                // Only one level is popped, while the grid now shows the root.
                if (backFolderPath.size != 1) {
                    backFolderPath.removeAt(backFolderPath.size - 1)
                }
            }
        }
    }

    override fun onItemClick(view: View?, position: Int, list: List<Image>) {
        val image = list[position]
        if (isEdit) {
            if (!image.isSelect) {
                // Example: with three items, selecting the third raises index to 3, equal to
                // list.size, so the select-all icon turns on.
                index += 1
                image.isSelect = true
                if (index == list.size) {
                    isSelectAll = true
                    videoSelectAll.setImageResource(R.mipmap.icon_add_all)
                } else {
                    videoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
                }
                fileSize += image.size
                videoSelectNumber.text = getString(R.string.selected) + "(" + index + ")"
                selectPath.add(image)
            } else {
                image.isSelect = false
                index -= 1
                // Any deselection means not everything is selected any more.
                isSelectAll = false
                when (index) {
                    0 -> videoSelectNumber.text = getString(R.string.selected)
                    else -> videoSelectNumber.text = getString(R.string.selected) + "(" + index + ")"
                }
                fileSize -= image.size
                selectPath.remove(image)
                videoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
            }
            //重新绘制item
            adapter.notifyItemRangeChanged(position, 1)

        } else {
            val length = FileUtils.getLength(image.path)
            when (FileUtils.isDir(image.path)) {
                true -> {
                    // Folders whose length FileUtils reports as 0 or less are not opened.
                    if (length <= 0) return
                    currentFolder = image.path
                    getFolderFile(image.path)
                    supportActionBar?.setTitle(image.name)
                    // Pushing the path lets back, delete and move know that a subfolder is open.
                    backFolderPath.add(image.path)
                }
                false -> {
                    openVideo(image.path, image.name)
                }
            }
        }
    }

    /**
     * Works on adapter.videoList, the items on screen, not on the whole folder tree.
     */
    private fun selectAllMain() {
        if (!isSelectAll) { //全选
            selectPath.clear()
            fileSize = 0f
            // Selecting all rebuilds selectPath and fileSize from scratch. Example: items of sizes
            // 10, 20 and 30 give fileSize 60 and index 3.
            for (i in 0 until adapter.videoList.size) {
                fileSize += adapter.videoList[i].size
                selectPath.add(adapter.videoList[i])
                adapter.videoList[i].isSelect = true
            }
            index = adapter.videoList.size
            videoSelectAll.setImageResource(R.mipmap.icon_add_all) //全选状态
            isSelectAll = true
            videoSelectNumber.text = getString(R.string.selected) + "(" + index + ")"

        } else {    //非全选
            // Only on-screen items are removed from selectPath; index and fileSize are reset to
            // zero regardless.
            for (i in 0 until adapter.videoList.size) {
                selectPath.remove(adapter.videoList[i])
                adapter.videoList[i].isSelect = false
            }
            index = 0
            fileSize = 0f
            videoSelectAll.setImageResource(R.mipmap.icon_no_add_all) //未全选
            isSelectAll = false
            videoSelectNumber.text = getString(R.string.selected)
        }
        //刷新
        adapter.notifyDataSetChanged()
    }

    /**
     * 移动文件到某一个文件下
     */
    private fun moveFile() {
        // Targets start as a copy of folderList, so the removals below leave the shared list
        // intact.
        val list = ArrayList(folderList)
        // Inside a subfolder, root folders that appear in backFolderPath are dropped, so the open
        // folder is not offered as its own destination.
        if (backFolderPath.size != 1) {
            if (selectPath.size > 0) {
                if (folderList.size > 0) {
                    val repetitionList = ArrayList<Image>()
                    for (folderImage in folderList) {
                        if (backFolderPath.contains(folderImage.path)) {
                            repetitionList.add(folderImage)

                        }
                    }
                    list.removeAll(repetitionList)
                    if (list.size > 0) {
                        val intent = Intent(this, MoveFileActivity::class.java)
                        // The remaining folders go to MoveFileActivity under the extra
                        // "AllFolder".
                        intent.putExtra("AllFolder", list)
                        startActivity(intent)
                    } else {
                        Toast.makeText(
                            this,
                            R.string.move_folder_null_hint,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this,
                        R.string.move_folder_null_hint,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this,
                    R.string.move_file_null_hint,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // At the root, a move needs a selection whose total size is above zero; `and`
            // evaluates both sides.
            if ((selectPath.size > 0) and (fileSize > 0)) {
                if (folderList.size > 0) {
                    val repetitionList = ArrayList<Image>()
                    for (folderImage in folderList) {
                        // Selected non-empty folders are removed from the targets. Example: with
                        // folder A (selected, non-empty) and folder B, only B is offered; with A
                        // alone, the empty-target hint is shown.
                        if (folderImage.isSelect) {
                            if (FileUtils.getLength(folderImage.path) > 0) {
                                repetitionList.add(folderImage)
                            }
                        }
                    }
                    list.removeAll(repetitionList)
                    if (list.size > 0) {
                        val intent = Intent(this, MoveFileActivity::class.java)
                        intent.putExtra("AllFolder", list)
                        startActivity(intent)
                    } else {
                        Toast.makeText(
                            this,
                            R.string.move_folder_null_hint,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this,
                        R.string.move_folder_null_hint,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this,
                    R.string.move_file_null_hint,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 展示添加文件夹Dialog
     */
    private fun showAddFolderDialog() {
        // A new dialog is created each time; its result arrives through getAddFolderSureData or
        // getAddFolderCancelData.
        addFolderFragment = AddFolderFragment()
        addFolderFragment.show(supportFragmentManager, "view")
    }

    override fun getAddFolderCancelData(data: String) {
        addFolderFragment.dismiss()
        setToolBarEdit(false)
    }

    override fun getAddFolderSureData(data: String) {
        // The name is always appended to the root, not to the open subfolder.
        val rootPath = localVideoFolder.absolutePath + "/" + data
        when {
            data == "" -> {
                Toast.makeText(
                    this,
                    R.string.input_folder_name,
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Both checks run. An existing directory of that name is rejected, while an existing
            // plain file of that name falls through to createOrExistsDir.
            FileUtils.isFileExists(rootPath) and FileUtils.isDir(rootPath) -> {
                Toast.makeText(
                    this,
                    R.string.folder_exist,
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                // On success the dialog closes, edit mode ends and the root listing is rebuilt
                // with cleared lists.
                FileUtils.createOrExistsDir(rootPath)
                addFolderFragment.dismiss()
                setToolBarEdit(false)
                folderList.clear()
                selectPath.clear()
                refreshData()

            }
        }
    }

    override fun getDeleteFileCancelData(data: String) {
        deleteFileDialogFragment.dismiss()
        setToolBarEdit(false)
    }

    override fun getDeleteFileSureData(data: String) {

        // Confirming the delete dialog runs the deletion.
        deleteFile()
    }

    /**
     * 显示删除文件Dialog
     */
    private fun showDeleteFileDialog() {
        // The dialog opens only when something is selected, so deleteFileDialogFragment is
        // assigned before its callbacks use it.
        if (selectPath.size > 0) {
            deleteFileDialogFragment = DeleteFileDialogFragment()
            deleteFileDialogFragment.show(supportFragmentManager, "deleteFile")
        } else {
            Toast.makeText(
                this,
                R.string.delete_file_null_hint,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * 删除选中的文件
     */
    private fun deleteFile() {
        selectPath.forEach { image ->
            FileUtils.delete(image.path)
        }
        if (backFolderPath.size != 1) {
            // If everything in an open subfolder was selected, the subfolder itself is deleted
            // too, and then one level is popped from the stack.
            if (isSelectAll) {
                FileUtils.delete(backFolderPath[backFolderPath.size - 1])
            }
            backFolderPath.removeAt(backFolderPath.size - 1)
        }
        folderList.clear()
        supportActionBar?.setTitle(R.string.video)
        openVideoList.clear()
        deleteFileDialogFragment.dismiss()
        setToolBarEdit(false)
        folderNumber = 0
        refreshData()
        // A sticky post keeps the last "wifi_add" event, so subscribers that register later still
        // receive it.
        EventBus.getDefault().postSticky(ImageEvent("wifi_add", ""))
    }

    private fun openVideo(playPath: String, playName: String) {
        //在 PlayVideoActivity 中播放，传入文件路径和名称
        val intent = Intent(this, PlayVideoActivity::class.java)
        // PlayVideoActivity receives the file under the keys "play_path" and "play_name".
        intent.putExtra("play_path", playPath)
        intent.putExtra("play_name", playName)
        startActivity(intent)
    }

    override fun onBackPressed() {
        // In a subfolder, back pops one path, returns the grid to the root listing and leaves edit
        // mode; at the root it closes the activity.
        if (backFolderPath.size != 1) {
            backFolderPath.removeAt(backFolderPath.size - 1)
            openVideoList.clear()
            folderNumber = 0
            folderList.clear()
            refreshData()
            supportActionBar?.setTitle(R.string.video)
            setToolBarEdit(false)
        } else {
            super.onBackPressed()
            finish()
        }
    }

    private val mFilter: FileFilter = WifiVideoActivityDirectoryFilter

    override fun onRestart() {
        super.onRestart()
        // Returning from another activity, such as MoveFileActivity or the player, leaves edit
        // mode and clears the selection.
        setToolBarEdit(false)
    }

    private fun sortFiles(files: Array<File>) {
        // Sorts the array in place; the order comes from WifiVideoActivitySortComparator.
        Arrays.sort(files, WifiVideoActivitySortComparator)
    }

    /**
     * Returns a file's length, or for a directory the recursive sum over its children. Example: a
     * folder holding files of 100 and 250 bytes and an empty subfolder gives 350.
     */
    private fun getSize(f: File): Long {
        var size: Long = 0
        if (f.isDirectory) {
            val flist = f.listFiles()
            for (i in flist.indices) {
                size += getSize(flist[i])
            }
        } else {
            size = f.length()
        }
        return size
    }
}
