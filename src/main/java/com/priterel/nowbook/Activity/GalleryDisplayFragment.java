/*
 * Displays a set of images in a LogoView, starting at a given index and allowing deletion. The
 * image list, index and key_logo_from value come from saved state when the fragment is recreated,
 * and otherwise from its arguments, using the same keys that onSaveInstanceState writes. Deleting
 * the last remaining image, or tapping any image, finishes the host activity.
 */
package com.priterel.nowbook.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priterel.nowbook.R;
import com.priterel.nowbook.fragment.BaseFragment;
import com.priterel.nowbook.model.LogoBean;
import com.priterel.nowbook.view.LogoView;

import java.util.ArrayList;
import java.util.List;

public class GalleryDisplayFragment extends BaseFragment {

    private LogoView logoView;
    private LogoBean[] logos;
    int position;
    private View rootView;
    int logoFrom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so a recreated fragment keeps the values
        // it saved rather than its original ones.
        if(savedInstanceState != null){
            logos = (LogoBean[]) savedInstanceState.getSerializable("LOGO_LIST");
            position = savedInstanceState.getInt("LOGO_POSITION");
            logoFrom = savedInstanceState.getInt("key_logo_from");
        }else{
            Bundle bundle = getArguments();
            if(bundle != null){
                logos = (LogoBean[]) bundle.getSerializable("LOGO_LIST");
                position = bundle.getInt("LOGO_POSITION");
                logoFrom = bundle.getInt("key_logo_from");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("LOGO_LIST", logos);
        outState.putInt("LOGO_POSITION", position);
        outState.putInt("key_logo_from", logoFrom);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_display,container,false);
        initView();
        return rootView;
    }


    private void initView(){
        logoView = rootView.findViewById(R.id.logo_viewpage);
        // LogoView gets new beans that hold only the url; no other field of the originals is
        // passed on.
        List<LogoBean> temp = new ArrayList<>();
        for(int i = 0;i<logos.length;i++){
            LogoBean bean =new LogoBean();
            bean.url = logos[i].url;
            temp.add(bean);
        }
        logoView.setFrom(logoFrom);
        logoView.setDataList(temp);
        logoView.setPosition(position);

        logoView.setOnDeleteListener(new LogoView.OnDeleteListener() {
            @Override
            public void onDelete(View v, int position, List<LogoBean> dataList) {
                if (dataList != null && dataList.size() > 0) {
                    // After a removal the index stays the same, now showing the next image, unless
                    // the removed image was last; the index then moves to the new last. With three
                    // images, deleting index 2 shows index 1, and deleting index 0 keeps index 0.
                    int lastIndex = dataList.size() - 1;

                    dataList.remove(position);
                    // The getView() check makes sure the fragment still has its view before it
                    // finishes the activity.
                    if (dataList.size() == 0 && getView() != null) {
                        getActivity().finish();
                        return;
                    }
                    if (position == lastIndex) {
                        position = dataList.size() - 1;
                    }
                    logoView.setDataList(dataList,position);
                    logoView.setPosition(position);

                }

            }
        });

        logoView.setOnItemClickListener(new LogoView.OnItemClickListener() {
            @Override
            public void onItemClick(View headView, int position, List<LogoBean> temp) {
                if(getView() != null){
                    getActivity().finish();
                }
            }
        });

    }



}
