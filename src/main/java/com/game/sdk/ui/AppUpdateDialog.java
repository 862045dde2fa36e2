/*
 * Shows a forced update prompt: setAppUpdateData stores the download URL and fills the version and
 * size labels, and the download button opens that URL with an ACTION_VIEW intent. Back and outside
 * touches cannot close it, and the button leaves it showing.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


/**
 * 强制更新对话框：显示新版本号与大小，“立即更新”打开下载地址，不可取消
 */
public class AppUpdateDialog extends Dialog {
    private Context mContext;
    private TextView tvVersionName, tvSize;
    private Button btnDownload;
    private String downloadUrl;

    public AppUpdateDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    private void init() {
        setContentView(getResId("dialog_app_update_layout", "layout"));
        // Nothing in this class dismisses the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvVersionName = (TextView) findViewById(getResId("update_version_name", "id"));
        tvSize = (TextView) findViewById(getResId("update_size", "id"));
        btnDownload = (Button) findViewById(getResId("update_download", "id"));
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    private int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /**
     * Must be called before the button is tapped, since download parses downloadUrl and Uri.parse
     * throws on null.
     */
    public void setAppUpdateData(String url, String size, String versionName) {
        this.downloadUrl = url;
        tvVersionName.setText("最新版本：" + versionName);
        tvSize.setText("安装包大小：" + size);
    }

    /** 用浏览器打开下载地址；对话框保持显示，直到更新完成 */
    private void download() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        // NEW_TASK lets the intent start even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
