/*
 * A RecyclerView whose size can be set in dp at runtime.
 */
package com.game.sdk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.game.sdk.util.DensityUtil;

/**
 * 支付方式列表，可按dp设置宽高
 */
public class PullRecyclerView extends RecyclerView {

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置宽高（dp），为0的一边保持不变
     */
    public void setLayout(int widthDp, int heightDp) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Layout params can be null before the view is attached, so wrap_content on both sides is
        // the starting point.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A 0 leaves that side as it was; 300dp at density 2 becomes 600px.
        if (widthDp != 0) {
            lp.width = DensityUtil.dip2px(getContext(), widthDp);
        }
        if (heightDp != 0) {
            lp.height = DensityUtil.dip2px(getContext(), heightDp);
        }
        setLayoutParams(lp);
    }
}
