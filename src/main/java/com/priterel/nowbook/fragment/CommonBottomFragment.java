/*
 * Builds a horizontal navigation bar in code from a BottomBarInfo passed through the "EXTRA_BEAN"
 * argument. onCreate reads the info back. onCreateView sizes and colours a LinearLayout from it
 * and adds one BottomItemView per item. Each item click is forwarded, with that item's
 * BottomItemInfo, to the listener set through setItemClickListener.
 */
package com.priterel.nowbook.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.model.navigationbar.BottomBarInfo;
import com.priterel.nowbook.model.navigationbar.BottomBarInfo.BottomItemInfo;
import com.priterel.nowbook.utils.DensityUtils;
import com.priterel.nowbook.view.BottomItemView;

/**
 * navigation bar fragment
 */
public class CommonBottomFragment extends BaseFragment {
    private BottomBarInfo barInfo;
    /**
     * This is read at click time, not when the view is created, so it can be set before or after
     * onCreateView; while it is null, clicks are ignored.
     */
    private OnBottomItemClickListener itemClickListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public static CommonBottomFragment newInstance(BottomBarInfo barInfo){
        CommonBottomFragment fragment = new CommonBottomFragment();
        Bundle args = new Bundle();
        // The info is stored as a Serializable and cast back in onCreate under the same key.
        args.putSerializable("EXTRA_BEAN",barInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            barInfo = (BottomBarInfo) getArguments().getSerializable("EXTRA_BEAN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        // Without bar info, an empty LinearLayout with no styling is returned.
        if (barInfo != null) {
                // The height is a dp value held as a string: "50" becomes dip2px(context, 50)
                // pixels. A string that is not an integer makes Integer.parseInt throw
                // NumberFormatException.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(BasicConfig.getInstance().getContext(),Integer.parseInt(barInfo.height)));
                rootView.setLayoutParams(lp);
                rootView.setVerticalGravity(Gravity.CENTER_VERTICAL);
                // Color.parseColor throws IllegalArgumentException for a colour it cannot parse,
                // such as an empty string.
                rootView.setBackgroundColor(Color.parseColor(barInfo.color));
                rootView.setOrientation(LinearLayout.HORIZONTAL);
                // A null or empty item list leaves the bar sized and coloured but with no
                // children.
                if (barInfo.items != null && barInfo.items.size() > 0) {
                    for (int i = 0; i < barInfo.items.size(); i++) {
                        BottomItemInfo info = barInfo.items.get(i);
                        BottomItemView itemView = new BottomItemView(getActivity());
                        itemView.setTabItemData(info);
                        // Width 0 with weight 1 splits the bar evenly whatever the content: with
                        // four items, each gets a quarter of the width.
                        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemLp.weight = 1.0f;
                        itemLp.width = 0;
                        itemView.setLayoutParams(itemLp);
                        itemView.setBottomClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The item is identified through the clicked view's tag; a click
                                // whose tag is missing or is not a BottomItemInfo is dropped.
                                Object obj = v.getTag();
                                if(obj != null && obj instanceof BottomItemInfo && itemClickListener != null){
                                    BottomItemInfo info = (BottomItemInfo) obj;
                                    itemClickListener.onBottomItemClick(info);
                                }
                            }
                        });
                        rootView.addView(itemView);
                    }
                }
        }
        return rootView;
    }


    public void setItemClickListener(OnBottomItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnBottomItemClickListener{
        void onBottomItemClick(BottomItemInfo data);
    }
}
