/*
 * A ListView adapter over the caller's own list, not a copy, so added messages show after
 * notifyDataSetChanged. Each row is a single TextView.
 */
package com.raldalor.npl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldalor.npl.bean.LiveIMMsg;

import java.util.List;

/**
 * The live room's message lines: chat as "name: message" ("1"), the room tip in yellow ("3").
 */
public class LiveMessageAdapter extends BaseAdapter {
    private final Context context;
    private final List<LiveIMMsg> list;

    public LiveMessageAdapter(Context context, List<LiveIMMsg> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are always TextViews, since this method creates nothing else.
        TextView line = convertView == null ? new TextView(context) : (TextView) convertView;
        LiveIMMsg msg = list.get(position);
        line.setPadding(10, 6, 10, 6);
        // Only type "3" is a tip; every other type, not just "1", is drawn as chat. The colour is
        // set in both branches, so a recycled row never keeps the other branch's colour.
        if ("3".equals(msg.getType())) {
            line.setTextColor(Color.rgb(255, 209, 102));
            line.setText(msg.getMessage());
        } else {
            // SVIP takes precedence over VIP. is_vip "1" alone, with name "A" and message "hi",
            // gives "[VIP] A: hi".
            String vip = "1".equals(msg.getIs_svip()) ? "[SVIP] " : "1".equals(msg.getIs_vip()) ? "[VIP] " : "";
            line.setTextColor(Color.WHITE);
            line.setText(vip + msg.getName() + ": " + msg.getMessage());
        }
        return line;
    }
}
