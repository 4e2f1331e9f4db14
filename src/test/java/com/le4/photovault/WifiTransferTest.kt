/*
 * Robolectric tests for receiving files from a computer over Wi-Fi and managing them on the phone.
 * ComputerImageActivity shows counts of received photos and videos, and its start button opens
 * FileTransferActivity. That screen shows free space and an http address built from the Wi-Fi IP
 * and port 12345, and starts WebService. The tests create that service from the recorded start and
 * POST multipart forms to it over loopback. Photos land in the app's DCIM directory and videos in
 * WifiVideo, and later tests browse, preview, move and delete them through the Wi-Fi photo and
 * video screens.
 */
package com.le4.photovault

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.le4.photovault.TestSupport.app
import com.le4.photovault.TestSupport.idle
import com.le4.photovault.TestSupport.nextStarted
import com.le4.photovault.TestSupport.toast
import com.le4.photovault.bean.Image
import com.le4.photovault.ui.photo.PlayVideoActivity
import com.le4.photovault.ui.wifi.ComputerImageActivity
import com.le4.photovault.ui.wifi.FileTransferActivity
import com.le4.photovault.ui.wifi.WebService
import com.le4.photovault.ui.wifi.WifiPhotoActivity
import com.le4.photovault.ui.wifi.WifiVideoActivity
import com.previewlibrary.GPreviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import mediastore.MediaStoreProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WifiTransferTest {
    /**
     * Holds the controllers of every opened screen, so close can tear them all down.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Set by startService; stays null when a test never starts the server.
     */
    private var service: ServiceController<WebService>? = null

    /**
     * Received photos and videos live in these app-specific external directories; the getters
     * re-read them from each test's application.
     */
    private val dcim get() = app.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!
    private val videos get() = app.getExternalFilesDir("WifiVideo")!!

    @After
    fun close() {
        opened.forEach { it.pause().stop().destroy() }  // unregisters them from EventBus
        service?.destroy()  // frees port 12345
    }

    /**
     * Unlike openNext callers in the other tests, this does not idle after setup; callers idle
     * where they need to.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()

    /**
     * Opens the activity the app started last, with its intent, without stopping the screen that
     * started it; away adds that lifecycle step.
     */
    private fun openNext(): Activity {
        val intent = nextStarted()!!
        return open(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /**
     * Recreates dir with one file per name, each holding its own name as text, so a test starts
     * from exact contents.
     */
    private fun files(dir: File, vararg names: String) {
        dir.deleteRecursively(); dir.mkdirs()
        names.forEach { File(dir, it).writeText(it) }
    }

    /**
     * Sets both the NetworkInfo that ConnectivityManager reports for TYPE_WIFI and WifiManager's
     * connection info. Without an ip, the info keeps its default address.
     */
    private fun setWifi(state: NetworkInfo.State, ip: String? = null) {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state))
        val info = ShadowWifiInfo.newInstance()
        if (ip != null) shadowOf(info).setInetAddress(InetAddress.getByName(ip))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    /** Creates the service FileTransferActivity started, as the system would. */
    private fun startService() {
        // Robolectric records the startService call without running the service. Building
        // WebService from that intent and calling create is what brings the server up for the
        // posts.
        val intent = shadowOf(app).nextStartedService
        assertEquals(WebService::class.java.name, intent.component!!.className)
        service = Robolectric.buildService(WebService::class.java, intent).create()
    }

    /** POSTs a multipart form; each part is (file name, content type, body). Returns the answer. */
    private fun post(vararg parts: Triple<String, String, String>): String {
        val boundary = "----wifitest"
        // Each part is a form field named file with its filename and content type, and lines end
        // in CRLF. The closing boundary carries two trailing dashes.
        val body = buildString {
            parts.forEach { (name, type, data) ->
                append("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$name\"\r\n")
                append("Content-Type: $type\r\n\r\n$data\r\n")
            }
            append("--$boundary--\r\n")
        }.toByteArray(Charsets.UTF_8)
        // Connects over loopback on port 12345, the same port the transfer screen shows.
        val c = URL("http://127.0.0.1:12345/").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        c.outputStream.use { it.write(body) }
        // The server must answer 200 even when it stores nothing.
        assertEquals(200, c.responseCode)
        // Idles afterwards so work handed to the main looper, such as refreshing the counts, runs
        // before the caller asserts.
        return c.inputStream.bufferedReader().readText().also { idle() }
    }

    /** Text of the latest toast, also of utilcode's ToastUtils, which sets it on the toast's view. */
    /** The screen is covered by the next one (started by the app) while block runs, then shown again. */
    private fun away(a: Activity, block: (Activity) -> Unit) {
        // Pauses and stops a as if another screen covered it, and runs block on the started
        // screen. It then restarts and resumes a so its resume handling runs before the caller
        // asserts.
        val c = opened.first { it.get() === a }
        c.pause().stop()
        block(openNext())
        c.restart().resume()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Lays the list out at 1080 by 1920 so view holders exist before the click.
     */
    private fun clickItem(a: Activity, list: Int, position: Int) {
        val rv = a.findViewById<RecyclerView>(list)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Edit mode from the toolbar menu, selects the rows, clicks the action and confirms its dialog if one opens. */
    private fun edit(a: AppCompatActivity, toolbar: Int, list: Int, rows: IntArray, action: Int, folderName: String? = null) {
        // Idles first so pending setup work has run before the edit menu item is looked up.
        idle()
        a.onOptionsItemSelected(a.findViewById<Toolbar>(toolbar).menu.findItem(R.id.action_edit))
        rows.forEach { clickItem(a, list, it) }
        a.findViewById<View>(action).performClick()
        idle()
        // Returns when no DialogFragment is attached, as after move, which starts a screen instead
        // of a dialog.
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull() ?: return
        folderName?.let { dialog.requireView().findViewById<EditText>(R.id.add_folder_name).setText(it) }
        // With a folder name the open dialog is the add-folder one; otherwise the delete
        // confirmation's button is clicked.
        dialog.requireView().findViewById<View>(if (folderName != null) R.id.add_folder_sure else R.id.delete_file_sure).performClick()
        idle()
    }

    private fun previewed(): String {
        val intent = nextStarted()!!
        assertEquals(GPreviewActivity::class.java.name, intent.component!!.className)
        // Returns the URL at the preview's start position; a missing position extra gives -1, and
        // the lookup then throws.
        return intent.getStringArrayListExtra(GPreviewActivity.KEY_URLS)!![intent.getIntExtra(GPreviewActivity.KEY_POSITION, -1)]
    }

    @Test
    fun computerImportCountsAndUploadOverWifiLandsFilesAndRefreshesCounts() {
        files(dcim, "old.jpg")
        files(videos)
        setWifi(NetworkInfo.State.CONNECTED, "192.168.1.5")
        val computer = open(ComputerImageActivity::class.java)
        // One seeded photo and no videos.
        assertEquals("(1)", text(computer, R.id.computer_image_number))
        assertEquals("(0)", text(computer, R.id.computer_video_number))

        computer.findViewById<View>(R.id.computer_start).performClick()
        val transfer = openNext()
        // Free space must appear as a decimal number followed by a byte unit.
        assertTrue(text(transfer, R.id.file_transfer_device_size).matches(Regex("手机可用空间：[\\d.]+[A-Z]*B")))
        // The address joins the IP set by setWifi with port 12345.
        assertEquals("http://192.168.1.5:12345", text(transfer, R.id.file_transfer_wifi_ip))
        startService()

        // One form uploads a photo with a non-ASCII name and a video with an upper-case extension.
        val page = post(Triple("照片.jpg", "image/jpeg", "jpegdata"), Triple("clip.MP4", "video/mp4", "mp4data"))
        // The answer is the upload page again, containing its multipart form.
        assertTrue(page.contains("enctype=\"multipart/form-data\""))
        assertEquals("jpegdata", File(dcim, "照片.jpg").readText())
        assertEquals("mp4data", File(videos, "clip.MP4").readText())
        // The computer screen stayed open, and its counts updated after the upload.
        assertEquals("(2)", text(computer, R.id.computer_image_number))
        assertEquals("(1)", text(computer, R.id.computer_video_number))
    }

    @Test
    fun transferScreenToastsOffWifiAndFollowsWifiChanges() {
        setWifi(NetworkInfo.State.DISCONNECTED)
        val transfer = open(FileTransferActivity::class.java)
        idle()
        assertEquals("wifi已断开，请连接wifi后再操作...", toast())
        // While disconnected, the address field stays empty.
        assertEquals("", text(transfer, R.id.file_transfer_wifi_ip))

        fun change(state: NetworkInfo.State, ip: String?) {
            ShadowToast.reset()
            setWifi(state, ip)
            // Sends the broadcast the screen listens for, carrying the new NetworkInfo in the
            // extra, after updating the managers so later queries agree with it.
            app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state)))
            idle()
        }
        change(NetworkInfo.State.CONNECTING, null)
        assertEquals("wifi连接中，请稍等...", toast())
        change(NetworkInfo.State.CONNECTED, null)  // connected, no address yet
        assertEquals("", text(transfer, R.id.file_transfer_wifi_ip))
        // Without an address, the screen treats CONNECTED as still connecting.
        assertEquals("wifi连接中，请稍等...", toast())
        change(NetworkInfo.State.CONNECTED, "10.0.0.23")
        assertEquals("http://10.0.0.23:12345", text(transfer, R.id.file_transfer_wifi_ip))
    }

    @Test
    fun uploadWithoutFileOrOfOtherTypeStoresNothingAndLeavingStopsService() {
        files(dcim, "old.jpg")
        files(videos)
        setWifi(NetworkInfo.State.CONNECTED, "192.168.1.5")
        val computer = open(ComputerImageActivity::class.java)
        val transfer = open(FileTransferActivity::class.java)
        startService()
        // a browser sends an empty file part when nothing was chosen
        assertTrue(post(Triple("", "application/octet-stream", "")).contains("<form"))
        post(Triple("notes.txt", "text/plain", "text"))
        // Neither the empty part nor the text file was stored, and the photo count stays at 1.
        assertEquals(listOf("old.jpg"), dcim.list()!!.toList())
        assertEquals(0, videos.list()!!.size)
        assertEquals("(1)", text(computer, R.id.computer_image_number))
        // Destroying the transfer screen stops WebService. Removing its controller keeps close
        // from destroying it a second time.
        opened.first { it.get() === transfer }.pause().stop().destroy().also { opened.remove(it) }
        assertEquals(WebService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun receivedPhotosPreviewNewFolderMoveBrowseAndDelete() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)  // folder covers in the move list
        files(dcim, "a.jpg", "b.jpg")
        File(dcim, "old").mkdir(); File(dcim, "old/x.jpg").writeText("x")
        val computer = open(ComputerImageActivity::class.java)
        computer.findViewById<View>(R.id.computer_image).performClick()
        val photos = openNext() as WifiPhotoActivity
        val list = R.id.photo_recyclerview
        clickItem(photos, list, 2)  // old, a.jpg, b.jpg
        assertEquals(File(dcim, "b.jpg").path, previewed())

        // Empty rows plus a folder name make edit click add folder and fill in the dialog.
        edit(photos, R.id.toolbar, list, intArrayOf(), R.id.photo_add_folder, "album")
        assertTrue(File(dcim, "album").isDirectory)
        clickItem(photos, list, 2)  // album, old, a.jpg, b.jpg
        assertEquals(File(dcim, "a.jpg").path, previewed())

        // Selecting a.jpg and clicking move starts MoveFileActivity; edit finds no dialog and
        // returns.
        edit(photos, R.id.toolbar, list, intArrayOf(2), R.id.photo_move_image)
        away(photos) { move ->
            assertEquals(listOf("album", "old"), (move.intent.getSerializableExtra("AllFolder") as List<*>).map { (it as Image).name })
            clickItem(move, R.id.move_file_recyclerview, 0)
        }
        assertTrue(File(dcim, "album/a.jpg").isFile)
        assertFalse(File(dcim, "a.jpg").exists())
        clickItem(photos, list, 2)  // album, old, b.jpg
        assertEquals(File(dcim, "b.jpg").path, previewed())

        clickItem(photos, list, 0)  // opens album
        assertEquals("album", photos.supportActionBar!!.title)
        clickItem(photos, list, 0)
        assertEquals(File(dcim, "album/a.jpg").path, previewed())

        // Back leaves album for the DCIM root before editing there.
        photos.onBackPressed()
        edit(photos, R.id.toolbar, list, intArrayOf(2), R.id.photo_delete)
        // b.jpg is gone, and the count of 2 includes the photos inside album and old.
        assertEquals(listOf("album", "old"), dcim.list()!!.sorted())
        assertEquals("(2)", text(computer, R.id.computer_image_number))
    }

    @Test
    fun receivedVideosPlayNewFolderMoveAndDelete() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        files(videos, "v.mp4", "w.mp4")
        val computer = open(ComputerImageActivity::class.java)
        computer.findViewById<View>(R.id.computer_video).performClick()
        val video = openNext() as WifiVideoActivity
        val list = R.id.video_recyclerview
        // Position 0 is v.mp4, so tapping it starts PlayVideoActivity with v's path.
        clickItem(video, list, 0)
        val play = nextStarted()!!
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        assertEquals(File(videos, "v.mp4").path, play.getStringExtra("play_path"))

        edit(video, R.id.video_toolbar, list, intArrayOf(), R.id.video_add_folder, "clips")
        assertTrue(File(videos, "clips").isDirectory)
        edit(video, R.id.video_toolbar, list, intArrayOf(2), R.id.video_move_image)  // clips, v, w
        away(video) { clickItem(it, R.id.move_file_recyclerview, 0) }
        assertTrue(File(videos, "clips/w.mp4").isFile)

        edit(video, R.id.video_toolbar, list, intArrayOf(1), R.id.video_delete)  // clips, v
        assertEquals(listOf("clips"), videos.list()!!.toList())
        assertEquals("(1)", text(computer, R.id.computer_video_number))
        // Opens clips, then plays its only entry, w.mp4.
        clickItem(video, list, 0)
        clickItem(video, list, 0)
        assertEquals(File(videos, "clips/w.mp4").path, nextStarted()!!.getStringExtra("play_path"))
    }
}
