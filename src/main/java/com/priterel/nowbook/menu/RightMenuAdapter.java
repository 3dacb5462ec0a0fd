/*
 * Adapter for a popup list of right-hand menu entries. Each row shows an entry's title and an icon
 * loaded from its URL through ImageManager, with a default image.
 */
package com.priterel.nowbook.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterel.nowbook.R;
import com.priterel.nowbook.imageconfig.ImageOptions;
import com.priterel.nowbook.imageload.ImageManager;
import com.priterel.nowbook.model.navigationbar.RightMenuInfo;

import java.util.ArrayList;

public class RightMenuAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Must not be null: getCount and getMenuInfo read it directly.
     */
    private ArrayList<RightMenuInfo> menuItems;
    private int popupWidth;

    @Override
    public Object getItem(int position) {
        return getMenuInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public int getCount() {
        return this.menuItems.size();
    }

    public RightMenuAdapter(Context context, ArrayList<RightMenuInfo> menuItems, int popupWidth) {
        this.context = context;
        this.menuItems = menuItems;
        this.popupWidth = popupWidth;
        this.inflater = LayoutInflater.from(this.context);
    }

    private class ViewHolder{
        TextView title;
        ImageView icon;
    }

    public RightMenuInfo getMenuInfo(int position) {
        return this.menuItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RightMenuInfo menu = getMenuInfo(position);
        ViewHolder holder;
        holder = new ViewHolder();
        // A fresh row is inflated on each call and convertView is ignored, so rows are not
        // recycled. The holder is attached as tag but not read back here.
        convertView = this.inflater.inflate(R.layout.top_popup_item, null);

        holder.title = convertView.findViewById(R.id.popup_tv);
        holder.icon = convertView.findViewById(R.id.popup_iv);
        convertView.setTag(holder);

        // A null entry leaves the inflated row's layout defaults untouched.
        if (menu != null) {
            String title = menu.title;
            String iconUrl = menu.icon;

            holder.title.setText(title);

            ImageManager.getInstance().displayImage(iconUrl, holder.icon, ImageOptions.getInstance(), R.mipmap
                    .ic_default);
        }
        return convertView;
    }
}
