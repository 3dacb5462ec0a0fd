/*
 * Supplies the pager with one ImageDetailFragment per url and gives each one the shared
 * ImageActionListener as it is built. The constructor copies the url list, so later changes to the
 * caller's list do not change the pages.
 */
package com.priterel.nowbook.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageViewagerAdapter extends FragmentStatePagerAdapter {

    public List<String> urls;
    public ImageDetailFragment.ImageActionListener listener;
	/**
	 * Holds the page built most recently by getItem, which need not be the page on screen, since
	 * neighbouring pages are built too.
	 */
	public ImageDetailFragment currentFragment;
	
    public ImageViewagerAdapter(FragmentManager fm, List<String> urls, ImageDetailFragment.ImageActionListener l) {
        super(fm);
        if(urls != null) this.urls = new ArrayList<String>(urls);
        if(l != null) this.listener = l;
    }

    @Override
    public Fragment getItem(int position) {
    	currentFragment = ImageDetailFragment.newInstance(urls.get(position));
        currentFragment.setListener(listener);
        return currentFragment;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }
}
