/*
 * Shows the five-item menu panel to the right of the floating ball as its own WindowManager
 * window, mirroring the left panel. getInstance creates one instance, which inflates float_right
 * by resource name and attaches a single click listener to each item. showView reads FloatView's
 * static wmParams and floatLayoutWidth to place the panel just past the ball, adds it with a
 * left-to-right animation and sets the unread dot from TTWSDKManager.hasMessage; hideView removes
 * it. Taps open signed or plain web pages, the login screen or the gift flow, then call free() on
 * the FloatView passed to setFloatView.
 */
package com.game.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import okhttp3.Call;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.Logger;
import com.game.sdk.util.Md5Util;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;

public class FloatRightView {

    /**
     * Static view used by the singleton; the same object is added in showView and removed in
     * hideView.
     */
    private static LinearLayout mFloatLayout;
    private Context mContext;
    private LinearLayout float_item_user_lay;
    private LinearLayout float_item_gift_lay;
    private LinearLayout float_item_server_lay;
    private static FloatRightView instance = null;
    private ImageView messageTishiIcon;
    private LinearLayout float_item_libao_lay;
    private LinearLayout float_item_message_lay;
    /**
     * Static layout params; showView recomputes x and y on each call, so the values set during
     * creation are overwritten.
     */
    private static WindowManager.LayoutParams wmParams;
    private static WindowManager mWindowManager;

    private FloatView mFloatview;

    public void setFloatView(FloatView view) {
        mFloatview = view;
    }

    /**
     * Set by showView and cleared by hideView; static and public so it can be checked without the
     * instance.
     */
    public static boolean isShowing = false;


    public FloatRightView(Context context) {
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        createFloatView();
    }

    /**
     * Only the first call builds the panel, keeping that call's Context; later contexts are
     * ignored.
     */
    public static synchronized FloatRightView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatRightView(context);
        }
        return instance;
    }


    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;

        // Not focusable, so key events keep reaching the window behind the panel.
        wmParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at the ball's right edge; no measurement is needed because the panel extends
        // rightward from that point.
        wmParams.x = FloatView.wmParams.x + FloatView.floatLayoutWidth;
        wmParams.y = FloatView.wmParams.y;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mFloatLayout = (LinearLayout) inflater.inflate(mContext.getResources().getIdentifier(
                "float_right", "layout", mContext.getPackageName()), null);


        try {
            mWindowManager.removeViewImmediate(mFloatLayout);
        } catch (Exception e) {

        }


        initWidget();
    }

    public void showView() {
        // Removes any attached copy first, since adding a view that is already attached throws;
        // the error when nothing is attached is dropped.
        try {
            mWindowManager.removeViewImmediate(mFloatLayout);
        } catch (Exception e) {
        }
        // Places the panel just past the ball, pulled back 10 dp to overlap it. With ball x 200,
        // ball width 120 and 10 dp as 30 px, x = 200 + 120 - 30 = 290. There is no right-edge case
        // here, since the panel opens rightward from the ball.
        wmParams.x = FloatView.wmParams.x + FloatView.floatLayoutWidth - DensityUtil.dip2px(mContext, 10);
        wmParams.y = FloatView.wmParams.y;
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatLayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(mContext,
                mContext.getResources().getIdentifier(
                        "float_appear_left_to_right", "anim",
                        mContext.getPackageName()));
        mFloatLayout.startAnimation(anim);
        isShowing = true;

        // The unread dot follows TTWSDKManager.hasMessage, which is cleared when the message item
        // is tapped from either panel.
        if (TTWSDKManager.hasMessage) {
            messageTishiIcon.setVisibility(View.VISIBLE);
        } else {
            messageTishiIcon.setVisibility(View.GONE);
        }

    }


    /**
     * Works whether or not the panel is attached: a removal error is ignored and isShowing still
     * becomes false.
     */
    public void hideView() {
        try {
            mWindowManager.removeViewImmediate(mFloatLayout);
        } catch (Exception e) {
        }
        mFloatLayout.setVisibility(View.GONE);
        mFloatLayout.clearAnimation();
        isShowing = false;
    }


    /**
     * Ids are resolved by name, so float_right must contain all six; a missing id leaves that
     * field null and the listener setup below throws.
     */
    private void initWidget() {
        float_item_user_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_user_lay", "id", mContext.getPackageName()));
        float_item_gift_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_gift_lay", "id", mContext.getPackageName()));
        float_item_server_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_server_lay", "id", mContext.getPackageName()));
        float_item_libao_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_libao_lay", "id", mContext.getPackageName()));
        float_item_message_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_message_lay", "id", mContext.getPackageName()));
        messageTishiIcon = (ImageView) mFloatLayout.findViewById(mContext.getResources().getIdentifier("messageTishiIcon", "id", mContext.getPackageName()));

        float_item_gift_lay.setOnClickListener(onclick);
        float_item_server_lay.setOnClickListener(onclick);
        float_item_user_lay.setOnClickListener(onclick);
        float_item_libao_lay.setOnClickListener(onclick);//礼包
        float_item_message_lay.setOnClickListener(onclick);// 消息
    }


    /**
     * A single listener; its id checks are separate ifs, and every tap, matched or not, finishes
     * with mFloatview.free(), which requires setFloatView to have been called.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 用户中心
            if (v.getId() == float_item_user_lay.getId()) {

                // With a login the signed user-center page opens; without one the login activity
                // opens with isExit true.
                if (UserManager.getInstance(mContext).checkLogin()) {
                    web("用户中心", url(Constants.URL_Float_USER));
                } else {
                    Intent intentRightFloatUser = new Intent(mContext, SDKLoginActivity.class);
                    intentRightFloatUser.putExtra("isExit", true);
                    mContext.startActivity(intentRightFloatUser);
                }
                hideView();
            }

            if (v.getId() == float_item_libao_lay.getId()) {
                // hideView runs straight after the request call; the outcome is handled in the
                // callback: code 1 with non-empty data launches the login activity with isLibao
                // set, anything else shows the no-gift toast, and a failure shows the exception
                // message.
                UserManager.getInstance(mContext).getGameLibaoList(mContext, new OnHttpRequest() {

                    @Override
                    public void onSuccess(ResultCode resultCode) {
                        if (!"".equals(resultCode.data) && resultCode.code == 1) {
                            Intent intent = new Intent(mContext, SDKLoginActivity.class);
                            intent.putExtra("isLibao", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "暂无礼包信息！", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailed(Call call, IOException e) {
                        Util.shortToastShow(mContext, e.getMessage() + "");
                        e.printStackTrace();
                    }
                });
                hideView();
            }

            if (v.getId() == float_item_message_lay.getId()) {
                if (UserManager.getInstance(mContext).checkLogin()) {
                    // messageUrl is used only when a message is pending and the URL is non-empty;
                    // else the list page opens. Clearing the dot and the shared flag afterwards
                    // makes the next showView of either panel hide the dot. A logged-out tap opens
                    // nothing.
                    if (TTWSDKManager.hasMessage && TTWSDKManager.messageUrl.length() > 0) {
                        web("消息", TTWSDKManager.messageUrl);
                    } else {
                        web("消息", TTWSDKManager.listUrl);
                    }
                    messageTishiIcon.setVisibility(View.GONE);
                    TTWSDKManager.hasMessage = false;
                }
                hideView();
            }

            // 客服中心
            if (v.getId() == float_item_server_lay.getId()) {
                web("客服中心", Constants.URL_Float_Kefu);
                hideView();
            }

            mFloatview.free();
        }
    };

    /**
     * Builds the signed link: gameid, encoded username, logintime in seconds and the MD5 sign are
     * added after a '?', so the passed url must have no query yet. The AppKey appears only inside
     * the signed text.
     */
    public String url(String url) {
        String signString = "";
        String AppKey = "YOUR_APP_KEY";
        String res = String.valueOf(System.currentTimeMillis());
        // 毫秒时间戳去掉后三位，即秒
        String restime = res.substring(0, res.length() - 3);
        String name = UserManager.getInstance(mContext).getUserInfo().username;

        // The signed text holds the raw username and the fields in the order username, appkey,
        // logintime.
        signString = String.format("username=%s&appkey=%s&logintime=%s", name, AppKey, restime);
        signString = Md5Util.md5(signString);
        url += "?gameid=" + TTWAppService.gameid + "&username=" + Uri.encode(name) + "&logintime=" + restime + "&sign=" + signString;
        // Logs the full link, sign included.
        Logger.msg("result_float_url=" + url);
        return url;
    }


    /**
     * Passes the page as url and title extras; NEW_TASK allows starting it from a Context that is
     * not an Activity.
     */
    public void web(String title, String url) {
        Intent intent_view = new Intent(mContext, FloatWebActivity.class);
        intent_view.putExtra("url", url);
        intent_view.putExtra("title", title);
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent_view);
    }
}
