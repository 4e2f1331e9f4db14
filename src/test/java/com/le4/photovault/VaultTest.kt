/*
 * Robolectric tests that run the photo and video vault screens from start to finish: browsing
 * folders, previewing, adding media from device albums, creating folders, moving, restoring files
 * to their recorded origin and deleting. Each test seeds files under the app's external Pictures
 * and Movies directories and a DCIM tree. It opens screens through controllers kept in one list
 * and reads results from adapters, toasts, started intents, the file system and LitePal rows. A
 * screen that starts another is stopped first by openNext and brought back later by back, in the
 * same lifecycle order the system uses.
 */
package com.le4.photovault

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.le4.photovault.TestSupport.app
import com.le4.photovault.TestSupport.idle
import com.le4.photovault.TestSupport.nextStarted
import com.le4.photovault.TestSupport.toast
import com.le4.photovault.db.PhotoDB
import com.le4.photovault.db.VideoDB
import com.le4.photovault.ui.photo.*
import com.previewlibrary.GPreviewActivity
import mediastore.MediaStoreProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Runs under Robolectric, so activities, fragments, toasts and started intents are simulated in
 * the JVM, and every test begins with the directories that setUp has just emptied.
 */
@RunWith(RobolectricTestRunner::class)
class VaultTest {
    /**
     * Holds every controller that open creates, in creation order. tearDown walks it backwards so
     * later screens are destroyed before the ones beneath them, and openNext and back find a
     * screen's controller here by identity.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()
    /**
     * These are getters, not stored values, so each access asks the application of the current
     * test. The !! assumes the simulated external storage is present.
     */
    private val pics get() = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    private val movies get() = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
    /**
     * DCIM under the external storage root holds the album folders the tests seed for adding, and
     * the original paths that restore writes back to.
     */
    private val dcim get() = File(Environment.getExternalStorageDirectory(), "DCIM")

    @Before
    fun setUp() {
        // Storage permissions are granted up front so screens that check them list files at once.
        // The album-list test denies write access again to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers MediaStoreProvider under MediaStore's authority so the app's media queries
        // resolve to it inside the test.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // Deletes and recreates the three roots so files left by an earlier test cannot change
        // listings or counts. mkdirs runs after the delete, so each root exists even when a test
        // seeds nothing in it.
        listOf(pics, movies, dcim).forEach { it.deleteRecursively(); it.mkdirs() }
    }

    /** Destroys the screens, so they leave EventBus. */
    @After
    fun tearDown() = controllers.reversed().forEach { c ->
        listOf({ c.pause() }, { c.stop() }, { c.destroy() }).forEach { runCatching(it) }
    }

    /**
     * Builds the activity, records its controller and runs it through setup. It then idles the
     * main looper so posted work such as list loading finishes before the caller inspects the
     * screen.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get().also { idle() }

    /** Opens the screen [from] started, stopping [from] as the system would. */
    private fun openNext(from: Activity): Activity {
        // Pausing and stopping the caller first matches the order in which the system covers a
        // screen. first throws if from was not opened through open.
        controllers.first { it.get() === from }.pause().stop()
        // Reading nextStarted consumes the recorded intent, so a later check sees only activities
        // started after this one.
        val intent = nextStarted() ?: throw AssertionError("no activity was started")
        // The class comes from the intent's component, so one helper opens whichever screen was
        // started and keeps its extras.
        return open(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /** Brings [a] back to the front after the screens above it finished. */
    private fun back(a: Activity) { controllers.first { it.get() === a }.restart().resume(); idle() }

    /**
     * Writes 64 bytes of value 7 so every seeded file is non-empty with a known size. Missing
     * parent folders are created, so a nested album path needs no separate mkdirs.
     */
    private fun file(dir: File, name: String) = File(dir, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { 7 }) }

    /**
     * RecyclerView binds view holders only after layout, so the list is measured and laid out at a
     * fixed 480 by 4000 pixels. The tall size lets rows further down be laid out too.
     */
    private fun list(a: Activity, id: Int): RecyclerView = a.findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    /**
     * Clicks the row's item view after a fresh layout. The !! fails the test when that position
     * has no bound holder, and idling lets effects of the click, such as reloading the list,
     * complete.
     */
    private fun tap(a: Activity, id: Int, pos: Int) {
        list(a, id).findViewHolderForAdapterPosition(pos)!!.itemView.performClick(); idle()
    }

    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }

    /**
     * Passes the toolbar's inflated menu item straight to onOptionsItemSelected, the same handler
     * a menu tap reaches, without opening the overflow.
     */
    private fun menu(a: AppCompatActivity, toolbar: Int, item: Int) {
        a.onOptionsItemSelected(a.findViewById<Toolbar>(toolbar).menu.findItem(item)); idle()
    }

    /**
     * Returns the root view of the most recently listed attached fragment of type F. On failure
     * the message includes the latest toast, which shows any hint the screen gave instead of the
     * dialog.
     */
    private inline fun <reified F : Fragment> dialog(a: AppCompatActivity): View =
        a.supportFragmentManager.fragments.filterIsInstance<F>().lastOrNull { it.isAdded }?.view
            ?: throw AssertionError("no ${F::class.java.simpleName} shown; last toast: ${toast()}")

    /**
     * Names in adapter order, which is the row order that tap's positions refer to.
     */
    private fun names(a: PhotoActivity) = a.adapter.photoList.map { it.name }
    private fun names(a: VideoActivity) = a.adapter.videoList.map { it.name }
    private fun title(a: AppCompatActivity) = a.supportActionBar!!.title.toString()
    /**
     * The LitePal rows whose name column equals name; an empty list means the file has no record.
     */
    private fun photoRows(name: String) = LitePal.where("name = ?", name).find(PhotoDB::class.java)

    @Test
    fun browseFoldersFirstOpenFolderAndPreviewAtThatPhoto() {
        val x = file(File(pics, "b_album"), "x.jpg")
        File(pics, "c_empty").mkdirs()
        val a = file(pics, "a.jpg")
        file(pics, "d.jpg")
        val act = open(PhotoActivity::class.java)
        // Folders come first, including the empty one, then files.
        assertEquals(listOf("b_album", "c_empty", "a.jpg", "d.jpg"), names(act))

        tap(act, R.id.photo_recyclerview, 1)          // empty folder: stays
        assertEquals(listOf("b_album", "c_empty", "a.jpg", "d.jpg"), names(act))
        // The title stays the screen's default string because the empty folder was not entered.
        assertEquals(app.getString(R.string.photo), title(act))
        tap(act, R.id.photo_recyclerview, 0)
        assertEquals(listOf("x.jpg"), names(act))
        assertEquals("b_album", title(act))
        // Inside b_album, position 0 is x.jpg, so the preview must open at x's path.
        tap(act, R.id.photo_recyclerview, 0)
        assertPreview(x)
        // Back inside a folder returns to the root listing instead of finishing the activity.
        act.onBackPressed(); idle()
        assertEquals(listOf("b_album", "c_empty", "a.jpg", "d.jpg"), names(act))
        assertFalse(act.isFinishing)

        tap(act, R.id.photo_recyclerview, 2)          // a.jpg sorts before the folders by name
        assertPreview(a)
    }

    /**
     * Takes the intent the click started and checks that it targets GPreviewActivity. The URL list
     * entry at the given position must equal photo's path. A missing position extra gives -1, and
     * the lookup then throws.
     */
    private fun assertPreview(photo: File) {
        val intent = nextStarted()!!
        assertEquals(GPreviewActivity::class.java.name, intent.component!!.className)
        val urls = intent.getStringArrayListExtra(GPreviewActivity.KEY_URLS)!!
        assertEquals(photo.absolutePath, urls[intent.getIntExtra(GPreviewActivity.KEY_POSITION, -1)])
    }

    @Test
    fun addPhotosFromAlbumCopiesRecordsAndConfirmDeletesOriginals() {
        val cam = File(dcim, "Camera")
        // Three photos in DCIM/Camera and one in DCIM/Screens make two albums, and the Camera row
        // must report 3.
        val (p1, p2, p3) = listOf("p1.jpg", "p2.jpg", "p3.jpg").map { file(cam, it) }
        file(File(dcim, "Screens"), "s.png")
        val photo = open(PhotoActivity::class.java)
        click(photo, R.id.photo_fab)
        val albums = openNext(photo) as SelectAlbumListActivity
        // The fab passes the folder being shown, here the Pictures root, as the destination extra.
        assertEquals(pics.absolutePath, albums.intent.getStringExtra("folder"))
        val row = list(albums, R.id.select_album_recyclerview).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Camera", row.findViewById<TextView>(R.id.select_album_list_name).text.toString())
        assertEquals("3", row.findViewById<TextView>(R.id.select_album_list_number).text.toString())
        assertEquals(2, albums.adapter.itemCount)
        tap(albums, R.id.select_album_recyclerview, 0)

        // Tapping the album starts AddPhotoActivity, and openNext stops the album list first,
        // which leaves two stopped screens beneath.
        val add = openNext(albums) as AddPhotoActivity
        assertEquals(listOf("p1.jpg", "p2.jpg", "p3.jpg"), add.adapter.photoList.map { it.name })
        tap(add, R.id.add_photo_recyclerview, 0)
        tap(add, R.id.add_photo_recyclerview, 1)
        // The title tracks the selection count: two taps give 2, add_all selects all three, and
        // tapping p3 again drops it back to 2.
        assertEquals("已选择(2)", title(add))
        menu(add, R.id.add_photo_toolbar, R.id.add_all)
        assertEquals("已选择(3)", title(add))
        tap(add, R.id.add_photo_recyclerview, 2)      // deselect p3
        assertEquals("已选择(2)", title(add))
        // Confirming copies the selected files into Pictures, records each copy and finishes both
        // the add screen and the album list.
        click(add, R.id.add_photo_button)

        assertTrue(add.isFinishing && albums.isFinishing)
        // Equal sizes show the copy carries all 64 bytes of the original.
        assertEquals(p1.readBytes().size, File(pics, "p1.jpg").length().toInt())
        assertFalse(File(pics, "p3.jpg").exists())
        val row1 = photoRows("p2.jpg").single()
        // oldPath keeps the album location for a later restore; newPath keeps the vault location.
        assertEquals(p2.path, row1.oldPath)
        assertEquals(File(pics, "p2.jpg").path, row1.newPath)
        assertTrue(photoRows("p3.jpg").isEmpty())
        // Resuming PhotoActivity shows the new files and the dialog that offers to delete the
        // originals.
        back(photo)
        assertEquals(listOf("p1.jpg", "p2.jpg"), names(photo))

        val confirm = dialog<AddFileDialogFragment>(photo)
        assertEquals("新增2个隐私文件被成功保护！", confirm.findViewById<TextView>(R.id.add_file_number).text.toString())
        confirm.findViewById<View>(R.id.add_file_sure).performClick(); idle()
        // The DCIM originals are deleted only after the dialog is confirmed. p3 was never
        // selected, so it stays, and the vault copies are untouched.
        assertFalse(p1.exists() || p2.exists())
        assertTrue(p3.exists() && File(pics, "p1.jpg").exists())
    }

    @Test
    fun editNewFolderMoveRestoreDelete() {
        val origin = File(dcim, "Camera")
        for (n in listOf("a.jpg", "b.jpg")) {
            file(pics, n)
            // These rows describe a.jpg and b.jpg as if they had been added from DCIM/Camera,
            // which gives restore an original path. No files are created at that origin.
            PhotoDB().apply { name = n; oldPath = File(origin, n).path; newPath = File(pics, n).path }.save()
        }
        File(pics, "f1").mkdirs()
        val act = open(PhotoActivity::class.java)
        menu(act, R.id.toolbar, R.id.action_edit)
        click(act, R.id.photo_add_folder)
        dialog<AddFolderFragment>(act).apply {
            findViewById<EditText>(R.id.add_folder_name).setText("f2")
            findViewById<View>(R.id.add_folder_sure).performClick()
        }
        // Idling after the click lets the folder be created and the list reload before the
        // asserts.
        idle()
        assertTrue(File(pics, "f2").isDirectory)
        assertEquals(listOf("f1", "f2", "a.jpg", "b.jpg"), names(act))
        tap(act, R.id.photo_recyclerview, 3)         // the preview still matches the listing
        assertPreview(File(pics, "b.jpg"))

        // move a.jpg into f1
        menu(act, R.id.toolbar, R.id.action_edit)
        tap(act, R.id.photo_recyclerview, 2)
        click(act, R.id.photo_move_image)
        // The move button starts MoveFileActivity with the current directory's folders in the
        // AllFolder extra. Tapping one moves the selection there and finishes the screen.
        val move = openNext(act) as MoveFileActivity
        assertEquals(listOf("f1", "f2"), (move.intent.getSerializableExtra("AllFolder") as List<*>).map { (it as com.le4.photovault.bean.Image).name })
        tap(move, R.id.move_file_recyclerview, 0)
        assertTrue(move.isFinishing)
        back(act)
        assertTrue(File(pics, "f1/a.jpg").exists())
        assertFalse(File(pics, "a.jpg").exists())
        assertEquals(listOf("f1", "f2", "b.jpg"), names(act))
        tap(act, R.id.photo_recyclerview, 2)
        assertPreview(File(pics, "b.jpg"))

        // restore a.jpg from inside f1 to its recorded original path
        tap(act, R.id.photo_recyclerview, 0)
        menu(act, R.id.toolbar, R.id.action_edit)
        tap(act, R.id.photo_recyclerview, 0)
        click(act, R.id.photo_cancel)
        dialog<CancelHintDialogFragment>(act).apply {
            // The hint shows the directory of a.jpg's recorded oldPath with a trailing slash, even
            // though the file was moved into f1 after the row was saved.
            assertEquals(origin.path + "/", findViewById<TextView>(R.id.cancel_hint_path).text.toString())
            findViewById<View>(R.id.cancel_hint_sure).performClick()
        }
        idle()
        assertTrue(File(origin, "a.jpg").exists())
        assertFalse(File(pics, "f1/a.jpg").exists())
        // Restoring removes the record together with the vault file.
        assertTrue(photoRows("a.jpg").isEmpty())

        // delete b.jpg with its row
        menu(act, R.id.toolbar, R.id.action_edit)
        // The position is looked up by name because the listing changed after the restore.
        tap(act, R.id.photo_recyclerview, names(act).indexOf("b.jpg"))
        click(act, R.id.photo_delete)
        dialog<DeleteFileDialogFragment>(act).findViewById<View>(R.id.delete_file_sure).performClick(); idle()
        assertFalse(File(pics, "b.jpg").exists())
        assertTrue(photoRows("b.jpg").isEmpty())
        assertFalse("b.jpg" in names(act))
    }

    @Test
    fun restoreWithAnEmptyFolderFirstKeepsFilesThatHaveNoRecord() {
        val origin = File(dcim, "Camera")
        // Pictures and Movies get the same layout: an empty folder e, and a folder f holding one
        // recorded file and one file with no record.
        for ((root, ext) in listOf(pics to "jpg", movies to "mp4")) {
            File(root, "e").mkdirs()
            file(File(root, "f"), "r.$ext"); file(File(root, "f"), "keep.$ext")
        }
        PhotoDB().apply { name = "r.jpg"; oldPath = File(origin, "r.jpg").path; newPath = File(pics, "f/r.jpg").path }.save()
        VideoDB().apply { name = "r.mp4"; oldPath = File(origin, "r.mp4").path; newPath = File(movies, "f/r.mp4").path }.save()
        // Runs the same steps on the photo screen and the video screen, each with its own toolbar,
        // list and cancel button ids.
        for ((screen, ids) in listOf(PhotoActivity::class.java to listOf(R.id.toolbar, R.id.photo_recyclerview, R.id.photo_cancel),
                VideoActivity::class.java to listOf(R.id.video_toolbar, R.id.video_recyclerview, R.id.video_cancel))) {
            val act = open(screen) as AppCompatActivity
            menu(act, ids[0], R.id.action_edit)
            tap(act, ids[1], 0)                        // e, empty, selected first
            tap(act, ids[1], 1)
            click(act, ids[2])
            dialog<CancelHintDialogFragment>(act).findViewById<View>(R.id.cancel_hint_sure).performClick(); idle()
        }
        // Selecting folders restores the recorded files inside them to their oldPath and leaves
        // files with no row where they are. The empty e, selected first, is removed and does not
        // stop the run.
        for ((root, ext) in listOf(pics to "jpg", movies to "mp4")) {
            assertTrue(File(origin, "r.$ext").exists())
            assertTrue(File(root, "f/keep.$ext").exists())
            assertFalse(File(root, "e").exists() || File(root, "f/r.$ext").exists())
        }
    }

    @Test
    fun editRefusalsNothingSelectedNoTargetAndFolderNames() {
        file(pics, "a.jpg")
        val act = open(PhotoActivity::class.java)
        menu(act, R.id.toolbar, R.id.action_edit)
        // With nothing selected, each action shows its own hint toast and does nothing else.
        for ((button, hint) in listOf(R.id.photo_cancel to R.string.cancel_hint_null_photo,
                R.id.photo_move_image to R.string.move_file_null_hint, R.id.photo_delete to R.string.delete_file_null_hint)) {
            click(act, button)
            assertEquals(app.getString(hint), toast())
        }
        tap(act, R.id.photo_recyclerview, 0)
        click(act, R.id.photo_move_image)               // no folder to move into
        assertEquals(app.getString(R.string.move_folder_null_hint), toast())
        // No activity is started when there is no folder to move into.
        assertEquals(null, nextStarted())

        File(pics, "f1").mkdirs()
        click(act, R.id.photo_add_folder)
        val d = dialog<AddFolderFragment>(act)
        // An empty name and the name of an existing folder each produce their own hint instead of
        // creating a folder.
        for ((name, hint) in listOf("" to R.string.input_folder_name, "f1" to R.string.folder_exist)) {
            d.findViewById<EditText>(R.id.add_folder_name).setText(name)
            d.findViewById<View>(R.id.add_folder_sure).performClick(); idle()
            assertEquals(app.getString(hint), toast())
        }
        // Only the seeded file and f1 remain, so neither refused name created anything.
        assertEquals(listOf("a.jpg", "f1"), pics.list()!!.sorted())

        val video = open(VideoActivity::class.java)
        menu(video, R.id.video_toolbar, R.id.action_edit)
        click(video, R.id.video_cancel)
        assertEquals(app.getString(R.string.cancel_hint_null_video), toast())
    }

    @Test
    fun albumListAsksForStorageAccessAndListsOnceGranted() {
        file(File(dcim, "Camera"), "p1.jpg")
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Denying write access makes the screen request it instead of listing albums.
        shadowOf(app).denyPermissions(*perms)
        val albums = open(SelectAlbumListActivity::class.java, Intent(app, SelectAlbumListActivity::class.java).putExtra("folder", pics.path))
        // No adapter is set until the permission arrives.
        assertEquals(null, list(albums, R.id.select_album_recyclerview).adapter)
        assertEquals(perms.toList(), shadowOf(albums).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*perms)
        // Grants the permission, then delivers the result by calling the callback directly; 0 is
        // PackageManager.PERMISSION_GRANTED.
        albums.onRequestPermissionsResult(SelectAlbumListActivity.REQUEST_CODE_FILE, perms, intArrayOf(0)); idle()
        // The list holds one row, the Camera album with p1.jpg.
        assertEquals(1, list(albums, R.id.select_album_recyclerview).adapter!!.itemCount)
    }

    @Test
    fun videoVaultAddIntoFolderRestoreAndPlay() {
        val m1 = file(File(dcim, "Video"), "m1.mp4")
        val m2 = file(File(dcim, "Video"), "m2.mp4")
        file(File(movies, "vf"), "old.mp4")
        file(movies, "top.mp4")
        val act = open(VideoActivity::class.java)
        assertEquals(listOf("vf", "top.mp4"), names(act))
        tap(act, R.id.video_recyclerview, 0)
        assertEquals(listOf("old.mp4"), names(act))

        // The fab is pressed from inside vf, which makes vf the destination passed to the add
        // screen.
        click(act, R.id.video_fab)
        val add = openNext(act) as AddVideoActivity
        val vf = File(movies, "vf")
        assertEquals(vf.absolutePath, add.intent.getStringExtra("folder"))
        // The add screen lists the DCIM/Video files directly, with no album step.
        assertEquals(listOf("m1.mp4", "m2.mp4"), add.adapter.videoList.map { it.name })
        menu(add, R.id.add_video_toolbar, R.id.add_all)
        assertEquals("已选择(2)", title(add))
        click(add, R.id.add_video_button)

        // The files land in the folder being shown, vf, not in the Movies root.
        assertTrue(File(vf, "m1.mp4").exists() && File(vf, "m2.mp4").exists())
        assertFalse(File(movies, "m1.mp4").exists())
        back(act)
        val row = LitePal.where("name = ?", "m1.mp4").find(VideoDB::class.java).single()
        assertEquals(m1.path, row.oldPath)
        assertEquals(File(vf, "m1.mp4").path, row.newPath)
        // Only membership is checked, not order.
        assertEquals(setOf("old.mp4", "m1.mp4", "m2.mp4"), names(act).toSet())
        dialog<AddFileDialogFragment>(act).findViewById<View>(R.id.add_file_sure).performClick(); idle()
        assertFalse(m1.exists() || m2.exists())

        // restore m2 to where it came from
        menu(act, R.id.video_toolbar, R.id.action_edit)
        // m2's position is looked up by name because the listing order is not fixed by this test.
        tap(act, R.id.video_recyclerview, names(act).indexOf("m2.mp4"))
        click(act, R.id.video_cancel)
        dialog<CancelHintDialogFragment>(act).findViewById<View>(R.id.cancel_hint_sure).performClick(); idle()
        assertTrue(m2.exists())
        assertFalse(File(vf, "m2.mp4").exists())
        // Restoring removes m2's VideoDB row along with its vault copy.
        assertTrue(LitePal.where("name = ?", "m2.mp4").find(VideoDB::class.java).isEmpty())

        // play m1 from inside vf
        tap(act, R.id.video_recyclerview, names(act).indexOf("vf"))
        // Inside vf, tapping a video starts PlayVideoActivity with its path and name as extras
        // instead of a preview.
        tap(act, R.id.video_recyclerview, names(act).indexOf("m1.mp4"))
        val intent = nextStarted()!!
        assertEquals(PlayVideoActivity::class.java.name, intent.component!!.className)
        assertEquals(File(vf, "m1.mp4").absolutePath, intent.getStringExtra("play_path"))
        assertEquals("m1.mp4", intent.getStringExtra("play_name"))
        val play = open(PlayVideoActivity::class.java, intent)
        // The VideoView's shadow reports the URI it was given, which must be the path passed in
        // play_path.
        val view = shadowOf(play.findViewById<android.widget.VideoView>(R.id.videoView))
        assertEquals(File(vf, "m1.mp4").absolutePath, view.videoURIString)
    }
}
