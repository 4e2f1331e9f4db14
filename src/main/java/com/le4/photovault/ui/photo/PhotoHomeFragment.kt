/*
 * Shows how many files sit in the app's external Pictures and Movies folders and offers three
 * buttons that open the photo, video and computer import screens. initView looks up the views and
 * wires the clicks. initData fills in the two counts and starts a banner ad in the banner
 * container. onReceiveMsg rewrites a count when an ImageEvent arrives over the default EventBus,
 * which the fragment listens to from onStart until onDestroy, where the banner is also torn down.
 * initView must run before initData or any event, since both write to lateinit text views.
 */
package com.le4.photovault.ui.photo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.FileUtils
import com.le4.photovault.R
import com.le4.photovault.event.ImageEvent
import com.le4.photovault.ui.main.AbstractLazyLoadFragment
import com.le4.photovault.ui.wifi.ComputerImageActivity
import com.le4.photovault.util.BannerAdUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PhotoHomeFragment : AbstractLazyLoadFragment(), View.OnClickListener {
    override fun getContentViewId(): Int {
        return R.layout.fragment_photo_home
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Only the banner container may be missing; initData skips the ad when it is null.
        mExpressContainer = view?.findViewById(R.id.banner_container)
        // The !! makes a null view throw here, so the later lookups can use view directly.
        photoAdd = view!!.findViewById(R.id.photo_add)
        videoAdd = view.findViewById(R.id.video_add)
        computerAdd = view.findViewById(R.id.computer_add)
        photoNumber = view.findViewById(R.id.import_photo_number)
        videoNumber = view.findViewById(R.id.import_video_number)
        photoAdd.setOnClickListener(this)
        videoAdd.setOnClickListener(this)
        computerAdd.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PhotoHomeViewModel::class.java)
    }

    private lateinit var viewModel: PhotoHomeViewModel
    private lateinit var computerAdd: ImageView
    private lateinit var photoAdd: ImageView
    private lateinit var videoAdd: ImageView
    private lateinit var photoNumber: TextView
    private lateinit var videoNumber: TextView
    private var mExpressContainer: FrameLayout? = null

    companion object {
        fun newInstance() = PhotoHomeFragment()
    }

    override fun initData() {
        super.initData()
        // Both counts read the app-specific external directories, not shared media; with no
        // attached context the paths are null.
        val picturesPath = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath
        val moviesPath = context?.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath

        val photoFiles = FileUtils.listFilesInDir(picturesPath)
        val videoFiles = FileUtils.listFilesInDir(moviesPath)
        // toString is needed because setText with an Int would be read as a string resource id.
        photoNumber.text = photoFiles.size.toString()
        videoNumber.text = videoFiles.size.toString()
        // The ad is started only when both the container and the host activity exist.
        this.mExpressContainer?.let { container ->
            activity?.let { host ->
                BannerAdUtils.initTTSDKConfig(
                    host,
                    container,
                    "945433014",
                    600,
                    257
                )
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.photo_add -> {
                context?.let {
                    val intent = Intent(it, PhotoActivity::class.java)
                    intent.putExtra("", id)
                    it.startActivity(intent)
                }
            }
            R.id.video_add -> {
                context?.let {
                    val intent = Intent(it, VideoActivity::class.java)
                    intent.putExtra("", id)
                    it.startActivity(intent)
                }

            }
            R.id.computer_add -> {
                context?.let {
                    val intent = Intent(it, ComputerImageActivity::class.java)
                    intent.putExtra("", id)
                    it.startActivity(intent)
                }
            }
        }
    }

    private fun <T> startActivityIntent(context: Context?, clazz: Class<T>, action: Intent.() -> Unit) {
        context ?: return
        val intent = Intent(context, clazz).apply(action)
        context.startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run many times; the check keeps a second register call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here means events still arrive while the fragment is stopped but not
        // yet destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        BannerAdUtils.adDestory()
    }

    @Subscribe()
    fun onReceiveMsg(event: ImageEvent?) {
        // A null event throws at the !!, and messages other than the two refresh keys are ignored.
        // Refreshed counts are shown in parentheses, for example "(3)" for three files.
        if (event!!.message == "refreshPhotoNumber") {
            photoNumber.text = "(" + FileUtils.listFilesInDir(context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).size + ")"
        } else if (event.message == "refreshVideoNumber") {
            videoNumber.text = "(" + FileUtils.listFilesInDir(context?.getExternalFilesDir(Environment.DIRECTORY_MOVIES)).size + ")"
        }
    }
}
