/*
 * Builds an announcement dialog from layout and view resources looked up by name in the host
 * package. The constructor inflates the layout and gives the confirm button and the close text a
 * listener that only dismisses; callers then fill title, text and image, hide parts or swap in
 * their own listeners, and read the don't-show-today box with checkShowAgain.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 公告对话框：标题、图片、正文、确定按钮、关闭按钮与“今日不再显示”
 */
public class AnnouncementDialog extends Dialog {
    private TextView tvTitle, tvText, tvClose;
    private ImageView ivImage;
    private Button btnConfirm;
    private CheckBox cbShowAgain;

    public AnnouncementDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        // getIdentifier returns 0 for an unknown name, so each layout and id name must exist in
        // the host app.
        setContentView(getResId("dialog_announcement_layout", "layout"));
        tvTitle = (TextView) findViewById(getResId("announce_title", "id"));
        tvText = (TextView) findViewById(getResId("announce_text", "id"));
        tvClose = (TextView) findViewById(getResId("announce_close", "id"));
        ivImage = (ImageView) findViewById(getResId("announce_image", "id"));
        btnConfirm = (Button) findViewById(getResId("announce_confirm", "id"));
        cbShowAgain = (CheckBox) findViewById(getResId("announce_check", "id"));
        // Lets long announcement text scroll inside the TextView.
        tvText.setMovementMethod(new ScrollingMovementMethod());

        // 未设置监听时，确定与关闭都只关闭对话框
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // A custom listener set later replaces this one, so that listener must call dismiss itself
        // if the dialog should close.
        btnConfirm.setOnClickListener(dismissListener);
        tvClose.setOnClickListener(dismissListener);
    }

    private int getResId(String name, String type) {
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    public void setTextStr(String text) {
        tvText.setText(text);
    }

    /** 加载公告图片，无地址时隐藏图片 */
    public void setAnnounceImage(Context context, String url) {
        // A null or empty URL hides the image view instead of loading.
        if (TextUtils.isEmpty(url)) {
            ivImage.setVisibility(View.GONE);
            return;
        }
        ivImage.setVisibility(View.VISIBLE);
        // Glide loads the image asynchronously into the view.
        Glide.with(context).load(url).into(ivImage);
    }

    /** 标题显示在布局里的标题栏 */
    @Override
    public void setTitle(CharSequence title) {
        // The window title is still set, and the same text is copied into the layout's title view.
        super.setTitle(title);
        tvTitle.setText(title);
    }

    public void setCloseGone() {
        tvClose.setVisibility(View.GONE);
    }

    public void setCheckGone() {
        cbShowAgain.setVisibility(View.GONE);
    }

    public void setBtnGone() {
        btnConfirm.setVisibility(View.GONE);
    }

    public void setBtnConfirmClickListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        tvClose.setOnClickListener(listener);
    }

    /** 勾选了“今日不再显示” */
    public boolean checkShowAgain() {
        // Returns the box state even after setCheckGone has hidden it.
        return cbShowAgain.isChecked();
    }
}
