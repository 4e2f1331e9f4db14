/*
 * Lets the user pick images from one folder and copy them into another, recording each copy in the
 * database. onCreate reads both folder paths from the launching intent and calls openPhotoList,
 * which fills a three-column grid once storage write permission is granted. Taps on grid cells and
 * the select-all menu item keep the selection list, the selected count, the select-all flag and
 * the toolbar title in step. Pressing either add view copies the selected files, saves a PhotoDB
 * row per successful copy, posts a sticky AddFileEvent and closes the screen.
 */
package com.le4.photovault.ui.photo

import android.os.Bundle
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
import com.le4.photovault.bean.Image
import com.le4.photovault.db.PhotoDB
import com.le4.photovault.event.AddFileEvent
import com.le4.photovault.util.FileManager

import me.zhanghai.android.effortlesspermissions.EffortlessPermissions

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

import pub.devrel.easypermissions.AfterPermissionGranted

class AddPhotoActivity : AppCompatActivity(), View.OnClickListener, AddPhotoAdapter.OnItemClickListener {

    /**
     * Number of currently selected images; it is shown in the toolbar title and compared with the
     * list size to decide when everything is selected.
     */
    private var index = 0
    private var isSelectAll = false
    private lateinit var addPhotoRecyclerView: RecyclerView
    lateinit var adapter: AddPhotoAdapter
    private lateinit var addPhotoButtonBg : View
    private lateinit var addPhotoButton : ImageView
    /**
     * Images chosen so far, in tap order; finishThis copies exactly these.
     */
    private val selectPath = ArrayList<Image>()
    private lateinit var albumFolderPath : String
    private lateinit var folderPath : String
    private lateinit var selectAll : MenuItem
    private val mListener = FileUtils.OnReplaceListener { _, _ -> true }
    private lateinit var toolBar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_photo)

        // Opens the LitePal database up front, before any PhotoDB row is saved.
        LitePal.getDatabase()

        // 绑定控件
        toolBar = findViewById(R.id.add_photo_toolbar)
        addPhotoRecyclerView = findViewById(R.id.add_photo_recyclerview)
        addPhotoButtonBg = findViewById(R.id.add_photo_button_background)
        addPhotoButton = findViewById(R.id.add_photo_button)
        addPhotoButtonBg.setOnClickListener(this)
        addPhotoButton.setOnClickListener(this)
        // 初始化
        setSupportActionBar(toolBar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)  //显示返回按钮
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setTitle(R.string.selected)
        // Both extras are required: a missing one makes the non-null assertion throw and the
        // activity fails to start.
        albumFolderPath = intent.getStringExtra("AlbumFolderPath")!!
        folderPath = intent.getStringExtra("folderPath")!!
        openPhotoList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_video_toolbar_item, menu)
        // Kept so the selection handlers can swap its icon between the all-selected and
        // not-all-selected states.
        selectAll = menu?.findItem(R.id.add_all)!!
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> {  //点击返回按钮
                finish()
            }
            R.id.add_all ->{
                selectAllMain()
            }
        }
        // After handling either item, the event still goes to the superclass, whose return value
        // is reported.
        return super.onOptionsItemSelected(item)
    }

    // 系统权限回调
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EffortlessPermissions
        EffortlessPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    // 权限请求
    @AfterPermissionGranted(1)
    fun openPhotoList(){
        val perms = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Already have permission, perform the actual data access
        if (EffortlessPermissions.hasPermissions(this, perms)) {
            val fileManager = FileManager.getInstance(this)
            val imgList = fileManager.getImgListByDir(albumFolderPath)
            // 初始化适配器
            adapter = AddPhotoAdapter()
            addPhotoRecyclerView.adapter = adapter
            addPhotoRecyclerView.layoutManager = GridLayoutManager(this, 3)
            addPhotoRecyclerView.setHasFixedSize(true)
            adapter.setOnItemClickListener(this)
            // The listener is attached before the data arrives, so every cell shown can report
            // taps back to onItemClick.
            adapter.setListData(imgList, false)
        } else {
            // Do not have permissions, request them now
            EffortlessPermissions.requestPermissions(this, "没有权限", 1, perms)
        }
    }

    // RecyclerView 点击事件
    override fun onItemClick(view: View?, position: Int, list: List<Image>) {
        if (!list[position].isSelect) {
            // With 3 images, selecting the third raises index from 2 to 3, which equals the list
            // size, so the select-all flag is set, its icon switches and the title reads the
            // selected label followed by (3).
            index += 1
            list[position].isSelect = true
            if(index == list.size){
                isSelectAll = true
                selectAll.setIcon(R.mipmap.icon_add_all_w)
            }
            supportActionBar?.setTitle("${getString(R.string.selected)}(${index})")
            selectPath.add(list[position])
        } else {
            // Deselecting any image always clears the select-all flag and icon; once the count
            // drops to 0 the title reverts to the bare label without a number.
            list[position].isSelect = false
            index -= 1
            isSelectAll = false
            if(index == 0){
                supportActionBar?.setTitle(getString(R.string.selected))
            }else{
                supportActionBar?.setTitle("${getString(R.string.selected)}(${index})")
            }
            selectPath.remove(list[position])
            selectAll.setIcon(R.mipmap.icon_no_add_all_w)
        }
        // Only the tapped cell is redrawn to show its new state.
        adapter.notifyItemRangeChanged(position, 1)
    }

    // 全选
    private fun selectAllMain(){
        if(adapter == null) return
        // When not everything is selected, the selection list is rebuilt from the whole adapter
        // list so no image appears twice; otherwise every adapter image is removed from it and
        // unmarked.
        if(!isSelectAll){
            selectPath.clear()
            for (i in 0 until adapter.photoList.size){
                selectPath.add(adapter.photoList[i])
                adapter.photoList[i].isSelect = true
            }
            index = adapter.photoList.size
            selectAll.setIcon(R.mipmap.icon_add_all_w)
            isSelectAll = true
            supportActionBar?.setTitle("${getString(R.string.selected)}(${index})")
        }else{
            for (i in 0 until adapter.photoList.size){
                selectPath.remove(adapter.photoList[i])
                adapter.photoList[i].isSelect = false
            }
            index = 0
            selectAll.setIcon(R.mipmap.icon_no_add_all_w)
            isSelectAll = false
            supportActionBar?.setTitle(getString(R.string.selected))
        }
        // Every cell's state may have changed, so the whole grid is refreshed.
        adapter.notifyDataSetChanged()
    }

    // 点击事件
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.add_photo_button -> finishThis()
            R.id.add_photo_button_background -> finishThis()
        }
    }

    // 复制文件并写入数据库
    private fun finishThis(){
        val size = selectPath.size
        val copied = arrayListOf<Image>()
        for(i in 0 until size){
            // Each file keeps its name and lands directly inside the destination folder.
            val oldPath = selectPath[i].path
            // The replace listener always returns true, so a file with the same name already in
            // the target folder is overwritten rather than skipped. A failed copy is left out.
            if (!FileUtils.copy(oldPath, "${folderPath}/${selectPath[i].name}", mListener)) continue
            copied.add(selectPath[i])
            // A database row is written only after a successful copy and pairs the source path
            // with the new path.
            val save = PhotoDB()
            save.name = selectPath[i].name
            save.oldPath = selectPath[i].path
            save.newPath = "${folderPath}/${selectPath[i].name}"
            save.save()
        }
        // Posted as sticky so a subscriber that registers after this screen closes still receives
        // it; the count and list cover only the copied images, so they can be smaller than the
        // selection.
        EventBus.getDefault().postSticky(AddFileEvent("addPhoto", folderPath, copied.size.toString(), copied))
        finish()
    }
}
