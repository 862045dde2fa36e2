/*
 * Shows a maintenance notice whose text the caller sets through setWeiHuTiShiStr; the confirm
 * button only dismisses, and outside touches do not close it.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 服务器维护提示框：显示服务器下发的维护说明
 */
public class WeiHuDialog extends Dialog {
    private Context mContext;
    private TextView tvTiShi;
    private Button btnConfirm;

    public WeiHuDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    private void init() {
        setContentView(getResId("dialog_weihu_layout", "layout"));
        // Back still closes the dialog, since only the outside-touch cancel is turned off.
        setCanceledOnTouchOutside(false);
        tvTiShi = (TextView) findViewById(getResId("weihu_text", "id"));
        btnConfirm = (Button) findViewById(getResId("weihu_confirm", "id"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /**
     * The text view is bound by init during construction, so this can be called any time after.
     */
    public void setWeiHuTiShiStr(String str) {
        tvTiShi.setText(str);
    }
}
