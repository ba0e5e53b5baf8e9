package com.dorritro.jumpsurge.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Main's tab pages, one fragment each, kept alive while the activity lives. */
class FragmentPagerAdapter(fm: FragmentManager, private val fragments: MutableList<Fragment>) :
    androidx.fragment.app.FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
