/*
 * Serves as the entry screen for importing from a computer. It shows how many files sit in the
 * app's external DCIM directory and in its "WifiVideo" directory, and it opens the transfer, photo
 * and video screens from clicks or the menu. It registers with EventBus in onCreate and
 * unregisters in onDestroy; between those calls an ImageEvent carrying "wifi_add" makes it recount
 * both directories. A banner ad is attached only when the layout supplies its container.
 */
package com.le4.photovault.ui.wifi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.FileUtils
import com.le4.photovault.R
import com.le4.photovault.event.ImageEvent
import com.le4.photovault.util.BannerAdUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ComputerImageActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var toolBar: Toolbar
    private lateinit var video: LinearLayout
    private lateinit var photo: LinearLayout
    private lateinit var startImport: TextView;
    private lateinit var photoNumber: TextView;
    private lateinit var videoNumber: TextView;
    /**
     * Nullable because findViewById may find no banner container; the ad setup below is skipped in
     * that case.
     */
    private var mExpressContainer: FrameLayout? = null


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.computer_item, menu)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_computer_image)
        toolBar = findViewById(R.id.computer_toolbar)
        mExpressContainer =findViewById(R.id.banner_container);
        startImport = findViewById(R.id.computer_start)
        photo = findViewById(R.id.computer_image)
        video = findViewById(R.id.computer_video)
        photoNumber = findViewById(R.id.computer_image_number)
        videoNumber = findViewById(R.id.computer_video_number)
        startImport.setOnClickListener(this)
        photo.setOnClickListener(this)
        video.setOnClickListener(this)

        setToolBar();
        EventBus.getDefault().register(this)
        // Each count is wrapped in parentheses, so three files in the directory show as "(3)". The
        // same two lines are repeated in onReceiveMsg to refresh after an import.
        photoNumber.text = "("+ FileUtils.listFilesInDir(getExternalFilesDir(Environment.DIRECTORY_DCIM)).size+")"
        videoNumber.text = "("+ FileUtils.listFilesInDir(getExternalFilesDir("WifiVideo")).size+")"


        mExpressContainer?.let {

            BannerAdUtils.initTTSDKConfig(this, it,"YOUR_AD_SLOT_ID", 600, 257)
        }
    }

    /**
     * Dispatches on the clicked view's id. A null view or an unknown id matches no branch and does
     * nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.computer_start -> {
                startActivityIntent(this, FileTransferActivity::class.java) {
                    it.putExtra("", "");
                }
            }

            R.id.computer_image -> {
                startActivityIntent(this, WifiPhotoActivity::class.java) {
                    it.putExtra("", "");
                }
            }
            R.id.computer_video -> {
                startActivityIntent(this, WifiVideoActivity::class.java) {
                    it.putExtra("", "");
                }
            }
        }
    }

    private fun setToolBar() {
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.import_computer)
    }

    /**
     * Home closes the screen, and the upload item opens the same transfer screen as the start
     * button. The base result is returned in every case, so the menu item is not reported as
     * consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.computer_upload -> startActivityIntent(this, FileTransferActivity::class.java) {
                it.putExtra("", "");
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds an explicit Intent for clazz, lets the caller's lambda add extras before the launch,
     * and silently does nothing when context is null.
     */
    private fun <T> startActivityIntent(context: Context?, clazz: Class<T>, action: (Intent) -> Unit) {
        if (context == null) {
            return
        }
        val intent = Intent(context, clazz)
        action.invoke(intent)
        context.startActivity(intent)

    }

    /**
     * Runs whenever any ImageEvent is posted to the default EventBus while this activity is
     * registered.
     */
    @Subscribe
    fun onReceiveMsg(event: ImageEvent?) {
        // A null event throws at the !! check. Any message other than "wifi_add" is ignored.
        if (event!!.message == "wifi_add") {
            photoNumber.text = "("+ FileUtils.listFilesInDir(getExternalFilesDir(Environment.DIRECTORY_DCIM)).size+")"
            videoNumber.text = "("+ FileUtils.listFilesInDir(getExternalFilesDir("WifiVideo")).size+")"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
