/*
 * Holds an ordered list of fragments for a pager; addFragment appends one, and the pager reads
 * them back by position through getItem and getCount. Adding does not notify the pager, so
 * fragments are expected to be added before it first asks for the count.
 */
package com.jalnelix.sword.host.business.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment){
        fragments.add(fragment);
    }
}
