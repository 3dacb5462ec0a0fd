/*
 * Generic RecyclerView adapter base that keeps the item list and inflates a fixed layout when one
 * is given, leaving view holder creation to subclasses through onCreateVH. Binding attaches a
 * shared click listener. Binds that carry payloads go to updateLocalView for partial updates
 * instead of a full bind. setData and update replace the list contents in place.
 */
package com.priterel.nowbook.menu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 标准adapter
 *
 * @param <T>
 * @param <VH>
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> data;
    protected Context context;

    public interface OnItemClickListener<VH> {
        void onItemClick(VH holder, int position);
    }

    protected int layout;
    protected OnItemClickListener<VH> onItemClick;

    public BaseRecyclerAdapter(Context context, int layout, List<T> data) {
        this.layout = layout;
        this.data = data;
        this.context = context;
    }

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // With the layout-less constructor, layout stays 0, so onCreateVH receives a null view and
        // must inflate its own.
        if (layout != 0) {
            View v = LayoutInflater.from(context).inflate(layout, parent, false);
            return onCreateVH(parent, viewType, v);
        }
        return onCreateVH(parent, viewType, null);
    }

    protected abstract VH onCreateVH(ViewGroup parent, int viewType, View v);


    public List<T> getData() {
        // Creates the list on demand, so callers always get a non-null list that is the adapter's
        // own.
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public T getItem(int position) {
        // Out-of-range positions and a missing list give null instead of throwing.
        if (data == null || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // Subclasses overriding this must call super to keep item clicks. Rows bound before
        // setOnItemClick stay without a listener until they are rebound.
        if (onItemClick != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported position follows
                    // moves made after binding.
                    onItemClick.onItemClick(holder, holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * 有载荷时只更新局部view
     *
     * @param holder
     * @param position
     * @param payloads
     */
    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // No payloads means a full bind. Any payload sends the row to updateLocalView, which does
        // nothing unless overridden.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            updateLocalView(holder, position, payloads);
        }
    }

    /**
     * 更新本地数据
     *
     * @param holder
     * @param position
     * @param payload
     */
    public void updateLocalView(VH holder, int position, List<Object> payload) {

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnItemClick(OnItemClickListener<VH> onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * 更新ui
     *
     * @param data
     */
    public void update(List<T> data) {
        setData(data);
        // Refreshes every row after the copy, without per-item change notices.
        notifyDataSetChanged();
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(List<T> data) {
        // The list is refilled in place, so a list passed to the constructor is changed too.
        // Passing the adapter's own list, for example from getData(), clears it before copying and
        // leaves it empty.
        if (this.data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data.clear();
        }
        if (data != null) {
            this.data.addAll(data);
        } else {
            this.data.clear();
        }
    }


    protected int getColorRes(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * 特殊方法扩展点
     */
    public void extraMethod(Object... params) {

    }
}
