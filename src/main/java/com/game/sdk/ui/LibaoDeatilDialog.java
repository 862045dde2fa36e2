/*
 * Shows one gift pack's details in a dialog and lets the user claim the pack or copy its
 * redemption code. Construction inflates the layout and resolves every view by resource name. It
 * then at once requests the details for the given id through UserManager.getGameLibao with "1".
 * The reply sets the button to one of three states: claim when no code is held and stock remains,
 * a greyed finished state when stock is "0", or copy when a code is already held. Claiming calls
 * getGameLibao with "2", copies the returned ll_value to the clipboard and reloads the details.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.bumptech.glide.Glide;
import com.game.sdk.adapter.LibaoDetailGuideAdapter;
import com.game.sdk.domain.GetLibao;
import com.game.sdk.domain.LibaoDetail;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.util.NoScrollListView;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;

public class LibaoDeatilDialog extends Dialog {
    private Context mContext;
    private TextView mTitle, tvTitle, tvSequence, tvResidue, tvTime, tvContent;
    private ProgressBar residueBar;
    private NoScrollListView mGuideList;
    private Button btnGetLibao;
    private ImageView ivClose, ivIcon;
    /**
     * Pack id, sent with both the detail request and the claim request.
     */
    private String libaoId;

    public LibaoDeatilDialog(Context context, int theme, String id) {
        super(context, theme);
        this.mContext = context;
        this.libaoId = id;
        // init runs inside the constructor, so the detail request is already in flight before
        // show() is called.
        init(context);
    }

    private void init(Context context) {
        // Resources are looked up by name at runtime rather than through a generated R class, so
        // this layout and each id named below must exist in the host app's package.
        int layout_id = context.getResources().getIdentifier("dialog_libao_detail_layout", "layout", context.getPackageName());
        setContentView(layout_id);
        // Neither an outside touch nor the back key closes the dialog; only the close icon does,
        // unless a caller later calls setCancelable(true).
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ivClose = (ImageView) findViewById(getContext().getResources().getIdentifier("iv_close_liabo_dialog", "id", getContext().getPackageName()));
        ivIcon = (ImageView) findViewById(getContext().getResources().getIdentifier("libao_detail_game_icon", "id", getContext().getPackageName()));
        tvTitle = (TextView) findViewById(getContext().getResources().getIdentifier("libao_detail_game_title", "id", getContext().getPackageName()));
        tvSequence = (TextView) findViewById(getContext().getResources().getIdentifier("tv_libao_detail_sequence", "id", getContext().getPackageName()));
        btnGetLibao = (Button) findViewById(getContext().getResources().getIdentifier("btn_libao_detail_get", "id", getContext().getPackageName()));
        tvResidue = (TextView) findViewById(getContext().getResources().getIdentifier("libao_detail_residue", "id", getContext().getPackageName()));
        tvTime = (TextView) findViewById(getContext().getResources().getIdentifier("libao_detail_duration", "id", getContext().getPackageName()));
        tvContent = (TextView) findViewById(getContext().getResources().getIdentifier("libao_detail_intro", "id", getContext().getPackageName()));
        residueBar = (ProgressBar) findViewById(getContext().getResources().getIdentifier("libao_detail_game_progress", "id", getContext().getPackageName()));
        mGuideList = (NoScrollListView) findViewById(getContext().getResources().getIdentifier("libao_detail_guide", "id", getContext().getPackageName()));
        mTitle = (TextView) findViewById(getContext().getResources().getIdentifier("dialog_title", "id", getContext().getPackageName()));
        // Keeps the guide list from taking focus away from the other views in the dialog.
        mGuideList.setFocusable(false);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        getLibaoDetail();
    }

    private void getLibaoDetail() {
        UserManager.getInstance(mContext).getGameLibao(mContext, libaoId, "1", new OnHttpRequest() {
            @Override
            public void onSuccess(ResultCode resultCode) {
                // The reply is used only when data is non-empty and code is 1; any other reply
                // leaves the views as they were.
                if (!"".equals(resultCode.data)) {
                    if (resultCode.code == 1) {
                        final LibaoDetail result = new LibaoDetail();
                        result.parseJsonToStr(resultCode.data);

                        Glide.with(mContext).load(result.icon).into(ivIcon);
                        mTitle.setText(result.title);
                        tvTitle.setText(result.title);
                        // An empty sequence means the user holds no code yet. A residue of "0"
                        // then greys the button out without attaching a listener, while any other
                        // residue turns it into a claim button.
                        if ("".equals(result.sequence)) {
                            if ("0".equals(result.residue)) {
                                tvSequence.setText("该礼包已被领取完");
                                btnGetLibao.setText("已完");
                                btnGetLibao.setBackgroundColor(Color.parseColor("#CCCCCC"));
                            } else {
                                btnGetLibao.setText("领取");
                                btnGetLibao.setBackgroundResource(mContext.getResources().getIdentifier("shape_corner_6_green_sel", "drawable", mContext.getPackageName()));
                                btnGetLibao.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getLibao();
                                    }
                                });
                                tvSequence.setText("暂未领取");
                            }
                        } else {
                            // A held code is shown, and the button copies that same value through
                            // the final result captured by the listener.
                            tvSequence.setText(result.sequence);
                            btnGetLibao.setText("复制");
                            btnGetLibao.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Util.CopyToClipboar(mContext, result.sequence);
                                    Toast.makeText(mContext, "兑换码复制成功！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // The bar shows the claimed share: with total "100" and residue "25", the
                        // max is 100 and the progress 75. Once non-empty, both values must parse
                        // as integers.
                        if (!"".equals(result.total) && !"".equals(result.residue)) {
                            residueBar.setMax(Integer.valueOf(result.total));
                            residueBar.setProgress(Integer.valueOf(result.total) - Integer.valueOf(result.residue));
                            tvResidue.setText("剩余 (" + result.residue + ")");
                        }
                        tvTime.setText(result.duration);
                        tvContent.setText(result.content);

                        // The guide arrives as one bracketed list string. The first and last
                        // characters are dropped and the rest is split on commas, so "[a,b,c]"
                        // gives three entries: a, b and c.
                        String str = result.guide.substring(1, result.guide.length() - 1);
                        String[] arrayStr = str.split(",");
                        mGuideList.setAdapter(new LibaoDetailGuideAdapter(mContext, arrayStr));
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // Appending "" turns a null exception message into the text "null".
                Util.shortToastShow(mContext, e.getMessage() + "");
                e.printStackTrace();
            }
        });
    }

    private void getLibao() {
        UserManager.getInstance(mContext).getGameLibao(mContext, libaoId, "2", new OnHttpRequest() {
            @Override
            public void onSuccess(ResultCode resultCode) {
                if (!"".equals(resultCode.data)) {
                    if (resultCode.code == 1) {
                        GetLibao result = new GetLibao();
                        result.parseJsonToStr(resultCode.data);
                        // The returned code goes to the clipboard first; the detail reload that
                        // follows fetches fresh data so the button can change state.
                        Util.CopyToClipboar(mContext, result.ll_value);
                        Toast.makeText(mContext, "兑换码复制成功！", Toast.LENGTH_SHORT).show();
                        getLibaoDetail();
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // Same failure handling as the detail request: a toast with the exception message,
                // and the views stay unchanged.
                Util.shortToastShow(mContext, e.getMessage() + "");
                e.printStackTrace();
            }
        });
    }
}
