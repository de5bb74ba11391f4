/*
 * A RecyclerView adapter that keeps its own copy of the guard list and shows each guard as an 80
 * by 80 pixel ImageView loaded by Glide. setNewData replaces the copy and redraws every row.
 */
package com.raldalor.npl.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raldalor.npl.R;
import com.raldalor.npl.bean.UserBaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of guards' avatars in the live room.
 */
public class GuardAdapter extends RecyclerView.Adapter<GuardAdapter.Holder> {
    private final List<UserBaseBean> data = new ArrayList<>();

    public void setNewData(List<UserBaseBean> list) {
        // Clears first, so a null list empties the row rather than keeping the old guards.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView avatar = new ImageView(parent.getContext());
        avatar.setLayoutParams(new RecyclerView.LayoutParams(80, 80));
        return new Holder(avatar);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The cast holds because onCreateViewHolder makes every item view an ImageView. The
        // default head shows while loading and on failure.
        Glide.with(holder.itemView.getContext()).load(data.get(position).getAvatar()).placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head).into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
