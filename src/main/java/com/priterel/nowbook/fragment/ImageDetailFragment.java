/*
 * Shows one image full screen in a zoomable PhotoView, taking its url from the "url" argument that
 * newInstance stores. onCreate reads the url before onCreateView uses it to choose a loader and to
 * report long presses. Taps and long presses go to an ImageActionListener set through setListener.
 * Until a listener is set, both gestures are ignored.
 */
package com.priterel.nowbook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priterel.nowbook.R;
import com.priterel.nowbook.imageconfig.ImageOptions;
import com.priterel.nowbook.imageload.ImageManager;
import com.priterel.nowbook.view.photoView.PhotoView;
import com.priterel.nowbook.view.photoView.OnPhotoTapListener;

public class ImageDetailFragment extends BaseFragment {

    private ImageActionListener listener;
    private PhotoView photoView;
    private String url;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.logoview_item, container, false);
        photoView = v.findViewById(R.id.logo_pic);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x,float y) {
                if(listener != null) listener.onPhotoTap();
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null) listener.onLongPress(url);
                // Returning false leaves the long click unconsumed, so reporting it to the
                // listener does not claim the event.
                return false;
            }
        });
        // GIFs go through loadOriginal with the activity. Other images use displayImage with the
        // shared ImageOptions and with R.mipmap.ic_default passed as the default image.
        if(ImageManager.isGif(url))
        	ImageManager.getInstance().loadOriginal(getActivity(),url,photoView);
        else
        	ImageManager.getInstance().displayImage(url, photoView, ImageOptions.getInstance(), R.mipmap.ic_default);
        return v;
    }

    public void setListener(ImageActionListener l) {
        this.listener = l;
    }

    public interface ImageActionListener {
        void onPhotoTap();
        void onLongPress(String url);
    }
}
