package com.le4.photovault.ui.main

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.le4.photovault.ui.photo.PhotoHomeFragment
import com.le4.photovault.ui.setting.SettingsFragment
import com.le4.photovault.ui.webview.WebViewFragment

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(private val myContext: Context, fm: FragmentManager, internal var totalTabs: Int) : FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Positions 0, 1 and 2 map to the photo, settings and web view pages.
     */
    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        return when(position) {
            0 -> {
                PhotoHomeFragment()
            }
            1 -> {
                SettingsFragment()
            }
            2 -> WebViewFragment()
            else -> PhotoHomeFragment()
        }
    }

    /**
     * totalTabs must match the number of tabs shown, or pages and tabs go out of step.
     */
    override fun getCount(): Int {
        return totalTabs
    }
}
