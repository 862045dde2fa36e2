/*
 * Asks for exit confirmation with two buttons: confirm dismisses the dialog and then calls
 * TTWSDKManager.recycle with the listener given to the constructor, while cancel only dismisses.
 * Outside touches are ignored, but back still cancels it because setCancelable is left unchanged.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.OnLogoutListener;

/**
 * 返回键退出确认框：“退出”同 recycle() 一样注销并结束程序，“取消”只关闭对话框
 */
public class LogoutDialog extends Dialog {
    private Context mContext;
    private OnLogoutListener onLogoutListener;
    private Button btnConfirm, btnCancel;

    public LogoutDialog(Context context, int theme, OnLogoutListener listener) {
        super(context, theme);
        this.mContext = context;
        this.onLogoutListener = listener;
        init();
    }

    private void init() {
        setContentView(getResId("dialog_logout_layout", "layout"));
        setCanceledOnTouchOutside(false);
        btnConfirm = (Button) findViewById(getResId("logout_confirm", "id"));
        btnCancel = (Button) findViewById(getResId("logout_cancel", "id"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first so it is no longer showing when recycle starts.
                dismiss();
                TTWSDKManager.getInstance(mContext).recycle(onLogoutListener);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Resources are found by name in the context's package; an unknown name yields 0.
     */
    private int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
