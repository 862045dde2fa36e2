/*
 * Shows a list of payment channels, one row per GamePayResult, and keeps one row highlighted as
 * the selected channel. Layouts, views and drawables are looked up by name through getIdentifier
 * on the app package. currentViewHolder is the shared selection state: onBindViewHolder sets it
 * for the row whose name matches the saved "pay_model" preference, and a row click clears the old
 * highlight, reports the position to the registered listener and highlights the clicked row.
 */
package com.game.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.sdk.domain.GamePayResult;

import java.util.ArrayList;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.PayViewHolder> {
	private Context mContext;
	private ArrayList<GamePayResult> mDataset;
	private OnItemClickLitener mOnItemClickLitener;
	private PayViewHolder currentViewHolder = null;
	private  SharedPreferences sp = null;
	
	public PayAdapter(Context context,ArrayList<GamePayResult> channels) {
		super();
		mContext = context;
		mDataset = channels;
		// Read in onBindViewHolder, where the "pay_model" string is compared with each channel
		// name to preselect a row.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	@Override
	public PayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflated with a null parent, so the row's root layout params are not taken from the
		// RecyclerView.
		View view = View.inflate(viewGroup.getContext(), mContext.getResources()
				.getIdentifier("pay_item_layout", "layout", mContext.getPackageName()), null);
		PayViewHolder holder = new PayViewHolder(view);
		
		return holder;
	}

	@Override
	public void onBindViewHolder(PayViewHolder viewHolder, int i) {
		// parent_key, key, clent_flag and callbackurl are copied onto the holder so a click
		// handler can read them from the holder later.
		viewHolder.parent_key = mDataset.get(i).getParent_key();//父类key
		viewHolder.key = mDataset.get(i).getKey();//key
		viewHolder.clent_flag = mDataset.get(i).getClent_flag();//clentflag
		viewHolder.textView.setText(mDataset.get(i).getName());
		// 使用Glide加载支付图标
		Glide.with(mContext).load(mDataset.get(i).getIcon()).skipMemoryCache(false).into(viewHolder.imageView);
		viewHolder.callbackurl = mDataset.get(i).getCallbackurl();
		// 默认选中的item
		if (sp.getString("pay_model", "").equals(mDataset.get(i).getName())) {
			// A name match shows the check mark and records this holder as currentViewHolder, so
			// the first click can clear it; every other row is reset to the plain background
			// because holders are reused.
			viewHolder.checkIV.setVisibility(View.VISIBLE);
			viewHolder.itemLayout.setBackgroundResource(
					mContext.getResources().getIdentifier("pay_item_stroke_line_bg",
							"drawable", mContext.getPackageName()));
			currentViewHolder = viewHolder;
		} else {
			viewHolder.checkIV.setVisibility(View.GONE);
			viewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_bg", "color", mContext.getPackageName()));
		}
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public class PayViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;
		public TextView tvQibiPayHint;
		public ImageView checkIV;
		public ImageView imageView;
		public RelativeLayout itemLayout;
		public String parent_key="";
		public String key="";
		public String clent_flag="";
		public String callbackurl="";

		public PayViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(mContext.getResources()
					.getIdentifier("payItemTxt", "id", mContext.getPackageName()));
			tvQibiPayHint = (TextView) itemView.findViewById(mContext
					.getResources().getIdentifier("tv_qibi_pay_hint", "id", mContext.getPackageName()));
			checkIV = (ImageView) itemView.findViewById(mContext.getResources()
					.getIdentifier("payItemCB", "id", mContext.getPackageName()));
			imageView = (ImageView) itemView.findViewById(mContext.getResources()
					.getIdentifier("payItemIcon", "id", mContext.getPackageName()));
			itemLayout = (RelativeLayout) itemView.findViewById(mContext
					.getResources().getIdentifier("payItemLayout", "id", mContext.getPackageName()));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the previous highlight first, even when no listener is set.
					if (currentViewHolder != null
							&& currentViewHolder.checkIV.getVisibility() == View.VISIBLE) {
						currentViewHolder.checkIV.setVisibility(View.GONE);// 隐藏上一个被选中条目前面的选中状态
						currentViewHolder.itemLayout.setBackgroundResource(mContext
								.getResources().getIdentifier("pay_item_bg", "color", mContext.getPackageName()));
					}
					// The clicked row is highlighted and recorded only when a listener is
					// registered; without one, a click just clears the old selection.
					if (mOnItemClickLitener != null) {
						mOnItemClickLitener.onItemClick(itemView,
								getPosition());
						/*
						 * 记录本次点击的VIEwHolder 方便下次点击时根据此VIEwHolder来隐藏点击前选中状态
						 * */
						currentViewHolder = PayViewHolder.this;
						currentViewHolder.checkIV.setVisibility(View.VISIBLE);
						currentViewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_stroke_line_bg", "drawable", mContext.getPackageName()));
					}
				}
			});
		}
	}

	public PayViewHolder getCurrentViewHolder() {
		// Returns null until a row has been bound as preselected or clicked with a listener set,
		// or after setCurrentViewHolder(null).
		if (currentViewHolder == null) {
			return null;
		} else {
			return currentViewHolder;
		}
	}

	public void setCurrentViewHolder(PayViewHolder currentViewHolder) {
		this.currentViewHolder = currentViewHolder;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * Receives the clicked row view and its position; called before the adapter moves the
	 * highlight to that row.
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}
}
