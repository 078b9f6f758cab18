/*
 * Supplies four pager pages, each a FragmentPer built from its position 0 to 3.
 */
package com.solvezo.callscreen.ios.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solvezo.callscreen.ios.fragment.FragmentPer;

public class AdapterPer extends FragmentPagerAdapter {
    public AdapterPer(@NonNull FragmentManager fm) {
        // This behavior moves only the page on screen to the resumed state, so off-screen pages
        // stay started but not resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return FragmentPer.newInstance(position);
    }
}
