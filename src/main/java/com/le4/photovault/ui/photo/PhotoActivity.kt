/*
 * Shows the app's private Pictures directory as a three-column grid of folders and photos. Tapping
 * a non-empty folder opens it in place, and tapping a photo previews it through GPreviewBuilder.
 * An edit mode lets the user select items and then delete them, move them into another folder,
 * restore them to the location recorded in PhotoDB, or create a root folder. Each of these actions
 * is confirmed through a dialog fragment whose callbacks land back in this activity. The lists
 * selectPath, openImageList, folderList and backFolderPath and the counters index, folderNumber
 * and fileSize are shared state: each action clears or rebuilds them before refreshData or
 * getFolderFile redraws the grid. Moves and imports arrive as EventBus events.
 */
package com.le4.photovault.ui.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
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
import com.le4.photovault.db.PhotoDB
import com.le4.photovault.event.AddFileEvent
import com.le4.photovault.event.ImageEvent
import com.le4.photovault.util.BannerAdUtils
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.ZoomMediaLoader
import java.io.File
import java.io.FileFilter
import java.util.Arrays
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.litepal.LitePal

/**
 * Acts as the click listener for its own buttons, the grid's item listener and the callback target
 * of the four dialog fragments, so every user action runs through methods of this one object.
 */
class PhotoActivity : AppCompatActivity(), View.OnClickListener, AddFolderDialogCallBack,
    DeleteFileDialogCallBack, CancelHintDialogCallBack, AddFileDialogCallBack,
    PhotoAdapter.OnItemClickListener {


    private lateinit var toolBar: Toolbar
    private lateinit var photoRecyclerView: RecyclerView
    private lateinit var addFolder: LinearLayout
    private lateinit var delete: LinearLayout
    private lateinit var photoSelectAll: ImageView
    private lateinit var photoSelectNumber: TextView
    private lateinit var fab: FloatingActionButton
    private lateinit var photoCancel: LinearLayout
    private lateinit var noImageHint: ImageView
    private lateinit var noImageText: TextView
    private lateinit var editCancel: ImageView
    private lateinit var toolbarGroup: LinearLayout
    private lateinit var editGroup: LinearLayout
    private lateinit var moveImage: LinearLayout
    /**
     * Nullable, unlike the other views, so the banner in onCreate is only set up when the layout
     * provides banner_container.
     */
    private var mExpressContainer: FrameLayout? = null

    /**
     * True when every item in the current listing is selected. It picks the branch selectAllMain
     * takes, and cancelHintFile and deleteFile read it to decide whether to remove the open
     * sub-folder itself.
     */
    private var isSelectAll = false
    private var isEdit = false

    /**
     * Number of selected items, updated alongside selectPath and shown in photoSelectNumber.
     */
    private var index = 0
    /**
     * Sum of the size fields of the selected items. At the root, moveFile refuses to go on while
     * it is 0, for example when only empty folders are selected.
     */
    private var fileSize = 0F

    /**
     * Image objects selected in edit mode; the move, delete and restore actions all walk this
     * list.
     */
    private val selectPath = arrayListOf<Image>()
    /**
     * Preview entries for the listing on screen, in grid order after the folders, so a grid
     * position minus folderNumber indexes into it.
     */
    private val openImageList = arrayListOf<ImageViewInfo>()
    /**
     * Folder entries of the root listing, filled only by getAllFile and refreshData. moveFile
     * offers them as destinations even while a sub-folder is open.
     */
    private val folderList = arrayListOf<Image>()
    /**
     * Navigation stack whose first entry is the root path pushed in onCreate. A size of 1 means
     * the root is shown; any larger size means a sub-folder is open.
     */
    private val backFolderPath = arrayListOf<String>()


    /**
     * Count of folders ahead of the photos in the root listing; getFolderFile sets it to 0.
     */
    private var folderNumber: Int = 0

    lateinit var adapter: PhotoAdapter

    private lateinit var gridLayoutManager: GridLayoutManager

    private lateinit var localImageFolder: File
    private lateinit var localFileList: Array<File>
    /**
     * Folder shown in the grid, passed to SelectAlbumListActivity as the import target when the
     * FAB is tapped.
     */
    private lateinit var currentFolder: String

    /**
     * The dialog fields are assigned only when the matching show method runs. Their dismiss
     * callbacks therefore depend on that call having happened, since reading an unassigned
     * lateinit field throws.
     */
    private lateinit var addFolderFragment: AddFolderFragment

    private lateinit var addFileDialogFragment: AddFileDialogFragment

    private lateinit var cancelHintDialogFragment: CancelHintDialogFragment

    private lateinit var deleteFileDialogFragment: DeleteFileDialogFragment

    /**
     * Count and source paths from the last addPhoto event. The add-file dialog shows the count,
     * and its confirm button deletes those paths.
     */
    private lateinit var addFilePathList: ArrayList<Image>
    private lateinit var addFileNumber: String
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_item, menu)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        // Registration lasts until onDestroy, so moveFolder and addPhoto events are also handled
        // while another activity, such as MoveFileActivity, is on top.
        EventBus.getDefault().register(this)
        findById()
        setClickListener()
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.photo)
        getAllFile()
        // localImageFolder is assigned only inside getAllFile, so this line must stay after that
        // call; the root path becomes the bottom of the navigation stack.
        backFolderPath.add(localImageFolder.absolutePath)
        mExpressContainer?.let { BannerAdUtils.initTTSDKConfig(this,it, "YOUR_BANNER_CODE_ID", 600, 150)}
    }

    /**
     * Returning from another activity, such as the importer or MoveFileActivity, always leaves
     * edit mode, which also clears the selection through selectAllMain.
     */
    override fun onRestart() {
        super.onRestart()
        setToolBarEdit(false)
    }



    /**
     * A single handler for the FAB and all edit-bar buttons, dispatched by view id to one action
     * method each.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.photo_edit_cancel -> {
                setToolBarEdit(false)
            }
            R.id.photo_fab -> {
                var intent = Intent(this,SelectAlbumListActivity::class.java)
                intent.putExtra("folder", currentFolder)
                startActivity(intent)
            }
            R.id.photo_cancel -> cancelHintDialog()
            R.id.photo_move_image -> moveFile()
            R.id.photo_add_folder -> showAddFolderDialog()
            R.id.photo_delete -> showDeleteFileDialog()
            R.id.photo_select_all -> selectAllMain()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home closes the activity rather than going up one folder; only the back key pops
            // backFolderPath.
            R.id.action_edit -> setToolBarEdit(true)
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }


    private fun findById() {
        photoRecyclerView = findViewById(R.id.photo_recyclerview)
        toolbarGroup = findViewById(R.id.photo_toolbar_group)
        editGroup = findViewById(R.id.photo_edit_group)
        toolBar = findViewById(R.id.toolbar)
        mExpressContainer = findViewById(R.id.banner_container)
        fab = findViewById(R.id.photo_fab)
        noImageHint = findViewById(R.id.no_photo_hint)
        noImageText = findViewById(R.id.no_photo_text)
        editCancel = findViewById(R.id.photo_edit_cancel)
        photoCancel = findViewById(R.id.photo_cancel)
        moveImage = findViewById(R.id.photo_move_image)
        addFolder = findViewById(R.id.photo_add_folder)
        delete = findViewById(R.id.photo_delete)
        photoSelectAll = findViewById(R.id.photo_select_all)
        photoSelectNumber = findViewById(R.id.photo_select_num)
    }

    private fun setClickListener() {
        fab.setOnClickListener(this)
        editCancel.setOnClickListener(this)
        photoCancel.setOnClickListener(this)
        moveImage.setOnClickListener(this)
        addFolder.setOnClickListener(this)
        delete.setOnClickListener(this)
        photoSelectAll.setOnClickListener(this)
    }


    /**
     * Returns without doing anything when the receiver is null. Otherwise the optional config
     * lambda fills the Intent for activity type T before it starts; reified makes T::class.java
     * available at runtime.
     */
    private inline fun <reified T : Activity> Context?.startActivityIntent(
        noinline config: (Intent.() -> Unit)? = null
    ) {
        this ?: return
        val intent = Intent(this, T::class.java)
        config?.invoke(intent)
        startActivity(intent)
    }

    /**
     * Leaving edit mode sets isSelectAll to true before calling selectAllMain so that its deselect
     * branch runs, clearing every item's isSelect, index, fileSize and the counter label. Entering
     * it hides the FAB and toolbar and shows the edit bars. The add-folder button appears only at
     * the root, because getAddFolderSureData always creates under the root.
     */
    private fun setToolBarEdit(editMode: Boolean) {

        if (!editMode) {
            fab.visibility = View.VISIBLE
            isEdit = false
            editGroup.visibility = View.GONE
            toolbarGroup.visibility = View.GONE
            toolBar.visibility = View.VISIBLE
            toolBar.isEnabled = true
            toolBar.isClickable = true
            isSelectAll = true
            selectAllMain()
        } else {
            fab.visibility = View.GONE
            isEdit = true
            editGroup.visibility = View.VISIBLE
            toolbarGroup.visibility = View.VISIBLE
            toolBar.visibility = View.INVISIBLE
            toolBar.isEnabled = false
            toolBar.isClickable = false
            if (backFolderPath.size != 1) {
                addFolder.visibility = View.GONE
            } else {
                addFolder.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the first root listing and creates the adapter and the three-column layout manager;
     * refreshData repeats the listing later and reuses this adapter. It relies on openImageList,
     * folderList and folderNumber being empty, as they are at startup.
     */
    private fun getAllFile() {

        localImageFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        currentFolder = localImageFolder.absolutePath
        localFileList = localImageFolder.listFiles()
        val data = ArrayList<Image>()

        sortFiles(localFileList)
        setNoImageState(localFileList.isEmpty())

        for (i in localFileList.indices) {
            val path: String = localFileList[i].absolutePath
            val photoBean = Image()
            photoBean.path = localFileList[i].path
            photoBean.name = localFileList[i].name
            photoBean.size = getSize(localFileList[i]) // 文件大小
            // The branch depends on whether the directory check matches the fresh bean's isFolder
            // value. The first branch registers the entry as a previewable item with count 0. The
            // second lists the entry's children, takes the first child as firstImgPath, stores the
            // child count, bumps folderNumber and records the bean in folderList. For example, a
            // folder holding 4 photos gets count 4 and the path of whichever child listFiles
            // returns first.
            if (FileUtils.isDir(localFileList[i]) == photoBean.isFolder) {
                openImageList.add(ImageViewInfo(path))
                photoBean.isFolder = FileUtils.isDir(localFileList[i])
                photoBean.count = 0
            } else {
                val files = localFileList[i].listFiles()
                if (files.isNotEmpty()) {
                    photoBean.firstImgPath = files[0].toString()
                }
                folderNumber++
                photoBean.count = files.size
                photoBean.isFolder = FileUtils.isDir(localFileList[i])
                folderList.add(photoBean)
            }
            data.add(photoBean)
        }

        adapter = PhotoAdapter()
        photoRecyclerView.adapter = adapter
        gridLayoutManager = GridLayoutManager(this, 3)
        photoRecyclerView.layoutManager = gridLayoutManager
        photoRecyclerView.setHasFixedSize(true)
        adapter.setListData(data, false)
        adapter.setOnItemClickListener(this)
    }

    /**
     * Rebuilds the root listing into the existing adapter. It appends to openImageList and
     * folderList and increments folderNumber without clearing them, so every caller clears those
     * first. Otherwise a second refresh over 2 folders would leave folderNumber at 4 and shift
     * every preview index. The sticky refreshPhotoNumber event it posts is ignored by this
     * activity's own handler.
     */
    private fun refreshData() {

        localImageFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        currentFolder = localImageFolder.absolutePath
        localFileList = localImageFolder.listFiles()
        val data = ArrayList<Image>()

        sortFiles(localFileList)
        setNoImageState(localFileList.isEmpty())

        for (i in localFileList.indices) {
            val path: String = localFileList[i].absolutePath
            val photoBean = Image()
            photoBean.path = localFileList[i].path
            photoBean.name = localFileList[i].name
            photoBean.size = getSize(localFileList[i]) // 文件大小
            if (FileUtils.isDir(localFileList[i]) == photoBean.isFolder) {
                openImageList.add(ImageViewInfo(path))
                photoBean.isFolder = FileUtils.isDir(localFileList[i])
                photoBean.count = 0
            } else {
                val files = localFileList[i].listFiles()
                if (files.isNotEmpty()) {
                    photoBean.firstImgPath = files[0].toString()
                }
                folderNumber++
                photoBean.count = files.size
                photoBean.isFolder = FileUtils.isDir(localFileList[i])
                folderList.add(photoBean)
            }
            data.add(photoBean)
        }

        adapter.setListData(data, false)
        adapter.notifyDataSetChanged()
        EventBus.getDefault().postSticky(ImageEvent("refreshPhotoNumber", ""))
    }

    /**
     * Shows one folder's contents unsorted and without touching folderList. Every child, folder or
     * not, goes into openImageList, and folderNumber is 0, so a grid position indexes the preview
     * list directly. Size and count are not set on these beans.
     */
    private fun getFolderFile(dirPath: String?) {
        openImageList.clear()
        folderNumber = 0
        val file = File(dirPath)
        val files = file.listFiles()
        val data = arrayListOf<Image>()

        setNoImageState(files.isEmpty())
        for (i in files.indices) {
            val path: String = files[i].absolutePath
            val photoBean = Image()
            photoBean.isFolder = FileUtils.isDir(files[i])
            photoBean.path = path
            photoBean.name = files[i].name
            data.add(photoBean)

            openImageList.add(ImageViewInfo(path))
        }

        adapter.setListData(data, false)
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows or hides the empty-state image and text together.
     */
    private fun setNoImageState(isEmpty: Boolean) {
        if (isEmpty) {
            noImageHint.visibility = View.VISIBLE
            noImageText.visibility = View.VISIBLE
        } else {
            noImageHint.visibility = View.GONE
            noImageText.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Acts only on moveFolder, where event.location is the destination folder. A selected folder
     * with a positive size is emptied child by child into the destination and then deleted; a
     * file, or a folder whose size is 0, is moved whole. For example, a selected folder A holding
     * x.jpg with destination B gives B/x.jpg, and A is removed.
     */
    @Subscribe
    fun onReceiveMsg(event: ImageEvent?) {

        if (event!!.message == "moveFolder") {
            val path = event.location
            for (image in selectPath) {
                if (image.isFolder && image.size > 0) {
                    val files = File(image.path)
                        .listFiles()
                    for (file in files) {
                        FileUtils.move(file.path, path + "/" + file.name)
                    }
                    FileUtils.delete(image.path)
                } else {
                    FileUtils.move(image.path, path + "/" + image.name)
                }
            }
            // Shared state is cleared before the root is rebuilt. In a sub-folder one entry is
            // popped, matching the root listing now on screen.
            folderList.clear()
            selectPath.clear()
            openImageList.clear()
            folderNumber = 0
            refreshData()
            supportActionBar?.setTitle(R.string.photo)
            if (backFolderPath.size != 1) {
                backFolderPath.removeAt(backFolderPath.size - 1)
            }
        }
    }

    /**
     * Acts only on addPhoto. It redraws the folder the photos went into, either the root through
     * refreshData or a sub-folder through getFolderFile, then keeps the count and source paths and
     * opens the add-file dialog with that count.
     */
    @Subscribe
    fun onReceiveMsg(event: AddFileEvent?) {
        if (event!!.message == "addPhoto") {
            openImageList.clear()
            folderNumber = 0
            if (event.location == localImageFolder.absoluteFile.toString()) {
                folderList.clear()
                selectPath.clear()
                refreshData()
            }else{
                getFolderFile(event.location)
            }
            addFileNumber = event.number
            addFilePathList = event.filePath
            showAddFileDialog(addFileNumber)
        }
    }

    /**
     * In edit mode a tap toggles isSelect and keeps index, fileSize, selectPath and the label in
     * step. When index reaches the listing size, for example on the third tap over three items,
     * the select-all flag and icon switch on; any deselect switches them off. Outside edit mode a
     * folder opens only if FileUtils.getLength reports more than 0, and its path is pushed onto
     * backFolderPath. A file opens the previewer.
     */
    override fun onItemClick(view: View, position: Int, list: List<Image>) {

        val image = list[position]
        if (isEdit) {
            if (!image.isSelect) {
                index += 1
                image.isSelect = true
                if (index == list.size) {
                    isSelectAll = true
                    photoSelectAll.setImageResource(R.mipmap.icon_add_all)
                } else {
                    photoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
                }
                fileSize += image.size
                photoSelectNumber.text =
                    getString(R.string.selected) + "(" + index + ")"
                selectPath.add(image)
            } else {
                image.isSelect = false
                index -= 1
                isSelectAll = false
                if (index == 0) {
                    photoSelectNumber.text =
                        getString(R.string.selected)
                } else {
                    photoSelectNumber.text =
                        getString(R.string.selected) + "(" + index + ")"
                }
                fileSize -= image.size
                selectPath.remove(image)
                photoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
            }

            // Only the tapped cell is rebound, which is enough to redraw its selection mark.
            adapter.notifyItemRangeChanged(position, 1);
        } else {
            val length = FileUtils.getLength(image.path)
            if (FileUtils.isDir(image.path)) {
                if (length > 0) {
                    currentFolder = image.path
                    getFolderFile(image.path)
                    supportActionBar?.setTitle(image.name)
                    backFolderPath.add(image.path)
                }
            } else {
                openPhoto(position)
            }
        }
    }


    /**
     * Toggles between selecting nothing and everything in adapter.photoList. Deselecting removes
     * only the listed items from selectPath. Selecting rebuilds selectPath from scratch and sums
     * every size into fileSize; for example, sizes 100, 0 and 250 give 350 with a count of 3.
     */
    private fun selectAllMain() {
        if (isSelectAll) {
            for (i in 0 until adapter.photoList.size) {
                selectPath.remove(adapter.photoList[i])
                adapter.photoList[i].isSelect = false
            }
            index = 0
            fileSize = 0F
            photoSelectAll.setImageResource(R.mipmap.icon_no_add_all)
            isSelectAll = false
            photoSelectNumber.text = getString(R.string.selected)
        } else {
            selectPath.clear()
            fileSize = 0F
            for (i in 0 until adapter.photoList.size) {
                fileSize += adapter.photoList[i].size
                selectPath.add(adapter.photoList[i])
                adapter.photoList[i].isSelect = true
            }
            index = adapter.photoList.size
            photoSelectAll.setImageResource(R.mipmap.icon_add_all)
            isSelectAll = true
            photoSelectNumber.text = getString(R.string.selected) + "(" + index + ")"
        }
        adapter.notifyDataSetChanged()

    }

    /**
     * Builds the destination list for MoveFileActivity from the root folders in folderList. In a
     * sub-folder it drops any folder on backFolderPath, so with root folders A, B and C while
     * viewing B, A and C remain. At the root it also needs fileSize above 0 and drops selected
     * folders of positive length. An empty selection or destination list yields a toast instead.
     */
    private fun moveFile() {
        val allFolderFile = arrayListOf<Image>()
        allFolderFile.addAll(folderList)
        if (backFolderPath.size != 1) {
            if (selectPath.size > 0) {
                if (folderList.size > 0) {
                    val removeFile = arrayListOf<Image>()
                    folderList.forEach { file ->
                        if (backFolderPath.contains(file.path)) {
                            removeFile.add(file)
                        }
                    }
                    allFolderFile.removeAll(removeFile)
                    if (allFolderFile.size > 0) {
                        // The list travels as the AllFolder extra; the files themselves move
                        // later, when onReceiveMsg gets a moveFolder event.
                        startActivityIntent<MoveFileActivity> {
                            putExtra("AllFolder", allFolderFile)
                        }
                    } else {
                        Toast.makeText(this, R.string.move_folder_null_hint, Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Toast.makeText(this, R.string.move_folder_null_hint, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.move_file_null_hint, Toast.LENGTH_SHORT).show()
            }
        } else {
            if (selectPath.size > 0 && fileSize > 0) {
                if (folderList.size > 0) {
                    val removeFile = arrayListOf<Image>()
                    folderList.forEach { file ->
                        if (file.isSelect && FileUtils.getLength(file.path) > 0) {
                            removeFile.add(file)
                        }
                    }
                    allFolderFile.removeAll(removeFile)
                    if (allFolderFile.size > 0) {
                        startActivityIntent<MoveFileActivity> {
                            putExtra("AllFolder", allFolderFile)
                        }
                    } else {
                        Toast.makeText(this, R.string.move_folder_null_hint, Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Toast.makeText(this, R.string.move_folder_null_hint, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.move_file_null_hint, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the first selected item decides the location in the restore dialog. old_path holds the
     * directory part of the PhotoDB oldPath, and when no row matches the bundle carries no
     * old_path.
     */
    private fun cancelHintDialog() {
        if (selectPath.size > 0) {
            cancelHintDialogFragment = CancelHintDialogFragment()
            var bundle = Bundle()
            // For a folder, the dialog names the original location of its first file (none for an
            // empty folder). If several database rows match, the last one wins.
            var name = if (FileUtils.isDir(selectPath[0].path)) {
                FileUtils.listFilesInDir(selectPath[0].path).firstOrNull()?.name ?: ""
            } else selectPath[0].name
            var photoDB = LitePal.where("name = ?", name).find(PhotoDB::class.java)
            photoDB.forEach {
                var photoName = FileUtils.getDirName(it.oldPath)

                bundle.putString("old_path", photoName)
            }
            cancelHintDialogFragment.arguments = bundle
            cancelHintDialogFragment.show(supportFragmentManager, "view")
        } else {
            Toast.makeText(this, getString(R.string.cancel_hint_null_photo), Toast.LENGTH_SHORT)
                .show()
        }

    }

    override fun cancelHintCancelData(data: String) {
        cancelHintDialogFragment.dismiss()
    }

    /**
     * Confirming runs cancelHintFile, which dismisses the dialog itself when it completes.
     */
    override fun cancelHintSureData(data: String) {
        cancelHintFile()
    }

    /**
     * Restores each selected item to its PhotoDB.oldPath, matching rows by file name only, and
     * then deletes those rows.
     */
    private fun cancelHintFile() {
        for (image in selectPath) {
            if (FileUtils.isDir(image.path)) {
                // A folder whose path equals the photo_invader string makes the method return at
                // once, so later items, the dismissal and the refresh are all skipped.
                if (image.path == getString(R.string.photo_invader)) {
                    return
                }
                // Each file is moved back to the oldPath recorded at import, its rows are removed,
                // and the folder is then deleted if it was emptied.
                var files = FileUtils.listFilesInDir(image.path)
                for (file in files) {
                    var photoDB = LitePal.where("name = ?", file.name).find(PhotoDB::class.java)
                    photoDB.forEach {
                        FileUtils.move(file.path, it.oldPath)
                    }

                    LitePal.deleteAll(PhotoDB::class.java, "name = ? ", file.name)
                }
                File(image.path).delete()
            } else {
                // A single file is moved to the full oldPath of each matching row. Every row with
                // that name is then deleted; a file with no row stays where it is.
                var photoDB = LitePal.where("name = ?", image.name).find(PhotoDB::class.java)
                photoDB.forEach {
                    FileUtils.move(image.path, it.oldPath)
                }

                LitePal.deleteAll(PhotoDB::class.java, "name = ? ", image.name)
            }
        }
        // If everything in a sub-folder was selected, the emptied sub-folder itself is also deleted
        // before its entry is popped from the stack.
        if (backFolderPath.size != 1) {
            if (isSelectAll) {
                File(backFolderPath[backFolderPath.size - 1]).delete()
            }
            backFolderPath.removeAt(backFolderPath.size - 1)
        }
        // The shared lists and folderNumber are reset before refreshData, and leaving edit mode
        // resets index, fileSize and the select-all flag.
        folderList.clear()
        supportActionBar?.setTitle(R.string.photo)
        openImageList.clear()
        cancelHintDialogFragment.dismiss()
        setToolBarEdit(false)
        folderNumber=0
        refreshData()
    }


    private fun showAddFolderDialog() {
        addFolderFragment = AddFolderFragment()
        addFolderFragment.show(supportFragmentManager, "view")

    }


    override fun getAddFolderCancelData(data: String) {
        addFolderFragment.dismiss()
        setToolBarEdit(false)
    }

    /**
     * Creates the folder directly under the root; for example, Trips becomes the root path plus
     * /Trips. An empty name or an existing directory only shows a toast and leaves the dialog
     * open. On success the dialog closes, edit mode ends and the root is rebuilt with shared state
     * cleared first.
     */
    override fun getAddFolderSureData(data: String) {
        val folderName = localImageFolder.absolutePath + "/" + data
        if (data == "") {
            Toast.makeText(this, R.string.input_folder_name, Toast.LENGTH_SHORT).show()
        } else {
            if (FileUtils.isFileExists(folderName) && FileUtils.isDir(folderName)) {
                Toast.makeText(this, R.string.folder_exist, Toast.LENGTH_SHORT).show()
            } else {
                FileUtils.createOrExistsDir(folderName)

                addFolderFragment.dismiss()
                setToolBarEdit(false)
                folderList.clear()
                selectPath.clear()
                openImageList.clear()
                folderNumber = 0
                refreshData()
            }
        }
    }

    override fun getDeleteFileCancelData(data: String) {
        deleteFileDialogFragment.dismiss()
        setToolBarEdit(false)
    }

    override fun getDeleteFileSureData(data: String) {
        deleteFile()
    }

    /**
     * With nothing selected it only shows a toast and creates no dialog.
     */
    private fun showDeleteFileDialog() {
        if (selectPath.size > 0) {
            deleteFileDialogFragment = DeleteFileDialogFragment()
            deleteFileDialogFragment.show(supportFragmentManager, "deleteFile")
        } else {
            Toast.makeText(this, R.string.delete_file_null_hint, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * For each selected item, removes the PhotoDB rows named after it, or after each file directly
     * inside a folder, and then deletes the path from disk. The photo_invader check returns early,
     * as in cancelHintFile. In a sub-folder with everything selected, the open folder itself is
     * deleted too, and one level is popped so the root is shown.
     */
    private fun deleteFile() {

        for (image in selectPath) {
            if (FileUtils.isDir(image.path)) {
                if (image.path == getString(R.string.photo_invader)) {
                    return
                }
                var files = FileUtils.listFilesInDir(image.path)
                for (file in files) {
                    LitePal.deleteAll(PhotoDB::class.java, "name = ? ", file.name)
                }
            } else {
                LitePal.deleteAll(PhotoDB::class.java, "name = ? ", image.name)
            }
            FileUtils.delete(image.path)
        }
        if (backFolderPath.size != 1) {
            if (isSelectAll) {
                FileUtils.delete(backFolderPath[backFolderPath.size - 1])
            }
            backFolderPath.removeAt(backFolderPath.size - 1)

        }
        folderList.clear()
        supportActionBar?.setTitle(R.string.photo)
        openImageList.clear()
        deleteFileDialogFragment.dismiss()
        setToolBarEdit(false)
        folderNumber=0
        refreshData()
    }


    /**
     * Sets ZoomMediaLoader to an ImageLoader on every call, then opens the previewer on
     * openImageList. The index subtracts folderNumber: at the root with 2 folders, tapping grid
     * position 3 opens preview entry 1. Inside a sub-folder folderNumber is 0, so the position is
     * used as is.
     */
    private fun openPhoto(position: Int) {
        ZoomMediaLoader.getInstance().init(ImageLoader())
        GPreviewBuilder.from(this)
            .setData(openImageList)
            .setCurrentIndex(position - folderNumber)
            .setSingleFling(true)
            .setDrag(true)
            .setType(GPreviewBuilder.IndicatorType.Number)
            .start()
    }


    private fun computeBoundsBackward(firstCompletelyVisiblePos: Int) {
        for (i in firstCompletelyVisiblePos until openImageList.size) {
            var view = gridLayoutManager.findViewByPosition(i)
            val bounds = Rect()
            if (view != null) {
                val thumbView = view.findViewById<ImageView>(R.id.imageView)
                thumbView.getGlobalVisibleRect(bounds)
            }
            openImageList[i].setBounds(bounds)
        }
    }

    /**
     * In a sub-folder it pops one path, clears shared state, rebuilds the root listing and leaves
     * edit mode. At the root it runs the default back handling and finishes.
     */
    override fun onBackPressed() {
        if (backFolderPath.size != 1) {
            backFolderPath.removeAt(backFolderPath.size - 1)
            openImageList.clear()
            folderNumber = 0
            folderList.clear()
            refreshData()
            supportActionBar?.setTitle(R.string.photo)
            setToolBarEdit(false)
        } else {
            super.onBackPressed()
            finish()
        }
    }


    //对files排序：文件夹在前，再按名称（openPhoto 的 position - folderNumber 依赖文件夹在前）
    private fun sortFiles(files: Array<File>) {
        Arrays.sort(files, DirectoriesFirstComparator)
    }

    private val mFilter: FileFilter = DirectoryFileFilter

    /**
     * Recursively adds the lengths of every file below a folder; a plain file returns its own
     * length. A folder holding 100 and 200 byte files plus an empty sub-folder gives 300. An empty
     * folder gives 0, which the moveFolder handler treats as a folder to move whole.
     */
    private fun getSize(file: File): Long {
        val size: Long
        if (file.isDirectory) {
            var foldSize: Long = 0
            for (child: File in file.listFiles()) {
                foldSize += getSize(child)
            }
            size = foldSize
        } else {
            size = file.length()
        }
        return size
    }

    /**
     * Exceptions from show are caught, such as an IllegalStateException when the fragment manager
     * has already saved its state. A ClassNotFoundException is dropped silently and anything else
     * is logged; in either case no dialog appears.
     */
    private fun showAddFileDialog(addFileNumber: String) {
        addFileDialogFragment = AddFileDialogFragment()
        var bundle = Bundle()
        bundle.putString("file_number", addFileNumber)
        addFileDialogFragment.arguments = bundle
        try {
            addFileDialogFragment.show(supportFragmentManager, "view")
        } catch (e: ClassNotFoundException) {

        } catch (e: Exception) {
            Log.d("sss", e.message.toString())
        }
    }


    override fun addFileCancelData(data: String) {
        addFileDialogFragment.dismiss()
    }

    /**
     * Confirming deletes every source path from the last addPhoto event and then dismisses the
     * dialog; cancelling leaves the sources in place.
     */
    override fun addFileSureData(data: String) {
        for (image in addFilePathList) {
            FileUtils.delete(image.path)
        }
        addFileDialogFragment.dismiss()
    }

}
