/*
 * Lists gift packs and lets the user claim one from its row or open its detail dialog. initView
 * wires the close icon and requests the list through UserManager.getGameLibaoList. A good reply is
 * parsed by Gson into mLibaoList, and a new LibaoAdapter is set. The adapter and the claim
 * listener both read the fragment's mLibaoList and mContext fields. Each row takes its button
 * state from sequence and residue, and tapping a row opens a LibaoDeatilDialog for that pack's id.
 */
package com.game.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.bumptech.glide.Glide;
import com.game.sdk.domain.GetLibao;
import com.game.sdk.domain.Libao;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.fragment.BaseFragment;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 礼包fragment
 */

public class LibaoFragment extends BaseFragment {
    private Context mContext;
    private ListView mLibaoListView;
    private List<Libao> mLibaoList;
    private LibaoAdapter mLibaoAdapter;
    private Gson gson;
    private ImageView ivClose;
    private int page;

    /**
     * Static factory; the fragment takes no arguments.
     */
    public static final LibaoFragment newInstance() {
        return new LibaoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayoutId is inherited from BaseFragment and resolves the layout by its name.
        int layout_id = getLayoutId("dialog_libao_layout");
        View libaoView = inflater.inflate(layout_id, null);
        initView(libaoView);

        return libaoView;
    }

    private void initView(View view){
        page = 1;
        gson = new Gson();
        // The Activity is kept as mContext and used by the adapter, by Glide and by the toasts in
        // the claim listener.
        mContext = getActivity();
        mLibaoList = new ArrayList<Libao>();

        ivClose = (ImageView) view.findViewById(getActivity().getResources().getIdentifier("iv_close_liabo_dialog", "id", getActivity().getPackageName()));
        mLibaoListView = (ListView) view.findViewById(getActivity().getResources().getIdentifier("libao_listiew", "id", getActivity().getPackageName()));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing finishes the host activity, not just this fragment.
                getActivity().finish();
            }
        });

        getLibaoList(page);
    }

    private void getLibaoList(final int page) {
        UserManager.getInstance(getActivity()).getGameLibaoList(getActivity(), new OnHttpRequest() {
            @Override
            public void onSuccess(ResultCode resultCode) {
                if (!"".equals(resultCode.data)) {
                    if (resultCode.code == 1) {
                        try {
                            // The reply replaces mLibaoList outright, and a fresh adapter is
                            // attached. The TypeToken carries the generic List<Libao> type that
                            // Gson needs to build Libao elements. If parsing throws, the exception
                            // is swallowed and the list view keeps whatever adapter it had, which
                            // is none on the first load.
                            mLibaoList = gson.fromJson(resultCode.data, new TypeToken<List<Libao>>() {
                            }.getType());
                            mLibaoAdapter = new LibaoAdapter();
                            mLibaoListView.setAdapter(mLibaoAdapter);
                        } catch (Exception e) {

                        }
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // Appending "" turns a null exception message into the text "null" for the toast.
                Util.shortToastShow(getActivity(), e.getMessage() + "");
                e.printStackTrace();
            }
        });
    }

    class LibaoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the field at call time, so the adapter always reflects whichever list is
            // currently assigned to mLibaoList.
            return mLibaoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLibaoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder stored as the view tag. Every branch below
            // must therefore set the text, background and listener, replacing state left by the
            // pack the row showed before.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("libao_list_item", "layout", mContext.getPackageName()), null);
                holder.icon = (ImageView) convertView.findViewById(mContext.getResources().getIdentifier("iv_libao_icon", "id", mContext.getPackageName()));
                holder.title = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_libao_title", "id", mContext.getPackageName()));
                holder.residue = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_libao_residue", "id", mContext.getPackageName()));
                holder.progressBar = (ProgressBar) convertView.findViewById(mContext.getResources().getIdentifier("libao_progressBar", "id", mContext.getPackageName()));
                holder.btnGet = (Button) convertView.findViewById(mContext.getResources().getIdentifier("btn_get_libao", "id", mContext.getPackageName()));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Glide.with(mContext).load(mLibaoList.get(position).icon).into(holder.icon);
            holder.title.setText(mLibaoList.get(position).title);
            holder.residue.setText("剩余 (" + mLibaoList.get(position).residue + ")");
            // total and residue are parsed without an empty check here, so both must be integer
            // strings. For example, total "50" and residue "20" set max 50 and progress 30.
            holder.progressBar.setMax(Integer.valueOf(mLibaoList.get(position).total));
            holder.progressBar.setProgress(Integer.valueOf(mLibaoList.get(position).total) - Integer.valueOf(mLibaoList.get(position).residue));

            // An empty sequence means no code is held. A non-zero residue then gets a claim
            // listener bound to this pack's id, while a residue of "0" shows the finished label. A
            // row whose code is already held shows "已领".
            if ("".equals(mLibaoList.get(position).sequence)) {
                if (!"0".equals(mLibaoList.get(position).residue)) {
                    holder.btnGet.setText("领取");
                    holder.btnGet.setBackgroundResource(mContext.getResources().getIdentifier("shape_corner_6_green_sel", "drawable", mContext.getPackageName()));
                    holder.btnGet.setOnClickListener(new btnListener(holder.btnGet, mLibaoList.get(position).id));
                } else {
                    holder.btnGet.setText("已完");
                    holder.btnGet.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    // The null listener removes any claim handler that a recycled row may still
                    // carry.
                    holder.btnGet.setOnClickListener(null);
                }
            } else {
                holder.btnGet.setText("已领");
                holder.btnGet.setBackgroundColor(Color.parseColor("#CCCCCC"));
                holder.btnGet.setOnClickListener(null);
            }

            // position is final and the listener is replaced on each bind, so a tap opens the pack
            // this row currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int style_id = mContext.getResources().getIdentifier("app_dialog_theme_transparent", "style", mContext.getPackageName());
                    LibaoDeatilDialog libaoDeatilDialog = new LibaoDeatilDialog(mContext, style_id, mLibaoList.get(position).id);
                    // Overrides the setCancelable(false) from the dialog's init, so the back key
                    // can close it here. Touches outside the dialog still do not.
                    libaoDeatilDialog.setCancelable(true);
                    libaoDeatilDialog.show();
                }
            });

            return convertView;
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView title, residue;
        ProgressBar progressBar;
        Button btnGet;
    }

    /**
     * Click handler that claims one pack and restyles the button it was built for.
     */
    private class btnListener implements View.OnClickListener {
        private Button view;
        private String libaoId;

        /**
         * Keeps the button to update and the id to send with the claim request.
         */
        public btnListener(Button view, String id) {
            this.view = view;
            this.libaoId = id;
        }

        @Override
        public void onClick(View v) {
            UserManager.getInstance(getActivity()).getGameLibao(getActivity(), libaoId, "2", new OnHttpRequest() {
                @Override
                public void onSuccess(ResultCode resultCode) {
                    // Acts only when data is non-empty and code is 1. It copies the returned
                    // ll_value to the clipboard and greys the button to "已领"; only the button is
                    // changed, not the list data.
                    if (!"".equals(resultCode.data)) {
                        if (resultCode.code == 1) {
                            GetLibao result = new GetLibao();
                            result.parseJsonToStr(resultCode.data);
                            Util.CopyToClipboar(mContext, result.ll_value);

                            view.setText("已领");
                            view.setBackgroundColor(Color.parseColor("#CCCCCC"));

                            Toast.makeText(mContext, "兑换码复制成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailed(Call call, IOException e) {
                    // Same failure handling as the list request: a toast with the exception
                    // message and a stack trace.
                    Util.shortToastShow(getActivity(), e.getMessage() + "");
                    e.printStackTrace();
                }
            });
        }
    }
}
