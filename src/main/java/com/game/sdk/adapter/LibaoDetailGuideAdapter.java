/*
 * List adapter that shows one row per string in a guide array and trims each string before
 * displaying it. A null array yields an empty list. The row layout and its text view are looked up
 * by resource name at runtime.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 礼包详情：使用方法，一行一条
 */
public class LibaoDetailGuideAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mGuides;

    public LibaoDetailGuideAdapter(Context context, String[] guides) {
        this.mContext = context;
        this.mGuides = guides;
    }

    @Override
    public int getCount() {
        return mGuides == null ? 0 : mGuides.length;
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null array; with a null array getCount returns zero, so the list never
        // asks for an item.
        return mGuides[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled: a layout is inflated only when there is none to reuse, but the
            // text is set again on every call.
            convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                    "libao_guide_item", "layout", mContext.getPackageName()), parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(mContext.getResources().getIdentifier(
                "tv_libao_guide", "id", mContext.getPackageName()));
        tv.setText(mGuides[position].trim());
        return convertView;
    }
}
