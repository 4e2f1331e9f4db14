/*
 * Shows the videos and folders stored in the app's external Movies directory as a three-column
 * grid and lets the user open folders, play videos and manage entries in an edit mode. The
 * backFolderPath stack tracks navigation: a size of 1 means the root listing, and deeper entries
 * change how moving, restoring, deleting and back work. In edit mode, taps fill selectPath and
 * update index, fileSize and isSelectAll, and those four values must stay in step. Moves, restores
 * to original paths recorded in LitePal VideoDB rows, deletes and folder creation all act on that
 * selection and then reload the root listing. Results from other screens arrive as EventBus
 * events: an ImageEvent carries the move destination, and an AddVideoFileEvent reports newly added
 * videos and leads to a dialog that can delete their source files.
 */
package com.le4.photovault.ui.photo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.le4.photovault.R
import com.le4.photovault.bean.Image
import com.le4.photovault.bean.Video
import com.le4.photovault.db.VideoDB
import com.le4.photovault.event.AddVideoFileEvent
import com.le4.photovault.event.ImageEvent
import com.le4.photovault.util.BannerAdUtils

import java.io.File
import java.io.FileFilter
import java.util.Arrays

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.litepal.LitePal

/**
 * The dialog callback interfaces deliver the sure and cancel clicks of the folder, delete, restore
 * and add-file dialogs, and VideoAdapter reports grid taps through onItemClick.
 */
class VideoActivity : AppCompatActivity(), View.OnClickListener, AddFolderDialogCallBack,
    DeleteFileDialogCallBack, CancelHintDialogCallBack, AddFileDialogCallBack,
    VideoAdapter.OnItemClickListener{
    private lateinit var videoRecyclerView:RecyclerView
    private lateinit var toolBar:Toolbar
    private lateinit var toolbarGroup: LinearLayout
    private lateinit var editGroup: LinearLayout
    private lateinit var fab: FloatingActionButton
    private lateinit var noVideoHint:ImageView
    private lateinit var noVideoText:TextView
    private lateinit var editCancel:ImageView
    private lateinit var videoCancel:LinearLayout
    private lateinit var moveVideo:LinearLayout
    private lateinit var addFolder:LinearLayout
    private lateinit var delete:LinearLayout
    private lateinit var videoSelectAll:ImageView
    private lateinit var videoSelectNumber:TextView
    /**
     * Nullable because the banner is set up only when the layout provides this container.
     */
    private var mExpressContainer: FrameLayout? = null
    /**
     * Passed as the "folder" extra when adding videos; listing methods reset it to the root path,
     * and opening a folder sets it to that folder's path.
     */
    private lateinit var currentFolder:String
    lateinit var adapter: VideoAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * The app-specific external Movies directory, which is the root of every listing; it is
     * assigned in getAllFile and refreshData.
     */
    private lateinit var localVideoFolder:File
    /**
     * Sorted in place by sortFiles before the grid items are built from it.
     */
    private lateinit var localFileList:Array<File>
    /**
     * Video entries from the last AddVideoFileEvent; addFileSureData deletes each of their paths.
     */
    private lateinit var addFilePathList:ArrayList<Video>
    private lateinit var addFolderFragment: AddFolderFragment
    private lateinit var deleteFileDialogFragment: DeleteFileDialogFragment
    private lateinit var cancelHintDialogFragment: CancelHintDialogFragment
    private lateinit var addFileDialogFragment: AddFileDialogFragment
    private lateinit var addFileNumber:String
    /**
     * Tells selectAllMain which way to toggle: false selects everything, true clears everything.
     */
    private var isSelectAll = false
    /**
     * Decides whether a grid tap toggles selection or opens the item.
     */
    private var isEdit = false
    /**
     * Number of selected items, shown in the counter and compared with the list size to switch the
     * select-all icon.
     */
    private var index = 0
    /**
     * Sum of the selected items' sizes; at the root, moving requires it to be above zero.
     */
    private var fileSize = 0.0f
    /**
     * Counts entries filed under folderList while listing and is reset to 0 whenever a listing is
     * replaced.
     */
    private var folderNumber = 0
    /**
     * Selected Image items; every move, restore and delete action works only on this list.
     */
    private var selectPath = ArrayList<Image>()
    /**
     * One ImageViewInfo per listed path; here it is only appended and cleared, so callers clear it
     * before a new listing.
     */
    private var openVideoList = ArrayList<ImageViewInfo>()
    /**
     * Folder entries from root listings, used as move targets; refreshData appends without
     * clearing, so callers clear it first to avoid duplicates.
     */
    private var folderList = ArrayList<Image>()
    /**
     * Navigation stack of directory paths, seeded with the root in onCreate.
     */
    private var backFolderPath = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        // Registered before any listing so events posted while this screen lives reach the
        // @Subscribe handlers; onDestroy unregisters.
        EventBus.getDefault().register(this)
        // Views must be bound before listeners are set and before getAllFile touches the lateinit
        // views.
        findById()
        setClickListener()
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.video)
        getAllFile()
        // Must come after getAllFile, which assigns localVideoFolder; reading it earlier throws
        // UninitializedPropertyAccessException.
        backFolderPath.add(localVideoFolder.absolutePath)
        mExpressContainer?.let {
            // Sets up the banner in the container with the given slot string and a size of 600 by
            // 150.
            BannerAdUtils.initTTSDKConfig(
                this, it, "YOUR_AD_SLOT_ID",
                600, 150
            )
        }
    }
    override fun onRestart() {
        super.onRestart()
        // Coming back from another activity leaves edit mode, which also clears any selection.
        setToolBarEdit(false)
    }
    private fun findById(){
        videoRecyclerView = findViewById(R.id.video_recyclerview)
        toolbarGroup = findViewById(R.id.video_toolbar_group)
        editGroup = findViewById(R.id.video_edit_group)
        toolBar = findViewById(R.id.video_toolbar)
        mExpressContainer = findViewById(R.id.banner_container)
        fab = findViewById(R.id.video_fab)
        noVideoHint = findViewById(R.id.no_video_hint)
        noVideoText = findViewById(R.id.no_video_text)
        editCancel = findViewById(R.id.video_edit_cancel)
        videoCancel = findViewById(R.id.video_cancel)
        moveVideo = findViewById(R.id.video_move_image)
        addFolder = findViewById(R.id.video_add_folder)
        delete = findViewById(R.id.video_delete)
        videoSelectAll = findViewById(R.id.video_select_all)
        videoSelectNumber = findViewById(R.id.video_select_num)
    }
    private fun setClickListener(){
        fab.setOnClickListener(this)
        editCancel.setOnClickListener(this)
        videoCancel.setOnClickListener(this)
        moveVideo.setOnClickListener(this)
        addFolder.setOnClickListener(this)
        delete.setOnClickListener(this)
        videoSelectAll.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        when(v?.id){
            // The current folder goes along so the added videos land in the directory being shown.
            R.id.video_fab->startActivityIntent(this,
                AddVideoActivity::class.java) { it.putExtra("folder", currentFolder) }
            R.id.video_edit_cancel->{
                setToolBarEdit(false)
            }
            R.id.video_cancel->{
                cancelHintDialog()
            }
            R.id.video_move_image->moveFile()
            R.id.video_add_folder->showAddFolderDialog()
            R.id.video_delete->showDeleteFileDialog()
            R.id.video_select_all->selectAllMain()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_item, menu)
        return true
    }
    /**
     * Home closes the screen, and the edit item switches to edit mode; both cases still fall
     * through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_edit -> {
                setToolBarEdit(true)
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * A null context makes this a no-op; the action lambda lets the caller add extras before the
     * activity starts.
     */
    private fun <T> startActivityIntent(context: Context?, clazz: Class<T>, action: (Intent) -> Unit) {
        if (context == null) {
            return
        }
        val intent = Intent(context, clazz)
        action(intent)
        context.startActivity(intent)
    }
    /**
     * Swaps between the normal toolbar with the add button and the edit bars; leaving edit mode
     * also clears the selection.
     */
    private fun setToolBarEdit(editMode:Boolean){
        if (editMode) {
            fab.visibility = View.GONE
            isEdit = true
            editGroup.visibility = View.VISIBLE
            toolbarGroup.visibility = View.VISIBLE
            toolBar.visibility = View.INVISIBLE
            toolBar.isEnabled = false
            toolBar.isClickable = false
            // Creating folders is offered only at the root, that is, when the stack holds just the
            // root path.
            if (backFolderPath.size != 1) {
                addFolder.visibility = View.GONE
            } else {
                addFolder.visibility = View.VISIBLE
            }
        } else {
            fab.visibility = View.VISIBLE
            isEdit = false
            editGroup.visibility = View.GONE
            toolbarGroup.visibility = View.GONE
            toolBar.visibility = View.VISIBLE
            toolBar.isEnabled = true
            toolBar.isClickable = true
            // Forcing isSelectAll to true makes selectAllMain take its clear-all branch, which
            // deselects every item, empties the matching selectPath entries and resets index and
            // fileSize.
            isSelectAll = true
            selectAllMain()
        }
    }

    /**
     * 排序文件和文件夹，并且显示在 RecyclerView 中
     */
    private fun getAllFile(){

        //设置当前路径
        localVideoFolder = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
        // Every listing built here is the root, whatever folder was shown before.
        currentFolder = localVideoFolder.absolutePath
        // listFiles returns null when the directory cannot be read, and that null fails this
        // non-null assignment.
        localFileList = localVideoFolder.listFiles()
        val listData = ArrayList<Image>()
        // Sorting comes before building the items so the grid order follows the comparator.
        sortFiles(localFileList)
        if (localFileList.isEmpty()) {
            setNoVideoState(true)
        } else {
            setNoVideoState(false)
        }
        // 获取文件夹下的所有文件的路径
        for (entry in localFileList) {
            val localPath = entry.absolutePath
            val fileEntity = Image()

            fileEntity.path = entry.path
            fileEntity.name = entry.name
            //获取文件夹大小
            fileEntity.size = getSize(entry)
            // Entries for which the fresh Image's isFolder equals FileUtils.isDir(entry) are
            // recorded for preview with a count of 0; all other entries are counted as folders and
            // become move targets.
            if (fileEntity.isFolder == FileUtils.isDir(entry)) {
                openVideoList.add(ImageViewInfo(localPath))
                fileEntity.isFolder = FileUtils.isDir(entry)
                fileEntity.count = 0
            } else {
                //获取文件夹下的图片
                val files: Array<File> = entry.listFiles()
                // The first child as returned by listFiles becomes the thumbnail path; children
                // are not sorted.
                if (files.isNotEmpty()) {
                    fileEntity.firstImgPath = files[0].toString()
                }
                folderNumber += 1
                fileEntity.count = files.size
                fileEntity.isFolder = FileUtils.isDir(entry)
                folderList.add(fileEntity)
            }
            listData.add(fileEntity)
        }
        // The adapter is created only here, so getAllFile must run before refreshData or
        // getFolderFile, which reuse it.
        adapter = VideoAdapter()
        videoRecyclerView.adapter = adapter
        // Three columns per row.
        gridLayoutManager = GridLayoutManager(this, 3)
        videoRecyclerView.layoutManager = gridLayoutManager
        videoRecyclerView.setHasFixedSize(true)
        adapter.setListData(listData, false)
        adapter.setOnItemClickListener(this)
    }

    /**
     * 刷新当前目录
     */
    private fun refreshData(){

        //设置当前路径
        localVideoFolder = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
        // Like getAllFile, this always lists the root, so callers also reset the title and the
        // stack.
        currentFolder = localVideoFolder.absolutePath
        localFileList = localVideoFolder.listFiles()
        val listData = ArrayList<Image>()
        sortFiles(localFileList)
        if (localFileList.isEmpty()) {
            setNoVideoState(true)
        } else {
            setNoVideoState(false)
        }
        // 获取文件夹下的所有文件的路径
        for (entry in localFileList) {
            val localPath = entry.absolutePath
            val fileEntity = Image()

            fileEntity.path = entry.path
            fileEntity.name = entry.name
            //获取文件夹大小
            fileEntity.size = getSize(entry)
            if (fileEntity.isFolder == FileUtils.isDir(entry)) {
                // Appends without clearing; callers clear openVideoList and reset folderNumber
                // before calling.
                openVideoList.add(ImageViewInfo(localPath))
                fileEntity.isFolder = FileUtils.isDir(entry)
                fileEntity.count = 0
            } else {
                //获取文件夹下的图片
                val files: Array<File> = entry.listFiles()
                if (files.isNotEmpty()) {
                    fileEntity.firstImgPath = files[0].toString()
                }
                folderNumber += 1
                fileEntity.count = files.size
                fileEntity.isFolder = FileUtils.isDir(entry)
                // Appends to folderList; callers clear it first so each folder is listed as a move
                // target only once.
                folderList.add(fileEntity)
            }
            listData.add(fileEntity)
        }
        adapter.setListData(listData, false)
        // After the grid refresh, a sticky event is posted so that subscribers registered later
        // still receive the latest refreshVideoNumber message.
        adapter.notifyDataSetChanged()
        //通知监控主界面数量
        EventBus.getDefault().postSticky(ImageEvent("refreshVideoNumber", ""))
    }

    /**
     * 获得进入文件夹下的文件
     */
    private fun getFolderFile(dirPath:String){
        // The preview list and folder count belong to the listing being replaced.
        openVideoList.clear()
        folderNumber = 0
        val file = File(dirPath)
        // Entries keep listFiles order because sortFiles is not applied here.
        val files: Array<File> = file.listFiles()
        val fileList = ArrayList<Image>()
        if (files.isEmpty()) {
            setNoVideoState(true)
        } else {
            setNoVideoState(false)
        }

        // 获取文件夹下的所有文件的路径
        for (entry in files) {
            val localPath = entry.absolutePath
            val fileEntity = Image()
            // isFolder comes straight from isDir, while size, count and firstImgPath keep whatever
            // Image() starts with.
            fileEntity.isFolder = FileUtils.isDir(entry)
            fileEntity.path = localPath
            fileEntity.name = entry.name
            fileList.add(fileEntity)
            // Every entry, including subfolders, gets a preview entry.
            openVideoList.add(ImageViewInfo(localPath))
        }
        adapter.setListData(fileList, false)
        adapter.notifyDataSetChanged()
    }

    private fun setNoVideoState(noImage:Boolean){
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
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
    /**
     * 接受移动文件事件传递过来的数据，移动文件到指定文件夹
     */
    @Subscribe
    public fun onReceiveMsg(event: ImageEvent?){
        // A null event throws on the !! operator, and only the "moveFolder" message is acted on;
        // location is the destination directory.
        if (event!!.message == "moveFolder") {
            val moveToPath = event.location
            for (movePath in selectPath) {
                // A folder whose size is above zero has its children moved flat into the
                // destination before the folder itself is deleted; for example, folder A holding
                // a.mp4 and b.mp4 moved to B yields B/a.mp4 and B/b.mp4, and A is removed. Empty
                // folders and files are moved whole.
                if (movePath.isFolder && movePath.size > 0L) {
                    val file = File(movePath.path)
                    val fileListPath: Array<File> = file.listFiles()
                    for (filePath in fileListPath) {
                        // The destination path is the target directory plus "/" plus the original
                        // name.
                        FileUtils.move(filePath.path, moveToPath+"/"+filePath.name)
                    }
                    //删除空文件夹
                    FileUtils.delete(movePath.path)
                } else {
                    FileUtils.move(movePath.path, moveToPath+"/"+movePath.name)
                }
            }
            // Both lists are cleared before refreshData refills folderList from the root listing.
            folderList.clear()
            selectPath.clear()
            refreshData()
            supportActionBar?.setTitle(R.string.video)
            // The listing is back at the root, so one level is popped from the stack when inside a
            // folder.
            if (backFolderPath.size != 1) {
                backFolderPath.removeAt(backFolderPath.size - 1)
            }
        }
    }
    /**
     * 添加视频完成移动并提示删除源文件
     */
    @Subscribe
    public fun onReceiveMsg(event: AddVideoFileEvent?){
        // Only "addVideo" is handled; location is the folder that received the videos.
        if (event!!.message == "addVideo") {
            openVideoList.clear()
            folderNumber = 0
            // Videos added to the root trigger a full refresh; otherwise only that folder's
            // contents are listed.
            if (event.location == localVideoFolder.absoluteFile.toString()) {
                folderList.clear()
                selectPath.clear()
                refreshData()
            } else  {
                getFolderFile(event.location)
            }
            // Kept for the follow-up dialog and for addFileSureData, which deletes these source
            // paths.
            addFileNumber = event.number
            addFilePathList = event.filePath
            showAddFileDialog(addFileNumber)
        }
    }

    
    /**
     * In edit mode a tap toggles the item's selection and keeps index, fileSize, selectPath and
     * the select-all icon in step; otherwise it opens a non-empty folder or plays a file.
     */
    override fun onItemClick(view: View?, position: Int, data: List<Image>) {
        val item = data[position]
        if (isEdit) {
            if (!item.isSelect) {
                // Example: with 3 items and 2 already selected, this tap makes index 3, equal to
                // data.size, so isSelectAll becomes true and the full icon shows.
                index++
                //更新数据源中选中的图片集合
                item.isSelect = true
                //改变全选按钮
                if (this.index == data.size) {
                    this.isSelectAll = true
                    videoSelectAll.setImageResource(R.mipmap.icon_add_all)
                } else {
                    videoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
                }
                fileSize += item.size
                videoSelectNumber.text = getString(R.string.selected) + "(" + this.index + ")"
                //保存路径
                selectPath.add(item)
            } else {
                item.isSelect = false
                // Any deselection means not everything is selected, so isSelectAll drops to false
                // and the empty icon shows.
                index--
                isSelectAll = false
                if (index == 0) {
                    videoSelectNumber.text = getString(R.string.selected)
                } else {
                    videoSelectNumber.text = getString(R.string.selected) +"(" + this.index + ")"
                }
                fileSize -= item.size
                //去除选中
                selectPath.remove(item)
                //改变全选按钮
                videoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
            }
            //刷新当前项
            adapter.notifyItemRangeChanged(position,1)
        } else {
            // The length reported for the path decides whether a folder may open; a value of 0 or
            // below keeps it closed.
            val len = FileUtils.getLength(item.path)
            if (FileUtils.isDir(item.path)) {
                //空文件夹不可点击
                if (len <= 0L){
                    return
                }
                //记录点击文件夹路径位置
                currentFolder = item.path
                //传入当前点击文件夹路径,获取路径下的文件
                getFolderFile(item.path)
                // The folder name becomes the title, and pushing its path makes the stack deeper
                // than the root, which hides add-folder in edit mode and changes move, restore,
                // delete and back.
                supportActionBar?.setTitle(item.name)
                backFolderPath.add(item.path)
            } else {
                //打开视频文件
                openVideo(item.path, item.name)
            }
        }
    }
    /**
     * 点击全选按钮
     */
    private fun selectAllMain() {
        if (adapter == null) return
        // Select-all rebuilds selectPath and fileSize from the adapter's full list, so items
        // tapped earlier are not counted twice.
        if (!isSelectAll) {
            selectPath.clear()
            fileSize = 0.0f
            //全选，把选中的文件保存到列表中，更新数据源中选中的图片集合
            for (i in 0 until adapter.videoList.size) {
                fileSize += adapter.videoList[i].size
                selectPath.add(adapter.videoList[i])
                adapter.videoList[i].isSelect = true
            }
            // For example, 5 listed items give a counter of "(5)".
            index = adapter.videoList.size
            videoSelectAll.setImageResource(R.mipmap.icon_add_all)
            isSelectAll = true
            videoSelectNumber.text = getString(R.string.selected) + "(" + this.index + ")"
        } else {
            //全不选
            for (i in 0 until adapter.videoList.size) {
                // Clearing removes only the entries that are currently listed from selectPath.
                selectPath.remove(adapter.videoList[i])
                adapter.videoList[i].isSelect = false
            }
            index = 0
            fileSize = 0.0f
            videoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
            isSelectAll = false
            videoSelectNumber.text = getString(R.string.selected)
        }
        adapter.notifyDataSetChanged()
    }
    /**
     * 移动视频
     */
    private fun moveFile(){
        // A local copy shadows the field, so filtering out targets here leaves folderList
        // unchanged.
        val folderList = ArrayList(folderList)
        // Inside a folder, the move needs a selection and offers the root folders, minus any
        // folder on the stack, so nothing is moved into the folder it is already in.
        if (backFolderPath.size != 1) {
            if (selectPath.size > 0) {
                if (folderList.size > 0) {
                    val removeParent = ArrayList<Image>()
                    for (folder in folderList) {
                        //判断当前目录，防止把文件重复移入当前目录，也不移动文件夹到当前文件夹
                        if (backFolderPath.contains(folder.path)) {
                            removeParent.add(folder)
                        }
                    }
                    folderList.removeAll(removeParent)
                    if (folderList.size > 0) {
                        // The chosen destination comes back as a "moveFolder" ImageEvent, and
                        // onReceiveMsg does the actual move.
                        startActivityIntent(this, MoveFileActivity::class.java) {
                            it.putExtra("AllFolder", folderList)
                        }
                    } else {
                        Toast.makeText(
                            this, R.string.move_folder_null_hint,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this, R.string.move_folder_null_hint,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this, R.string.move_file_null_hint,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // At the root, the selection must have a total size above zero; selecting only empty
            // items shows the hint.
            if (selectPath.size > 0 && fileSize > 0) {
                if (folderList.size > 0) {
                    val removeParent = ArrayList<Image>()
                    for (folder in folderList) {
                        // Selected folders with content are dropped as targets; for example, with
                        // A selected and holding data, and B unselected, only B is offered.
                        if (folder.isSelect) {
                            if (FileUtils.getLength(folder.path) > 0L) {
                                removeParent.add(folder)
                            }
                        }
                    }
                    folderList.removeAll(removeParent)
                    if (folderList.isNotEmpty()) {
                        startActivityIntent(this, MoveFileActivity::class.java) {
                            it.putExtra("AllFolder", folderList)
                        }
                    } else {
                        Toast.makeText(
                            this, R.string.move_folder_null_hint,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this, R.string.move_folder_null_hint,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this, R.string.move_file_null_hint,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
    /**
     * 点击取消按钮
     */
    private fun cancelHintDialog(){
        // With nothing selected, a toast is shown instead of the dialog.
        if (selectPath.size > 0) {
            cancelHintDialogFragment = CancelHintDialogFragment()
            val bundle = Bundle()
            val name:String
            // For a folder, the lookup uses the name of its first file; an empty folder finds no
            // record.
            if (FileUtils.isDir(selectPath[0].path)){
                name = FileUtils.listFilesInDir(selectPath[0].path).firstOrNull()?.name ?: ""
            } else{
                name = selectPath[0].name
            }
            // If several records share the name, the last one's directory wins, because putString
            // overwrites the same key.
            for (videoDB in LitePal.where("name = ?", name).find(VideoDB::class.java)) {
                // Only the parent directory of the recorded original path is passed to the dialog.
                bundle.putString("old_path", FileUtils.getDirName(videoDB.oldPath))
            }
            cancelHintDialogFragment.arguments = bundle
            cancelHintDialogFragment.show(supportFragmentManager,"view")
        } else {
            Toast.makeText(
                this, getString(R.string.cancel_hint_null_video),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    override fun cancelHintCancelData(data: String) {
        cancelHintDialogFragment.dismiss()
    }
    /**
     * Confirming the dialog restores the selected items.
     */
    override fun cancelHintSureData(data: String) {
        cancelHintFile()
    }
    /**
     * 恢复文件到原来的位置
     */
    private fun cancelHintFile(){
        var records:Array<VideoDB>
        // Each selected file, or each file inside a selected folder, is moved to the original path
        // of every VideoDB row with its name, and then those rows are deleted.
        for (image in selectPath) {
            if (FileUtils.isDir(image.path)) {
                //遍历文件夹
                for (file in FileUtils.listFilesInDir(image.path)) {
                   records = LitePal.where("name = ?", file.name)
                       .find(VideoDB::class.java).toTypedArray()
                    //遍历查询到的记录
                    for (videoDB in records) {
                        //移动文件
                        FileUtils.move(file.path, videoDB.oldPath)
                    }
                    //删除
                    LitePal.deleteAll(VideoDB::class.java, "name = ? ", file.name)
                }
                //删除空文件夹，未恢复的文件留在原处
                File(image.path).delete()
            } else {
                // A file with no matching row stays where it is, but the delete still runs for its
                // name.
                records = LitePal.where("name = ?", image.name).find(VideoDB::class.java).toTypedArray()
                for (videoDB in records) {
                    FileUtils.move(image.path, videoDB.oldPath)
                }
                //删除
                LitePal.deleteAll(VideoDB::class.java, "name = ? ", image.name)
            }
        }
        // Inside a folder, restoring everything also removes the current folder, since it should
        // now be empty; either way, one level is popped.
        if (backFolderPath.size != 1) {
            if (isSelectAll) {
                File(backFolderPath[backFolderPath.size - 1]).delete()
            }
            backFolderPath.removeAt(backFolderPath.size - 1)
        }
        // State is reset to the root before refreshData relists it.
        folderList.clear()
        supportActionBar?.setTitle(R.string.video)
        openVideoList.clear()
        cancelHintDialogFragment.dismiss()
        // Leaving edit mode also clears the selection state.
        setToolBarEdit(false)
        folderNumber = 0

        // Reloads the root listing so the grid no longer shows the restored items.
        refreshData()
    }
    /**
     * 点击添加文件夹按钮
     */
    private fun showAddFolderDialog(){
        // A new fragment is created each time; the callbacks dismiss the one stored here.
        addFolderFragment = AddFolderFragment()
        addFolderFragment.show(supportFragmentManager,"view")
    }
    override fun getAddFolderCancelData(data: String) {
        addFolderFragment.dismiss()
        setToolBarEdit(false)
    }
    /**
     * New folders always go directly under the root, since this action is offered only there.
     */
    override fun getAddFolderSureData(data: String) {
        val path = localVideoFolder.absolutePath+"/"+data
        // An empty name keeps the dialog open and shows a hint.
        if (data == ""){
            Toast.makeText(
                this,
                R.string.input_folder_name, Toast.LENGTH_SHORT
            ).show()
        } else if (FileUtils.isFileExists(path) && FileUtils.isDir(path)){
            Toast.makeText(
                this, R.string.folder_exist,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // After the folder is created, the listing is rebuilt so the new folder appears and
            // becomes a move target.
            FileUtils.createOrExistsDir(path)
            addFolderFragment.dismiss()
            setToolBarEdit(false)
            //刷新当前文件夹
            folderList.clear()
            selectPath.clear()
            refreshData()

        }
    }
    override fun getDeleteFileCancelData(data: String) {
        deleteFileDialogFragment.dismiss()
        setToolBarEdit(false)
    }
    override fun getDeleteFileSureData(data: String) {
        // Confirming the dialog runs the deletion.
        deleteFile()
    }
    /**
     * 点击删除按钮
     */
    private fun showDeleteFileDialog(){
        // The delete dialog opens only when something is selected.
        if (selectPath.size > 0) {
            deleteFileDialogFragment = DeleteFileDialogFragment()
            deleteFileDialogFragment.show(supportFragmentManager,"deleteFile")
        } else {
            Toast.makeText(
                this, R.string.delete_file_null_hint,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    /**
     * 删除文件和文件夹
     */
    private fun deleteFile(){
        // The VideoDB rows matching the file's name, or the names of a folder's direct children,
        // are deleted before the path itself is removed.
        for (image in selectPath) {
            if (FileUtils.isDir(image.path)){
                for (file in FileUtils.listFilesInDir(image.path)) {
                    //删除文件文件夹中数据库中的数据
                    LitePal.deleteAll(VideoDB::class.java, "name = ? ", file.name)
                }
            } else{
                //删除数据库中的数据
                LitePal.deleteAll(VideoDB::class.java, "name = ? ", image.name)
            }
            //删除文件
            FileUtils.delete(image.path)
        }
        // Same stack handling as a restore: when everything inside a folder is deleted, the folder
        // goes too, and one level is popped.
        if (backFolderPath.size != 1) {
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
        // Reloads the root listing after the deletion.
        refreshData()
    }
    /**
     * 打开视频文件
     */
    private fun openVideo(playPath: String, playName: String) {
        // PlayVideoActivity plays the vault file itself with its path and name.
        val intent = Intent(this, PlayVideoActivity::class.java)
        // The extras carry the vault file's path and name for the player.
        intent.putExtra("play_path", playPath)
        intent.putExtra("play_name", playName)
        startActivity(intent)
    }

    /**
     * Inside a folder, back pops one stack entry, reloads the root listing and leaves edit mode;
     * at the root it falls back to the default behaviour and finishes.
     */
    override fun onBackPressed() {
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
    /**
     * 文件过滤器
     */
    private val mFilter =
        FileFilter { pathname ->
            pathname.name.endsWith(".jpg") || pathname.name.endsWith(".png") || pathname.name.endsWith(".JPG") || pathname.name.endsWith(
                ".PNG"
            )
    }


    /**
     * 排序文件和文件夹
     */
    private fun sortFiles(files: Array<File>?) {
        // Folders first, then names, so preview positions (position - folderNumber) match. A null
        // array makes Arrays.sort throw.
        Arrays.sort(files, VideoActivitySortComparator)
    }

    /**
     * Recursively sums file lengths in bytes; for example, a folder with 10- and 20-byte files and
     * a subfolder holding 5 bytes gives 35.
     */
    private fun getSize(f: File): Long {
        var size: Long
        if (f.isDirectory) {
            size = 0
            for (child in f.listFiles()) {
                size += getSize(child)
            }
        } else {
            size = f.length()
        }
        return size
    }
    private fun  showAddFileDialog(addFileNumber:String){
        // The number of added files is passed to the dialog as "file_number".
        addFileDialogFragment = AddFileDialogFragment()
        val bundle = Bundle()
        bundle.putString("file_number",addFileNumber)
        addFileDialogFragment.arguments = bundle
        // If showing the dialog fails, the exception is caught and the dialog does not appear, so
        // the source files are not offered for deletion.
        try {
            addFileDialogFragment.show(supportFragmentManager,"view")
        } catch (e: ClassNotFoundException){
        } catch (e:Exception){
            Log.d("sss",e.message.toString())
        }
    }
    override fun addFileCancelData(data: String) {
        addFileDialogFragment.dismiss()
    }
    /**
     * Confirming deletes the source path of every video from the last add event.
     */
    override fun addFileSureData(data: String) {
        for (image in addFilePathList){
            FileUtils.delete(image.path)
        }
        addFileDialogFragment.dismiss()
    }

}
