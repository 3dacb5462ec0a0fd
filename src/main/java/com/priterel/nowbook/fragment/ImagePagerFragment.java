/*
 * Pages through a list of image urls, one ImageDetailFragment per page, starting at a chosen
 * index. newInstance stores the list and the start index as arguments. onCreateView takes the
 * position from saved state when there is one, reads the list, attaches the page listener and then
 * builds the adapter, which copies both the list and the detail listener. Page changes go to a
 * PageEventListener with the total and the page url, plus near-end and near-start hints.
 * setDetailListener must run before the view is created, because the adapter captures the listener
 * only then.
 */
package com.priterel.nowbook.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priterel.nowbook.R;
import com.priterel.nowbook.view.pic.FixedTouchViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends BaseFragment {

    private List<String> urls;
    private int currentPosition;
    private PageEventListener listener;
    FixedTouchViewPager pager;
    private ImageDetailFragment.ImageActionListener detailListener;
    private ImageViewagerAdapter adapter;

    public static ImagePagerFragment newInstance(ArrayList<String> urls, int pos) {
        final ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("params_urls", urls);
        bundle.putInt("params_cur_pos", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ImagePagerFragment() {
        urls = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_image_pager_layout, container, false);
        pager = v.findViewById(R.id.pager);
        // A position saved by onSaveInstanceState wins over the start index given to newInstance.
        if(savedInstanceState != null){
            currentPosition = savedInstanceState.getInt("state_position");
        }else {
            currentPosition = getArguments().getInt("params_cur_pos");
        }
        // The arguments outlive a recreation, so the url list is read from them on both paths.
        ArrayList<String> list = getArguments().getStringArrayList("params_urls");
        // A missing list becomes an empty one, so later code sees a list rather than null.
        if (list == null) {
            urls = new ArrayList<String>();
        } else {
            urls = list;
        }

        // The listener is added before the adapter is set, so a selection made by setCurrentItem
        // in setupAdapter can reach it.
        addPageListener();
        setupAdapter(urls);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the shown page under the key that onCreateView reads back after recreation.
        if(pager != null)outState.putInt("state_position", pager.getCurrentItem());
    }

    private void setupAdapter(List<String> urls){
        adapter = new ImageViewagerAdapter(getChildFragmentManager(), urls, detailListener);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPosition);
        // At position 0 the pager is already on that item, so setCurrentItem raises no
        // onPageSelected. This call sends the first onPageChanged by hand.
        if(currentPosition == 0) notifyInitialPage();
    }

    private void notifyInitialPage(){
        if(listener != null) listener.onPageChanged(0, getPageCount(), urls.get(0));
    }

    public void addPageListener(){
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(listener != null) listener.onPageChanged(position, getPageCount(), urls.get(position));
                // The near-end and near-start hints are posted to the pager's queue, so they run
                // after this selection callback returns.
                if(isNearEnd(position)){
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) listener.onNearEnd();
                        }
                    });
                }

                if(isNearStart(position)){
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) listener.onNearStart();
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * True only for the second-to-last page of a list longer than two; with 5 pages that is
     * position 3.
     */
    private boolean isNearEnd(int position){
        if(pager.getAdapter() == null) return false;
        if(pager.getAdapter().getCount() > 2 && position == (pager.getAdapter().getCount() - 2))return true;
        else return false;
    }

    /**
     * With more than two pages only position 2 counts; with 5 pages, index 2 does and 0 or 1 do
     * not. With one or two pages every selection counts.
     */
    private boolean isNearStart(int position){
        if(pager.getAdapter() == null) return false;
        if(pager.getAdapter().getCount() > 2 && position == 2)return true;
        else if(pager.getAdapter().getCount() == 2)return true;
        else if(pager.getAdapter().getCount() == 1)return true;
        else return false;
    }

    /**
     * Reads the count from the adapter, which holds its own copy of the urls, and returns 0 before
     * an adapter is set.
     */
    private int getPageCount(){
        if(pager.getAdapter() == null) return 0;
        return pager.getAdapter().getCount();
    }

    public void setDetailListener(ImageDetailFragment.ImageActionListener listener){
        this.detailListener = listener;
    }

    public interface PageEventListener{
        void onPageChanged(int curentPage, int total, String url);
        void onNearEnd();
        void onNearStart();
    }

}
