/*
 * Builds one bottom-navigation tab by inflating an icon-and-label layout into this LinearLayout.
 * setTabItemData fills the icon, title and text color from a BottomItemInfo, stores that info as
 * the view's tag and makes the view its own click listener. onClick then forwards to whatever
 * listener setBottomClickListener stored, so the receiver gets this view and can read the item
 * back with getTag.
 */
package com.priterel.nowbook.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.nowbook.R;
import com.priterel.nowbook.imageconfig.ImageOptions;
import com.priterel.nowbook.imageload.ImageManager;
import com.priterel.nowbook.model.navigationbar.BottomBarInfo;

/**
 * @description: 底部导航栏每个item的自定义控件
 */
public class BottomItemView extends LinearLayout implements View.OnClickListener {
    private final static String TAG = "TabLayout";
    private ImageView mTabImg;
    private TextView mTabLableTv;
    View.OnClickListener mClickListener;
    private Context mContext;

    public BottomItemView(Context context) {
        this(context, null);
    }

    public BottomItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated however the view is created.
     */
    public BottomItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView(context);
    }

    /**
     * 数据设置
     *
     * @param itemInfo 图标、标题及文字颜色
     */
    public void setTabItemData(BottomBarInfo.BottomItemInfo itemInfo) {
        ImageManager.getInstance().displayImage(itemInfo.icon, mTabImg, ImageOptions.getInstance(), R.mipmap.ic_default);
        mTabLableTv.setText(itemInfo.title);
        // Color.parseColor throws IllegalArgumentException when textColor is not a color string
        // such as "#FF0000".
        mTabLableTv.setTextColor(Color.parseColor(itemInfo.textColor));
        setTag(itemInfo);
        setOnClickListener(this);
    }

    public void setBottomClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    private void setUpView(Context context) {
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_bar_item, this, true);
        mTabImg = findViewById(R.id.mTabImg);
        mTabLableTv = findViewById(R.id.mTabLable);
    }

    @Override
    public void onClick(View v) {
        if(mClickListener!=null){
            mClickListener.onClick(v);
        }
    }
}
