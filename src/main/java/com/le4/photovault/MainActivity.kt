/*
 * Hosts a three-tab pager whose tab strip and pages are kept in step by listeners wired in
 * onCreate, and shows an exit dialog on back unless a resumed lazy-load fragment takes the key.
 * onCreate also reads a stored apk location, version and message from shared preferences and
 * passes them to getLatestApk, which starts a silent update only when the stored version is
 * numerically above 2. The dialog answers through the ExitDialogCallBack methods, which either
 * dismiss it or finish the activity.
 */
package com.le4.photovault

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.SPStaticUtils
import com.google.android.material.tabs.TabLayout
import com.le4.photovault.ui.main.AbstractLazyLoadFragment
import com.le4.photovault.ui.main.ExitDialogCallBack
import com.le4.photovault.ui.main.ExitDialogFragment
import com.le4.photovault.ui.main.SectionsPagerAdapter
import com.pmm.silentupdate.SilentUpdate

import java.io.Serializable

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), ExitDialogCallBack {

    /**
     * Assigned in onCreate and later used with !!, so touching it before setContentView would
     * throw.
     */
    private var tabLayout: TabLayout? = null;

    private var viewPager: ViewPager? = null;
    /**
     * Created anew on each back press that no fragment consumes; the callbacks act on the latest
     * one.
     */
    private lateinit var exitDialogFragment: ExitDialogFragment;

    /**
     * Filled from shared preferences in onCreate and used as the update's version, apk location
     * and message.
     */
    private lateinit var versionCode: String;
    private lateinit var apkFile: String;
    private lateinit var contxt: String;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tabLayout=findViewById(R.id.tabs);
        viewPager= findViewById(R.id.view_pager);

        tabLayout!!.addTab(tabLayout!!.newTab().setText(R.string.tab_text_1))
        tabLayout!!.addTab(tabLayout!!.newTab().setText(R.string.tab_text_2))
        tabLayout!!.addTab(tabLayout!!.newTab().setText(R.string.tab_text_3))

        // The adapter gets the tab count, 3 here, so pages match tabs one to one.
        val sectionsPagerAdapter = SectionsPagerAdapter(
            this, supportFragmentManager,
            tabLayout!!.tabCount
        )


        viewPager!!.adapter=sectionsPagerAdapter
        // With the limit equal to the page count, all three pages stay alive while swiping.
        viewPager?.setOffscreenPageLimit(tabLayout!!.tabCount);
        // Swipes move the tab indicator, and the listener below makes tab taps move the pager.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager!!.setCurrentItem(tab.position);
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        versionCode= SPStaticUtils.getString("versionCode", "");
        apkFile= SPStaticUtils.getString("apkFile", "");
        contxt=  SPStaticUtils.getString("contxt", "");

        SilentUpdate.setIntervalDay(0);
        getLatestApk(apkFile,versionCode,contxt);

    }
    override fun onBackPressed() {
        //使用onBackPressed()方法是为了方便在fragment中使用返回键
        var fragments = supportFragmentManager.fragments;

        // The shown page (the only resumed one) may consume the key, and then the exit dialog is
        // not shown.
        if (fragments.size > 0) {
            for (fragment in fragments) {
                if (fragment is AbstractLazyLoadFragment && fragment.isResumed) {
                    // A true result means the fragment handled the key, so neither the dialog nor
                    // other fragments see it.
                    if (fragment.onBackPressed()) return

                }
            }
        }
        exitDialogFragment = ExitDialogFragment();
        exitDialogFragment.show(supportFragmentManager, "exit");



    }

    /**
     * Cancel only closes the dialog and keeps the activity; the data string is ignored.
     */
    override fun getExitCancelData(data: String) {
        exitDialogFragment.dismiss()
    }

    /**
     * Confirm ends the activity; the data string is ignored here too.
     */
    override fun getExitSureData(data: String) {
        finish();
    }

    private fun getLatestApk(apkfile:String,versioncode:String,contxt:String) {
        MainScope().launch {
            val versionResult =
                CheckVersionResultPO(apkfile,versioncode,contxt);
            // 只有保存的版本号（按数字比较）大于 2 时才触发更新
            val result = (versionResult.latestVersion.toIntOrNull() ?: 0).compareTo(2);
            if (result > 0) {
                // Only the URL, version and message come from preferences; force is false and
                // extra is empty.
                SilentUpdate.update {
                    this.apkUrl = versionResult.apkUrl
                    this.latestVersion = versionResult.latestVersion
                    this.msg = versionResult.contxt
                    this.force = false
                    this.extra = hashMapOf()
                }

            }
        }
    }

    /**
     * Holder built in getLatestApk that maps apkFile to apkUrl and versionCode to latestVersion.
     */
    class CheckVersionResultPO constructor(
        val apkUrl: String,
        val latestVersion: String,
        val contxt:String
    ): Serializable
}
