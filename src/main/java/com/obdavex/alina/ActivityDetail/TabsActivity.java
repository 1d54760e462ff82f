/*
 * Base class for tabbed screens. A subclass supplies a layout, the tab titles and one fragment per
 * position, and onCreate builds a ViewPager adapter from those hooks and links the TabLayout to
 * it. titles() sets the page count, so tab() must handle every position from 0 to that length
 * minus one. The adapter calls the hooks again whenever it needs a page or a title, so their
 * answers must stay the same.
 */
package com.obdavex.alina.ActivityDetail;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obdavex.alina.R;

/**
 * A screen of two or more fragments, one a tab: its layout holds the "tabs" TabLayout over the
 * "pager" ViewPager.
 */
public abstract class TabsActivity extends AppCompatActivity {

    protected abstract int layout();

    /** The string of each tab's title, in tab order. */
    protected abstract int[] titles();

    protected abstract Fragment tab(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab's fragment reach the
        // resumed state; the other tabs stop at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tab(position);
            }

            @Override
            public int getCount() {
                return titles().length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles()[position]);
            }
        });
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
    }
}
