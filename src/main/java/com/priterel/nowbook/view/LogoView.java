/*
 * Pairs a ViewPager with its own adapter, created in the constructor, over a list of LogoBean
 * pages. setDataList swaps the list and notifies the adapter; each page inflates its layout, loads
 * the image into a PhotoView and wires tap and long press to the listeners, which receive the
 * current page index and the list. Because getItemPosition answers POSITION_NONE, every change
 * rebuilds all pages.
 */
package com.priterel.nowbook.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priterel.nowbook.R;
import com.priterel.nowbook.imageconfig.ImageOptions;
import com.priterel.nowbook.imageload.ImageManager;
import com.priterel.nowbook.model.LogoBean;
import com.priterel.nowbook.view.photoView.OnPhotoTapListener;
import com.priterel.nowbook.view.photoView.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of zoomable images (one R.layout.logoview_item page per LogoBean). A tap on the photo reports
 * onItemClick; when opened from a source other than 0 a long press reports onDelete.
 */
public class LogoView extends ViewPager {

    /**
     * Held by reference: the list given to setDataList is used as is and passed back to listeners,
     * and the adapter learns of changes only when setDataList calls notifyDataSetChanged.
     */
    private List<LogoBean> dataList = new ArrayList<>();
    /**
     * 0 turns off long-press delete; any other value allows it.
     */
    private int from;
    private OnDeleteListener onDeleteListener;
    private OnItemClickListener onItemClickListener;

    public LogoView(Context context) {
        this(context, null);
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new LogoAdapter());
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setDataList(List<LogoBean> list) {
        dataList = list;
        getAdapter().notifyDataSetChanged();
    }

    public void setDataList(List<LogoBean> list, int position) {
        // Data first, so the pager has the pages before jumping to position without animation.
        setDataList(list);
        setCurrentItem(position, false);
    }

    public void setPosition(int position) {
        setCurrentItem(position, false);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private class LogoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are rebuilt after a change, e.g. a deletion
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.logoview_item, container, false);
            PhotoView photo = (PhotoView) page.findViewById(R.id.logo_pic);
            photo.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView imageView, float x, float y) {
                    if (onItemClickListener != null) {
                        // Reports the pager's current item, the page on screen, rather than the
                        // position this page was built for.
                        onItemClickListener.onItemClick(imageView, getCurrentItem(), dataList);
                    }
                }
            });
            photo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed when delete is not allowed.
                    if (from == 0 || onDeleteListener == null) {
                        return false;
                    }
                    onDeleteListener.onDelete(v, getCurrentItem(), dataList);
                    return true;
                }
            });
            String url = dataList.get(position).url;
            // GIFs go through loadOriginal; other images use displayImage, passing
            // R.mipmap.ic_default.
            if (ImageManager.isGif(url)) {
                ImageManager.getInstance().loadOriginal(getContext(), url, photo);
            } else {
                ImageManager.getInstance().displayImage(url, photo, ImageOptions.getInstance(), R.mipmap.ic_default);
            }
            // The page view itself is the key object, matching isViewFromObject's identity test.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnDeleteListener {
        void onDelete(View v, int position, List<LogoBean> dataList);
    }

    public interface OnItemClickListener {
        void onItemClick(View headView, int position, List<LogoBean> dataList);
    }
}
