/*
 * Builds the in-game payment panel: it inflates a portrait or landscape layout, lists the channels
 * from TTWAppService.channels in a horizontal list, and fills in user, product, game and amount
 * once setBundle supplies the order bundle. Construction also fetches the IAppPay keys from the
 * server into PayConfig and initialises that SDK. The pay button reads the selected channel from
 * the adapter and saves it in the "config" preferences so the list scrolls back to it later. It
 * then hands the bundle to H5Pay, AliPay, NowPay or the IAppPay flow. Results reach the host
 * through the static paymentListener, and the hosting Activity is then finished.
 */
package com.game.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.game.sdk.PayConfig;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.view.PullRecyclerView;
import com.iapppay.alpha.interfaces.callback.IPayResultCallback;
import com.iapppay.alpha.sdk.main.IAppPay;
import com.iapppay.alpha.sdk.main.IAppPayOrderUtils;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialogView extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private TextView userNameTxt, commodityTxt, gameNameTxt, sumMoneyTxt;
	private ImageView payBackBtn;
	private PullRecyclerView recyclerView;

	private PayAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	private Button payBtn;
	private Bundle bundle;
	/**
	 * Shared by every instance and assigned from outside. The back-button path calls it directly,
	 * so it must be set before that button is pressed; the order and IAppPay callback paths check
	 * it for null first.
	 */
	public static OnPaymentListener paymentListener;

	public Bundle getBundle() {
		return bundle;
	}

	/**
	 * Calls initData at once, so the widgets from the constructor's initWidget already exist when
	 * the order details are written into them.
	 */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		initData();
	}

	public PayDialogView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		// Layouts and ids are looked up by name at runtime in the host package. The orientation at
		// construction time decides which layout is used.
		int layout_id = context.getResources().getIdentifier(
				isScreenPORTRAIT() ? "pay_portrait_layout"
						: "pay_landscape_layout", "layout",
				context.getPackageName());

		// The key request is asynchronous and only starts here. PayConfig values and IAppPay.init
		// are set only when it succeeds, so the IAppPay channels depend on that reply having
		// arrived.
		initAiPAY();//注册爱贝支付
		LayoutInflater.from(mContext).inflate(layout_id, this);
		initWidget();
	}

	private void initAiPAY() {
		UserManager.getInstance(mContext).getIApppayKey(mContext,
				new OnHttpRequest() {

					@Override
					public void onSuccess(ResultCode resultCode) {
						if (resultCode != null) {
							if (resultCode.code == 1) {
								try {
									JSONObject jsonObject = new JSONObject(
											resultCode.data);
									// A missing or JSON-null field becomes an empty string instead
									// of throwing.
									PayConfig.APP_ID = jsonObject
											.isNull("app_id") ? "" : jsonObject
											.getString("app_id");
									PayConfig.APPV_KEY = jsonObject
											.isNull("appkey") ? "" : jsonObject
											.getString("appkey");
									PayConfig.PLATP_KEY = jsonObject
											.isNull("platpkey") ? "" : jsonObject
											.getString("platpkey");
									// 初始化SDK
									IAppPay.init((Activity) mContext,
											PayConfig.APP_ID, "");
								} catch (JSONException e) {
									e.printStackTrace();
									Util.shortToastShow(mContext,
											"URL_IAPPPAY_KEY JSONException");
								}
							} else {
								// Any code other than 1 shows the server's message and leaves
								// PayConfig unchanged.
								Util.shortToastShow(mContext, resultCode.msg);
							}
						} else {
							Util.shortToastShow(mContext,
									"ResultCode is null of URL_IAPPPAY_KEY");
						}
					}

					@Override
					public void onFailed(Call call, IOException e) {
						Util.shortToastShow(mContext, e.getMessage()
								+ "");
						e.printStackTrace();
					}
				});

	}

	@SuppressLint("NewApi")
	private void initWidget() {

		payBackBtn = (ImageView) findViewById(mContext.getResources()
				.getIdentifier("payBackBtn", "id", mContext.getPackageName()));
		userNameTxt = (TextView) findViewById(mContext
				.getResources()
				.getIdentifier("userNameTxt", "id", mContext.getPackageName()));
		commodityTxt = (TextView) findViewById(mContext
				.getResources()
				.getIdentifier("commodityTxt", "id", mContext.getPackageName()));
		gameNameTxt = (TextView) findViewById(mContext
				.getResources()
				.getIdentifier("gameNameTxt", "id", mContext.getPackageName()));
		sumMoneyTxt = (TextView) findViewById(mContext
				.getResources()
				.getIdentifier("sumMoneyTxt", "id", mContext.getPackageName()));

		recyclerView = (PullRecyclerView) findViewById(mContext
				.getResources()
				.getIdentifier("recyclerView", "id", mContext.getPackageName()));

		payBtn = (Button) findViewById(mContext.getResources().getIdentifier(
				"payBtn", "id", mContext.getPackageName()));

		payBackBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		int size = TTWAppService.channels.size();
		// With four or fewer channels the list gets a width of 85 per item. For example, 3
		// channels pass 255 to setLayout; with more than four, setLayout is not called.
		if (size<=4) {
			int wdp = size*85;
			recyclerView.setLayout(wdp , 0);
		} 

		mLayoutManager = new LinearLayoutManager(getContext());
		mLayoutManager
				.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
 
		recyclerView.setHasFixedSize(true);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mAdapter = new PayAdapter(mContext, TTWAppService.channels);
		recyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickLitener(new PayAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {
				View itemViewCB = view.findViewById(mContext
						.getResources()
						.getIdentifier("payItemCB", "id",
								mContext.getPackageName()));
				// Only toggles the tick mark on the tapped item. The channel used by the pay
				// button comes from the adapter's current view holder.
				if (itemViewCB.getVisibility() == View.GONE) {
					itemViewCB.setVisibility(View.VISIBLE);
				} else if (itemViewCB.getVisibility() == View.VISIBLE) {
					itemViewCB.setVisibility(View.GONE);
				}
			}
		});
		SharedPreferences sp = mContext.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Scrolls to the channel position saved by the last payment, or to 0 if none was saved.
		recyclerView.smoothScrollToPosition(sp.getInt("pay_position", 0));
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			}
		};
	};

	private void initData() {

		// Fields are filled only for a logged-in user; otherwise they keep the layout's text. The
		// bundle must be non-null here.
		if (UserManager.getInstance(mContext).checkLogin()) {
			userNameTxt.setText(UserManager.getInstance(mContext).getUserInfo().username);

			commodityTxt.setText(bundle.getString("productname"));
			gameNameTxt.setText(getCurrentApplicationName(mContext));

			String content = getContext().getResources().getString(
					mContext.getResources().getIdentifier("sum_money",
							"string", mContext.getPackageName()));
			// The "sum_money" string is a format pattern that receives the int stored under
			// "money".
			String mText = String.format(content, bundle.getInt("money"));
			SpannableStringBuilder builder = new SpannableStringBuilder(mText);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			// Colours from index 5 to the end red. The formatted text must be at least 5
			// characters long, or setSpan throws IndexOutOfBoundsException.
			builder.setSpan(redSpan, 5, mText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sumMoneyTxt.setText(builder);
		}
	}

	@Override
	public void onClick(View v) {
		// The network check comes first but exempts the back button, so the user can cancel while
		// offline. After that, a missing bundle blocks both buttons.
		if (!Util.isNetWorkConneted(mContext) && v.getId() != payBackBtn.getId()) {
			Toast.makeText(mContext, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT)
					.show();
		} else if(bundle == null) {
			Toast.makeText(mContext, "支付bundle不能为空！", Toast.LENGTH_LONG).show();
		}else if (v.getId() == payBackBtn.getId()) {
			// Cancellation is reported with code 2 and the order amount before the Activity
			// closes.
			PaymentErrorMsg msg_e = new PaymentErrorMsg();
			msg_e.code = 2;
			msg_e.msg = "支付取消";
			msg_e.money = bundle.getInt("money");
			paymentListener.paymentError(msg_e);
			((Activity) mContext).finish();
		} else if (v.getId() == payBtn.getId()) {

			if (mAdapter.getCurrentViewHolder() == null) {
				Toast.makeText(mContext, "请选择要支付的方式！", Toast.LENGTH_LONG)
						.show();

			} else {
				String parent_key = mAdapter.getCurrentViewHolder().parent_key;
				String key = mAdapter.getCurrentViewHolder().key;
				String clent_flag = mAdapter.getCurrentViewHolder().clent_flag;
				int position = mAdapter.getCurrentViewHolder().getPosition();
				String name = mAdapter.getCurrentViewHolder().textView
						.getText().toString();
				String callbackurl = mAdapter.getCurrentViewHolder().callbackurl;
				// Writes the selected channel key and callback URL into the shared bundle, which
				// the pay classes then receive.
				bundle.putString("key", key);
				bundle.putString("callbackurl", callbackurl);

				SharedPreferences sp = mContext.getSharedPreferences("config",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("pay_model", name);
				editor.putInt("pay_position", position);
				// commit writes synchronously, so the saved position is available when the list is
				// shown again.
				editor.commit();

				// A client flag of "1" sends any channel to H5Pay, whatever its parent key.
				if ("1".equals(clent_flag)) {
					new H5Pay(mContext, bundle);
				} else {
					switch (parent_key) {
					case "alipay":
						new AliPay(mContext, bundle);
						break;
					case "nowpay":
						 
						// Only nowpay keys containing "weixin" need the com.tencent.mm package.
						// The break leaves the switch without creating NowPay.
						if(key.contains("weixin")) {
						boolean isHavePackage = checkPackage("com.tencent.mm");
						if (!isHavePackage) {
							Toast.makeText(mContext, "您未安装微信客户端",
									Toast.LENGTH_SHORT).show();
							break;
						}
						}
						new NowPay(mContext, bundle);
						break;
					case "iapppay":
						// Each IAppPay key is passed on as a fixed method number to
						// IAppPay.startPay. An unknown key does nothing.
						switch (key) {
						case "iapppay_alipay":
							toIappPay(401);
							break;
						case "iapppay_union":
							toIappPay(4);
							break;
						case "iapppay_weixin":
							boolean isHavePackage = checkPackage("com.tencent.mm");
							if (!isHavePackage) {
								Toast.makeText(mContext, "您未安装微信客户端",
										Toast.LENGTH_SHORT).show();
								break;
							}
							toIappPay(403);
							break;
						case "iapppay_qq":
							toIappPay(116);
							break;

						default:
							break;
						}

						break;
					default:
						break;
					}
				}
			}
		}
	}
	/**
	 * 汇付爱贝支付方式
	 * 
	 * @param payMethod
	 */
	private void toIappPay(int payMethod) {
		String roleid = bundle.getString("roleid");
		String roleName = bundle.getString("roleName");
		String serverid = bundle.getString("serverid");
		String serverName = bundle.getString("serverName");
		// A missing amount defaults to 0.
		int money = bundle.getInt("money", 0);
		String productname = bundle.getString("productname");
		String productdesc = bundle.getString("productdesc");
		String attach = bundle.getString("attach");
		try {
			JSONObject json = new JSONObject();
			// Builds the order payload for orderSubmission using the single-letter field names as
			// they stand. The channel tag is fixed to "iapppay".
			json.put("a", "iapppay");
			json.put("b", money);
			json.put("c", UserManager.getInstance(mContext).getUserInfo().username);
			json.put("d", roleid);
			json.put("e", serverid);
			json.put("p", roleName);
			json.put("q", serverName);
			json.put("f", TTWAppService.gameid);
			Random rd = new Random();
			// nextInt(9999) gives 0..9998, and % 9000 folds this to 0..8999, so s is always
			// 1000..9999. For example, 9500 % 9000 + 1000 = 1500.
			int s = rd.nextInt(9999) % (9000) + 1000;
			// The order number is the current milliseconds followed by those four digits. For
			// example, 1234567890123 and 1500 give "12345678901231500".
			json.put("g", "" + System.currentTimeMillis() + s);
			json.put("h", TTWAppService.dm.imeil);
			json.put("j", TTWAppService.appid);
			json.put("k", TTWAppService.agentid);
			json.put("l", productname);
			json.put("n", attach);
			json.put("fcallbackurl", "");
			UserManager.getInstance(mContext).orderSubmission(mContext,
					json.toString(), new OnHttpRequest() {

						@Override
						public void onSuccess(ResultCode resultCode) {

							if (resultCode != null) {
								if (resultCode.code == 1) {
									// The next lines read transid and appid from resultCode after
									// this parse.
									resultCode.parseOrderJsonToStr(
											resultCode.data);
									// Produces a query string of the form "transid=X&appid=Y".
									String param = "transid="
											+ resultCode.transid + "&appid="
											+ resultCode.appid;
									// payMethod is the number chosen in onClick. The final outcome
									// arrives in iPayResultCallback.
									IAppPay.startPay(((Activity) mContext),
											param, payMethod,
											iPayResultCallback);
								} else {
									Util.shortToastShow(mContext,
											resultCode.msg);
									if (paymentListener != null) {

										PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
										paymentErrorMsg.resultCode = resultCode.code;
										paymentErrorMsg.msg = resultCode.msg;
										paymentListener
												.paymentError(paymentErrorMsg);
									}
								}
							} else {
								// A null result only shows a toast; the listener is not told.
								Util.shortToastShow(mContext, "提交支付订单失败！");
							}
						}

						@Override
						public void onFailed(Call call, IOException e) {
							e.printStackTrace();
							Util.shortToastShow(mContext, "网络连接出错,请确认！！");
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 爱贝支付回调
	IPayResultCallback iPayResultCallback = new IPayResultCallback() {

		@Override
		public void onPayResult(int resultCode, String signvalue, String resultInfo) {
			boolean payState;
			switch (resultCode) {
			case 0:
				// A result code of 0 counts as success only if the signature verifies against
				// PLATP_KEY, which comes from initAiPAY. A failed check is reported as an error
				// with code 0.
				payState = IAppPayOrderUtils.checkPayResult(signvalue,
						PayConfig.PLATP_KEY);
				if (payState && paymentListener != null) {

					PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
					paymentCallbackInfo.msg = resultInfo;
					paymentCallbackInfo.resultCode = resultCode;
					paymentListener.paymentSuccess(paymentCallbackInfo);

				} else if (paymentListener != null) {
					PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
					paymentErrorMsg.resultCode = resultCode;
					paymentErrorMsg.msg = "支付结果验签失败";
					paymentListener.paymentError(paymentErrorMsg);
				}

				break;

			default:
 
				if (paymentListener != null) {
					PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
					paymentErrorMsg.resultCode = resultCode;
					paymentErrorMsg.msg = resultInfo;
					paymentListener.paymentError(paymentErrorMsg);
				}
				break;
			}
			((Activity) mContext).finish();
		}
	};

	public boolean checkPackage(String packageName) {
		// Null or empty names return false without querying PackageManager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// NameNotFoundException means the package is absent. GET_UNINSTALLED_PACKAGES also
			// matches apps that were removed with their data kept.
			mContext.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void setVisibility(int visible) {
		// Each time the panel's visibility changes, it scrolls back to the saved channel. The null
		// check covers calls made before initWidget has assigned the list.
		super.setVisibility(visible);
		if (recyclerView != null) {
			SharedPreferences sp = mContext.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			recyclerView.smoothScrollToPosition(sp.getInt("pay_position", 0));
		}
	}

	private boolean isScreenPORTRAIT() {
		Configuration mConfiguration = mContext.getResources()
				.getConfiguration();
		int ori = mConfiguration.orientation;
		// Any orientation other than portrait, including undefined, selects the landscape layout.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return false;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the host app's label, which is shown as the game name.
	 */
	private String getCurrentApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

}
