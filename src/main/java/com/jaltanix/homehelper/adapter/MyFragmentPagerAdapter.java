/*
 * Serves pages from a fragment list fixed at construction. FragmentPagerAdapter keeps created
 * fragments in the FragmentManager and calls getItem only for a page it does not already hold, so
 * later edits to the list may not show.
 */
package com.jaltanix.homehelper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

//fragment的适配器
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments;
    public MyFragmentPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie within the list; the page count is the list size.
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }
}
