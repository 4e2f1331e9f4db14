/*
 * Shows the app's DCIM directory (from getExternalFilesDir) as a three-column grid of files and
 * folders. Tapping an image opens a zoomable preview, and tapping a folder lists its contents and
 * pushes its path on backFolderPath. backFolderPath's first entry is the root, so a size of 1
 * means the root view. In edit mode the user selects entries into selectPath, then moves them,
 * deletes them or adds a folder. A move opens MoveFileActivity with candidate folders and is
 * carried out when an ImageEvent "moveFolder" arrives on EventBus, after which the root listing is
 * rebuilt and a sticky "wifi_add" event is posted.
 */
package com.le4.photovault.ui.wifi

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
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
import com.le4.photovault.ui.photo.DeleteFileDialogCallBack
import com.le4.photovault.ui.photo.DeleteFileDialogFragment
import com.le4.photovault.ui.photo.ImageLoader
import com.le4.photovault.ui.photo.ImageViewInfo
import com.le4.photovault.ui.photo.MoveFileActivity
import com.le4.photovault.ui.photo.PhotoAdapter
import com.le4.photovault.util.BannerAdUtils
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader

import java.io.File
import java.io.FileFilter
import java.util.ArrayList
import java.util.Arrays

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Edit-bar buttons, adapter taps and the add-folder and delete dialogs all report back through the
 * interfaces implemented here, so every action passes through this one activity's shared state.
 */
class WifiPhotoActivity: AppCompatActivity(), View.OnClickListener, AddFolderDialogCallBack,
    DeleteFileDialogCallBack, PhotoAdapter.OnItemClickListener{

    private lateinit var toolbarGroup: LinearLayout   // toolbar整体布局
    private lateinit var editGroup: LinearLayout  // 编辑状态下的布局
    private lateinit var editCancel: ImageView    // 编辑状态下的取消按钮
    private lateinit var photoSelectAll: ImageView    // 全选
    private lateinit var photoSelectNumber: TextView  // 显示选择的数量
    private lateinit var moveImage: LinearLayout      // 移动图片
    private lateinit var addFolder: LinearLayout      // 增加文件夹
    private lateinit var delete: LinearLayout         // 删除文件
    private lateinit var noImageHint: ImageView   // 无图片提示
    private lateinit var noImageText: TextView    // 无图片提示
    private lateinit var toolBar: Toolbar // toolbar
    private lateinit var photoRecyclerView: RecyclerView
    private lateinit var gridLayoutManager: GridLayoutManager       // 网格管理器
    private lateinit var localImageFolder: File // 手机存储路径
    private lateinit var localFileList: Array<File> // 手机路径下的文件和文件夹列表
    private var isEdit = false        // 是否点击了编辑按钮
    private var isSelectAll = false   // 是否点击了全选按钮
    /**
     * Number of selected entries, raised and lowered by onItemClick and set to the list size or 0
     * by selectAllMain; it drives the "selected(n)" label.
     */
    private var index = 0             // 选择图片的数量
    /**
     * Sum of selected entries' sizes as filled in by getSize. At the root moveFile needs it above
     * 0, so selecting only zero-length files or empty folders gives the nothing-to-move toast.
     */
    private var fileSize = 0f        // 选择图片大小
    /**
     * Count of folder entries in the current root listing. openPhoto subtracts it from the adapter
     * position to index openImageList, e.g. position 5 with 2 folders gives preview index 3.
     */
    private var folderNumber = 0   // 文件夹的数量
    lateinit var adapter: PhotoAdapter
    private var mExpressContainer: FrameLayout? = null  // 显示广告的容器
    private lateinit var currentFolder: String  // 保存当前点击的文件夹路径
    private val selectPath = ArrayList<Image>()  // 已选中的图片和文件夹列表
    private val openImageList = ArrayList<ImageViewInfo>()  // 文件夹和文件列表（打开图片）
    private val folderList = ArrayList<Image>()   // 保存文件夹路径
    /**
     * Stack of opened folder paths with the root pushed first in onCreate; it is popped by back,
     * by delete and after a move.
     */
    private val backFolderPath = ArrayList<String>()
    private lateinit var addFolderFragment : AddFolderFragment  // 添加文件夹对话框
    private lateinit var deleteFileDialogFragment: DeleteFileDialogFragment
    private val mFilter: FileFilter = WifiPhotoActivityDirectoryFilter

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_item, menu)
        return true
    }

    /**
     * findById must run before setClickListener and getAllFile because both touch lateinit views.
     * getAllFile must run before the root is pushed on backFolderPath, because it is what assigns
     * localImageFolder.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_photo)
        // Paired with unregister in onDestroy; onReceiveMsg only fires while registered.
        EventBus.getDefault().register(this)
        findById()
        setClickListener()
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.photo)
        getAllFile()
        backFolderPath.add(localImageFolder.absolutePath)

        mExpressContainer?.let {
            // Runs only when the layout supplied a banner container, since findViewById returns
            // null otherwise.
            BannerAdUtils.initTTSDKConfig(this, it, "YOUR_BANNER_AD_SLOT_ID", 600, 150)
        }
    }

    /**
     * Coming back from MoveFileActivity or the preview drops edit mode and clears every selection
     * flag.
     */
    override fun onRestart() {
        super.onRestart()
        setToolBarEdit(false)
    }

    private fun findById() {
        photoRecyclerView = findViewById(R.id.photo_recyclerview)
        toolbarGroup = findViewById(R.id.photo_toolbar_group)
        editGroup = findViewById(R.id.photo_edit_group)
        toolBar = findViewById(R.id.toolbar)
        mExpressContainer = findViewById(R.id.banner_container)
        noImageHint = findViewById(R.id.no_photo_hint)
        noImageText = findViewById(R.id.no_photo_text)
        editCancel = findViewById(R.id.photo_edit_cancel)
        moveImage = findViewById(R.id.photo_move_image)
        addFolder = findViewById(R.id.photo_add_folder)
        delete = findViewById(R.id.photo_delete)
        photoSelectAll = findViewById(R.id.photo_select_all)
        photoSelectNumber = findViewById(R.id.photo_select_num)
    }

    private fun setClickListener() {
        editCancel.setOnClickListener(this)
        moveImage.setOnClickListener(this)
        addFolder.setOnClickListener(this)
        delete.setOnClickListener(this)
        photoSelectAll.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.photo_edit_cancel -> setToolBarEdit(false)   // 编辑状态下点击取消按钮，恢复初始状态
            R.id.photo_move_image -> {
                moveFile()
            }
            R.id.photo_add_folder -> showAddFolderDialog()
            R.id.photo_delete -> showDeleteFileDialog()
            R.id.photo_select_all -> selectAllMain()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // actionBar返回按钮
            android.R.id.home -> finish()
            // Enters edit mode and then still falls through to the superclass handler.
            R.id.action_edit -> setToolBarEdit(true)
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds an explicit Intent for clazz, lets the caller add extras in action, then starts it; a
     * null receiver returns without doing anything.
     */
    private inline fun <reified T> Context?.startActivityIntent(
        clazz: Class<T>,
        action: Intent.() -> Unit
    ) {
        this ?: return
        val intent = Intent(this, clazz)
        action.invoke(intent)
        startActivity(intent)
    }

    /**
     * Entering edit mode hides the toolbar with INVISIBLE, so it keeps its space, and shows the
     * edit bar.
     */
    private fun setToolBarEdit(editMode: Boolean) {
        if (editMode) {
            // 编辑
            isEdit = true
            editGroup.visibility = View.VISIBLE
            toolbarGroup.visibility = View.VISIBLE
            toolBar.visibility = View.INVISIBLE
            toolBar.isEnabled = false
            toolBar.isClickable = false
            // Add-folder is offered only at the root because getAddFolderSureData always creates
            // the folder directly under localImageFolder.
            if (backFolderPath.size != 1) {
                addFolder.visibility = View.GONE
            } else {
                addFolder.visibility = View.VISIBLE
            }
        } else {
            // 完成
            isEdit = false
            editGroup.visibility = View.GONE
            toolbarGroup.visibility = View.GONE
            toolBar.visibility = View.VISIBLE
            toolBar.isEnabled = true
            toolBar.isClickable = true
            // Forcing isSelectAll to true makes selectAllMain take its deselect branch, which
            // clears every isSelect flag, index and fileSize.
            isSelectAll = true
            selectAllMain()
        }
    }


    // 读取该文件夹下的初始文件列表
    private fun getAllFile() {
        // 编辑手机存储路径
        localImageFolder = this.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!
        // 获取判断是否是显示已点击的文件夹中的文件列表
        currentFolder = localImageFolder.absolutePath
        // 将该文件夹下文件列表录入
        localFileList = localImageFolder.listFiles()

        // 编辑自定义实体类列表
        val itemList = ArrayList<Image>()
        // 文件列表排序
        sortFiles(localFileList)
        // 判断列表是否为空，显示提醒信息
        setNoImageState(localFileList.isEmpty())

        // 编辑数据列表
        for (f in localFileList) {
            // 储存图片路径后面打开图片显示
            val path = f.absolutePath
            // One Image is built per root entry, with size taken from the recursive getSize.
            val item = Image()
            item.path = f.path
            item.name = f.name
            item.size = getSize(f)
            if (item.isFolder == FileUtils.isDir(f)) {
                openImageList.add(ImageViewInfo(path))
                item.isFolder = FileUtils.isDir(f)
                item.count = 0
            } else {
                // 获取该位置下有多少个文件或文件夹,为0则不显示
                val files = f.listFiles()
                // 显示第一张图片
                if (files.isNotEmpty()) {
                    // listFiles gives no ordering guarantee, so the thumbnail is whichever entry
                    // the file system returns first.
                    item.firstImgPath = files[0].toString()
                }
                // 记录文件夹
                folderNumber++
                item.count = files.size
                item.isFolder= FileUtils.isDir(f)   // 判断是否是文件夹
                // Root folders gathered here are the move targets that moveFile offers.
                folderList.add(item)  // 将文件夹存进列表
            }
            // 添加实体类到列表中
            itemList.add(item)
        }
        // 添加适配器
        adapter = PhotoAdapter()
        // The adapter and grid are created only here; refreshData and getFolderFile reuse this
        // adapter and just replace its data.
        photoRecyclerView.adapter = adapter
        // 网格管理器
        gridLayoutManager = GridLayoutManager(this, 3)
        photoRecyclerView.layoutManager = gridLayoutManager
        // Cell size does not depend on adapter contents, so data changes do not force a relayout
        // of the RecyclerView itself.
        photoRecyclerView.setHasFixedSize(true)
        // 将列表数据添加到适配器中
        adapter.setListData(itemList, false)
        adapter.setOnItemClickListener(this)
    }

    // 得到文件列表刷新列表数据
    private fun refreshData() {
        // 重新列出根目录：清空上次的图片列表和文件夹计数
        openImageList.clear()
        // folderList is not cleared here; each caller clears it first, otherwise the root folders
        // would be appended again on every refresh.
        folderNumber = 0
        // 编辑手机存储路径
        localImageFolder = this.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!
        // 获取判断是否是显示已点击的文件夹中的文件列表
        currentFolder = localImageFolder.absolutePath
        // 将该文件夹下文件列表录入
        localFileList = localImageFolder.listFiles()

        // 编辑自定义实体类列表
        val itemList = ArrayList<Image>()
        // 文件列表排序
        sortFiles(localFileList)
        // 判断列表是否为空，显示提醒信息
        setNoImageState(localFileList.isEmpty())

        // 编辑数据列表
        for (f in localFileList) {
            // 储存图片路径后面打开图片显示
            val path = f.absolutePath
            val item = Image()
            item.path = f.path
            item.name = f.name
            item.size = getSize(f)
            if (item.isFolder == FileUtils.isDir(f)) {
                openImageList.add(ImageViewInfo(path))
                item.isFolder = FileUtils.isDir(f)
                item.count = 0
            } else {
                // 获取该位置下有多少个文件或文件夹,为0则不显示
                val files = f.listFiles()
                // 显示第一张图片
                if (files.isNotEmpty()) {
                    item.firstImgPath = files[0].toString()
                }
                // 记录文件夹
                folderNumber++
                item.count = files.size
                item.isFolder= FileUtils.isDir(f)
                folderList.add(item)
            }
            // 添加实体类到列表中
            itemList.add(item)
        }
        // 将列表数据添加到适配器中
        adapter.setListData(itemList, false)
        // The whole list is replaced, so every cell is rebound.
        adapter.notifyDataSetChanged()
    }

    // 点击文件夹打开文件夹里面的文件列表（图片）
    private fun getFolderFile(dirPath: String) {
        //清除原有图片文件列表
        openImageList.clear()
        //清除记录文件夹的个数
        folderNumber = 0
        // 获取该文件夹下所有的文件
        val localFiles = File(dirPath).listFiles()
        // 编辑自定义实体类列表
        val itemList = ArrayList<Image>()
        // 判断列表是否为空
        setNoImageState(localFiles.isEmpty())

        // 编辑数据列表
        for (f in localFiles) {
            // Inside a folder each entry, folder or not, goes into openImageList and folderNumber
            // stays 0, so openPhoto uses the raw adapter position.
            val path = f.absolutePath
            val item = Image()
            // Only isFolder, path and name are filled in here; size and count are not set for
            // entries listed this way.
            item.isFolder = FileUtils.isDir(f)
            item.path = path
            item.name = f.name
            itemList.add(item)
            openImageList.add(ImageViewInfo(path))
        }
        adapter.setListData(itemList, false)
        adapter.notifyDataSetChanged()
    }

    /**
     * An empty listing shows the hint image and text; any entries hide both.
     */
    private fun setNoImageState(noImage: Boolean) {
        if (noImage) {
            noImageHint.visibility = View.VISIBLE
            noImageText.visibility = View.VISIBLE
        } else {
            noImageHint.visibility = View.GONE
            noImageText.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering after super keeps the subscriber registered until the rest of teardown has
        // run.
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers on the posting thread by default. Only the "moveFolder" message is
     * handled, and event.location is the destination directory; a null event throws at the !!.
     */
    @Subscribe()
    fun onReceiveMsg(event: ImageEvent?) {
        if (event!!.message == "moveFolder") {
            val targetPath = event.location
            for (f in selectPath) {
                // A selected folder with a nonzero size has its children moved into the target and
                // is then deleted. For example, /DCIM/a holding x.jpg moved to /DCIM/b gives
                // /DCIM/b/x.jpg and removes /DCIM/a. Anything else is moved whole to target/name.
                if (f.isFolder && f.size > 0L) {
                    // 如果是文件夹且文件夹里面有东西显示，先移动文件，再删除文件夹
                    val localFiles = File(f.path).listFiles()
                    for (file in localFiles) {
                        FileUtils.move(file.path, "$targetPath/${file.name}")
                    }
                    FileUtils.delete(f.path)
                } else {
                    // 文件直接移动到对应位置
                    FileUtils.move(f.path, "$targetPath/${f.name}")
                }
            }
            // 清空目录列表
            folderList.clear()
            selectPath.clear()
            // refreshData always lists the root, so the title is reset to match.
            refreshData()
            supportActionBar?.setTitle(R.string.photo)
            if (backFolderPath.size != 1) {
                // Pops the last opened folder so the stack reflects the root listing now on
                // screen.
                backFolderPath.removeAt(backFolderPath.size-1)
            }
        }
    }

    override fun onItemClick(view: View, position: Int, list: List<Image>) {
        val item = list[position]

        // 多选
        if (isEdit) {
            // Selecting increments index, adds the item's size to fileSize and appends it to
            // selectPath. When index reaches list.size, e.g. the third of three entries, the
            // select-all icon switches to its "all" state.
            if (!item.isSelect) {
                index ++
                item.isSelect = true
                if (index == list.size) {
                    isSelectAll = true
                    photoSelectAll.setImageResource(R.mipmap.icon_add_all)
                } else {
                    photoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
                }
                // 移动的文件大小
                fileSize += item.size
                // 显示选择的文件个数
                photoSelectNumber.text = "${getString(R.string.selected)}(${index})"
                selectPath.add(item)
            } else {
                // Deselecting reverses each of those steps and always clears isSelectAll, since at
                // least one entry is now unselected.
                item.isSelect = false
                index --
                isSelectAll = false
                if (index == 0) {
                    photoSelectNumber.text = getString(R.string.selected)
                } else {
                    photoSelectNumber.text = "${getString(R.string.selected)}(${index})"
                }
                // 移动的文件大小
                fileSize -= item.size
                selectPath.remove(item)
                photoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
            }
            // Rebinds only the tapped cell so its check mark updates.
            adapter.notifyItemRangeChanged(position, 1)
        } else {
            // 单选
            val length = FileUtils.getLength(item.path)
            // 判断路径是否为文件夹
            if (FileUtils.isDir(item.path)) {
                // 文件夹如果为空什么都不显示
                if (length <= 0) {
                    return
                } else {
                    // Opens the folder in place: lists its entries, titles the bar with its name
                    // and pushes its path for back navigation.
                    currentFolder = item.path
                    getFolderFile(item.path)
                    supportActionBar?.title = item.name
                    backFolderPath.add(item.path)
                }
            } else {
                // 打开图片
                openPhoto(position)
            }
        }
    }

    private fun selectAllMain() {
        // 全选
        if (adapter == null) {
            return
        }
        // In the select branch selectPath is cleared before being rebuilt from adapter.photoList,
        // so pressing select-all again does not add duplicates; fileSize is summed from scratch
        // the same way.
        if (!isSelectAll) {
            selectPath.clear()
            fileSize = 0f
            val count = adapter.photoList.size

            for (i in 0 until count) {
                fileSize += adapter.photoList[i].size
                selectPath.add(adapter.photoList[i])
                adapter.photoList[i].isSelect = true
            }
            index = adapter.photoList.size
            photoSelectAll.setImageResource(R.mipmap.icon_add_all)
            isSelectAll = true
            photoSelectNumber.text = "${getString(R.string.selected)}(${index})"

        } else {
            val count = adapter.photoList.size
            for (i in 0 until count) {
                // The deselect branch removes only the current list's entries from selectPath and
                // unflags them, then zeroes index and fileSize.
                selectPath.remove(adapter.photoList[i])
                adapter.photoList[i].isSelect = false
            }
            index = 0
            fileSize = 0f
            photoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
            isSelectAll = false
            photoSelectNumber.text = getString(R.string.selected)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Copies folderList and strips folders that cannot be destinations before passing the rest to
     * MoveFileActivity. Inside a folder, paths on backFolderPath are stripped, which removes the
     * opened folder. At the root, selected folders whose getLength is above 0 are stripped. For
     * example, root folders a, b and c with a selected leave b and c.
     */
    private fun moveFile() {
        // 复制原始文件文件列表
        val allFolderList = ArrayList(folderList)
        // 移除已点击文件夹路径
        if (backFolderPath.size != 1) {
            // 判断移动文件是否为空
            if (selectPath.size > 0) {
                // 判断文件夹列表是否为空
                if (folderList.size > 0) {
                    val removeFolderList = ArrayList<Image>()
                    for (f in folderList) {
                        if (backFolderPath.contains(f.path)) {
                            removeFolderList.add(f)
                        }
                    }
                    allFolderList.removeAll(removeFolderList)

                    if (allFolderList.size > 0) {
                        startActivityIntent(MoveFileActivity::class.java) {
                            // The list travels as the "AllFolder" extra; an empty result shows
                            // move_folder_null_hint instead.
                            putExtra("AllFolder", allFolderList)
                        }
                    } else {
                        Toast.makeText(this, R.string.move_folder_null_hint, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, R.string.move_folder_null_hint, Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(this, R.string.move_file_null_hint, Toast.LENGTH_SHORT).show()
            }
        } else {
            // 判断移动文件是否为空
            if (selectPath.size > 0 && fileSize > 0) {
                // 判断文件夹列表是否为空
                if (folderList.size > 0) {
                    val removeFolderList = ArrayList<Image>()
                    for (f in folderList) {
                        if (f.isSelect && FileUtils.getLength(f.path) > 0) {
                            removeFolderList.add(f)
                        }
                    }
                    allFolderList.removeAll(removeFolderList)

                    if (allFolderList.size > 0) {
                        startActivityIntent(MoveFileActivity::class.java) {
                            putExtra("AllFolder", allFolderList)
                        }
                    } else {
                        Toast.makeText(this, R.string.move_folder_null_hint, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, R.string.move_folder_null_hint, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.move_file_null_hint, Toast.LENGTH_SHORT).show()
            }
        }
        // Posted on every path through moveFile, including those that only show a toast.
        EventBus.getDefault().postSticky(ImageEvent("wifi_add", ""))
    }

    // 显示增加文件夹对话框
    private fun showAddFolderDialog() {
        // A fresh fragment each time, kept in the field so the callbacks below can dismiss it.
        addFolderFragment = AddFolderFragment()
        addFolderFragment.show(supportFragmentManager, "view")
    }

    // 增加文件夹对话框的取消按钮
    override fun getAddFolderCancelData(data: String) {
        addFolderFragment.dismiss()
        setToolBarEdit(false)
    }

    // 增加文件夹对话框的确定按钮
    override fun getAddFolderSureData(data: String) {
        // The new folder always goes directly under the root, whatever folder is being viewed.
        val newFolderPath = "${localImageFolder.absolutePath}/$data"
        // An empty name and an existing directory each keep the dialog open with a toast. Only the
        // create branch dismisses it, leaves edit mode and reloads the root.
        if (data == "") {
            Toast.makeText(this, R.string.input_folder_name, Toast.LENGTH_SHORT).show()
        } else if (FileUtils.isFileExists(newFolderPath) && FileUtils.isDir(newFolderPath)) {
            Toast.makeText(this, R.string.folder_exist, Toast.LENGTH_SHORT).show()
        } else {
            FileUtils.createOrExistsDir(newFolderPath)
            addFolderFragment.dismiss()
            setToolBarEdit(false)
            folderList.clear()
            selectPath.clear()
            refreshData()
        }
        // Posted after every confirm press, whichever branch ran.
        EventBus.getDefault().postSticky(ImageEvent("wifi_add", ""))
    }

    /**
     * Cancelling the delete dialog also leaves edit mode, clearing the selection.
     */
    override fun getDeleteFileCancelData(data: String) {
        deleteFileDialogFragment.dismiss()
        setToolBarEdit(false)
    }

    override fun getDeleteFileSureData(data: String) {
        deleteFile()
    }

    // 显示删除文件对话框
    private fun showDeleteFileDialog() {
        // The dialog opens only when something is selected; otherwise a toast explains why nothing
        // happened.
        if (selectPath.size > 0) {
            deleteFileDialogFragment = DeleteFileDialogFragment()
            deleteFileDialogFragment.show(supportFragmentManager, "deleteFile")
        } else {
            Toast.makeText(this, R.string.delete_file_null_hint, Toast.LENGTH_SHORT).show()
        }
    }

    // 删除文件对话框的确定按钮
    private fun deleteFile() {
        // Deletes each selected path, files and folders alike.
        for (f in selectPath) {
            FileUtils.delete(f.path)
        }
        // Inside a folder the stack is popped one level. If every entry was selected, the viewed
        // folder itself is deleted too, e.g. viewing /DCIM/a with all selected removes its
        // contents and /DCIM/a.
        if (backFolderPath.size != 1) {
            if (isSelectAll) {
                FileUtils.delete(backFolderPath[backFolderPath.size-1])
            }
            backFolderPath.removeAt(backFolderPath.size-1)
        }
        folderList.clear()
        supportActionBar?.setTitle(R.string.photo)
        openImageList.clear()

        deleteFileDialogFragment.dismiss()
        setToolBarEdit(false)
        folderNumber = 0
        // Runs after folderList is cleared and folderNumber zeroed, and reloads the root listing.
        refreshData()
        EventBus.getDefault().postSticky(ImageEvent("wifi_add", ""))
    }


    // 打开图片
    private fun openPhoto(position: Int) {
        // The preview loader is installed before every launch, so the previewer always has an
        // image loader set.
        ZoomMediaLoader.getInstance().init(ImageLoader())
        GPreviewBuilder.from(this)
            .setData(openImageList)
            .setCurrentIndex(position - folderNumber)
            .setSingleFling(true)
            .setDrag(true)
            .setType(GPreviewBuilder.IndicatorType.Number)
            .start()
    }

    // 计算动画的起始位置和终点位置
    private fun computeBoundsBackward(firstCompletelyVisiblePos : Int) {
        // Records each preview entry's on-screen image rectangle, starting at the given position.
        // Cells that are not laid out get an empty Rect.
        for (i in firstCompletelyVisiblePos until openImageList.size) {
            val itemView = gridLayoutManager.findViewByPosition(i)
            var bounds = Rect()
            if (itemView != null) {
                val imageView = itemView.findViewById<ImageView>(R.id.recycler_item_photo)
                imageView.getGlobalVisibleRect(bounds)
            }
            openImageList[i].bounds = bounds
        }
    }


    // 重写onBackPressed方法，返回上一级文件夹
    override fun onBackPressed() {
        // 多级文件处理
        if (backFolderPath.size != 1) {
            // Pops one level, then refreshData lists the root, so the root is shown whatever the
            // previous depth.
            backFolderPath.removeAt(backFolderPath.size-1)
            openImageList.clear()
            folderNumber = 0
            folderList.clear()
            refreshData()
            supportActionBar?.setTitle(R.string.photo)
            setToolBarEdit(false)

        } else {
            // At the root the normal back handling runs and the activity finishes.
            super.onBackPressed()
            finish()
        }
    }

    // 文件排序
    private fun sortFiles(files: Array<File>) {
        // Sorts the array in place, so localFileList's order becomes the adapter order that
        // folderNumber and openPhoto rely on.
        Arrays.sort(files, WifiPhotoActivitySortComparator)
    }

    // 计算文件夹的大小
    private fun getSize(file: File): Long {
        var size: Long = 0
        if (file.isDirectory) {
            for (f in file.listFiles()) {
                size += getSize(f)
            }
        } else {
            size = file.length()
        }
        return size
    }
}
