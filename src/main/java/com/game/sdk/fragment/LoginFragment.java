/*
 * Runs the SDK login screen inside SDKLoginActivity: it prefills saved accounts, checks the form,
 * sends the login request and reports the result. onCreateView inflates the layout, wires the
 * widgets, then loads accounts either from the local UserLoginInfodao store (when a last user
 * exists) or from the server by app id and device id; server rows are parsed on a worker thread
 * and posted to the handler. The dropdown popup and PwAdapter share userLoginInfos, so deleting a
 * row changes both the list and the store. A successful login stores the account, updates
 * UserManager, calls both listeners and finishes the host activity, so both setters must be called
 * before any login response arrives.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives all widget clicks itself; onClick tells them apart by view id.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText usernamEt;//用户

    private EditText passwordEt;//密码

    private Button loginBtn;

    private CheckBox posswordVisible;// 密码显示

    private TextView forgetBtn;

    private TextView titleTxt;

    private LinearLayout registerBtn;

    private ImageView dropownBtn;//下拉列表

    private ImageView userIcon, pwdIcon;//用户密码气泡图标

    private ImageView loginLogo;

    /**
     * The host activity's UserInfo, shared by reference: a dropdown pick copies username, password
     * and type into it, loginEvent overwrites username and password from the fields, and a
     * successful response writes sign and login time back before it goes to UserManager.
     */
    private UserInfo userInfo;

    /**
     * Backing list for the dropdown and PwAdapter: created empty in onCreateView, replaced by the
     * stored list when a last user exists, or appended to by the handler after a server load.
     */
    private List<UserInfo> userLoginInfos;

    private PwAdapter pw_adapter;

    private PopupWindow pw_select_user;// 账号列表

    /**
     * The row last picked in the dropdown.
     */
    private UserInfo userinfo_select;

    private ProgressDialog progressDialog;

    private OnLoginListener loginListener;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the list and views are
     * changed there and not on the worker that parses server accounts.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // msg.obj is the List built by the worker; it is appended, so rows already in the list
            // stay and the adapter sees the new ones.
            userLoginInfos.addAll((List<UserInfo>) msg.obj);
            if (pw_adapter != null)
                pw_adapter.notifyDataSetChanged();
            // An empty server result leaves the form as it is; otherwise the first row fills both
            // fields, e.g. rows u1 then u2 prefill u1.
            if (userLoginInfos.isEmpty()) {
                return;
            }
            usernamEt.setText(userLoginInfos.get(0).username);
            passwordEt.setText(userLoginInfos.get(0).password);

        };

    };

    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;


    public OnLoginListener getLoginListener() {
        return loginListener;
    }


    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resources are looked up by name through BaseFragment helpers, so the layout and ids must
        // exist under these names.
        int layout_id = getLayoutId("login_view_layout");
        View loginView = inflater.inflate(layout_id, null);
        // The cast requires the host to be SDKLoginActivity; any other activity throws
        // ClassCastException here.
        userInfo = ((SDKLoginActivity) getActivity()).getUserInfo();
        // The list must exist before loadOnlineUserInfo, because the handler appends to it.
        userLoginInfos = new ArrayList<UserInfo>();
        // initView must run before loadOnlineUserInfo, which writes into the text fields it finds.
        initView(loginView);
        loadOnlineUserInfo();
        return loginView;
    }

    private void initView(View loginView) {

        loginLogo = (ImageView) loginView.findViewById(getViewId("loginLogo"));

        usernamEt = (EditText) loginView.findViewById(getViewId("usernamEt"));
        dropownBtn = (ImageView) loginView.findViewById(getViewId("dropownBtn"));
        passwordEt = (EditText) loginView.findViewById(getViewId("passwordEt"));
        posswordVisible = (CheckBox) loginView.findViewById(getViewId("posswordVisible"));
        loginBtn = (Button) loginView.findViewById(getViewId("loginBtn"));
        forgetBtn = (TextView) loginView.findViewById(getViewId("forgetBtn"));
        titleTxt = (TextView) loginView.findViewById(getViewId("titleTxt"));
        registerBtn = (LinearLayout) loginView.findViewById(getViewId("registerBtn"));
        userIcon = (ImageView) loginView.findViewById(getViewId("userIcon"));
        pwdIcon = (ImageView) loginView.findViewById(getViewId("pwdIcon"));

        loginLogo.setOnClickListener(this);
        dropownBtn.setOnClickListener(this);
        posswordVisible.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        titleTxt.setOnClickListener(this);

        // The two focus listeners mirror each other, so whichever field gains focus shows its
        // highlighted icon and the other field's icon shows normal.
        usernamEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {//hasFocus是否获得焦点，用户名获得焦点的效果
                    userIcon.setImageResource(getDrawableId("icon_user_hi"));
                    pwdIcon.setImageResource(getDrawableId("icon_pwd_nor"));
                } else {
                    userIcon.setImageResource(getDrawableId("icon_user_nor"));
                    pwdIcon.setImageResource(getDrawableId("icon_pwd_hi"));
                }
            }
        });

        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {//密码获得焦点，密码框的效果
                    userIcon.setImageResource(getDrawableId("icon_user_nor"));
                    pwdIcon.setImageResource(getDrawableId("icon_pwd_hi"));

                } else {
                    userIcon.setImageResource(getDrawableId("icon_user_hi"));
                    pwdIcon.setImageResource(getDrawableId("icon_pwd_nor"));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each branch checks for null first, so a widget missing from the layout does not cause a
        // NullPointerException when another widget is clicked.
        if ((loginLogo != null && v.getId() == loginLogo.getId())
                || (titleTxt != null && v.getId() == titleTxt.getId())
                ) {
            makeToastLong("SDK版本为" + TTWAppService.version);
        } else if (dropownBtn != null && v.getId() == dropownBtn.getId()) {
            userselect(usernamEt);
        } else if (posswordVisible != null && v.getId() == posswordVisible.getId()) {
            //显示或者隐藏密码
            if (posswordVisible.isChecked()) {
                // Checked shows the password as plain text; unchecked puts the masking back.
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (loginBtn != null && v.getId() == loginBtn.getId()) {
            loginEvent();
        } else if (forgetBtn != null && v.getId() == forgetBtn.getId()) {
            ((SDKLoginActivity) getActivity()).web("忘记密码", "http://gamesdk.example/float/ps-forgetpwd.php");
        } else if (registerBtn != null && v.getId() == registerBtn.getId()) {
            ((SDKLoginActivity) getActivity()).goRegister();
        }
    }

    /**
     * 登录方法
     */
    private void loginEvent() {
        // The dialog and request happen only after loginSubmit passes; otherwise it has already
        // shown its own toast.
        if (loginSubmit()) {
            //提交信息
            progressDialog = ProgressDialog.show(getActivity(), "", "登录中...");
            // A touch outside hides the dialog but not the request, which is why both callbacks
            // check isShowing before dismissing.
            progressDialog.setCanceledOnTouchOutside(true);
            // Typed values replace whatever a dropdown pick put into the shared userInfo; userType
            // is left as the pick or the activity set it.
            userInfo.username = usernamEt.getText().toString().trim();
            userInfo.password = passwordEt.getText().toString().trim();
            login(userInfo);
        }
    }


    /**
     * 加载注册过得帐号列表方法
     */
    private void loadOnlineUserInfo() {
        // Device details are built once and kept in the static TTWAppService.dm; later calls reuse
        // them while imeil is set.
        if (TTWAppService.dm == null || TTWAppService.dm.imeil == null) {
            DeviceMsg dm = new DeviceMsg();
            dm.imeil = Util.getDeviceId(getActivity());
            dm.deviceinfo = "android" + Build.VERSION.RELEASE;
            dm.userua = Util.getUserUa(getActivity());
            TTWAppService.dm = dm;
        }
        // Any locally saved account skips the server query altogether.
        UserInfo lastUserInfo = UserLoginInfodao.getInstance(getActivity()).getUserInfoLast();
        if (lastUserInfo == null) {
            JSONObject jo = new JSONObject();
            try {
                // Request keys: a carries the app id, c the device id.
                jo.put("a", TTWAppService.appid);
                jo.put("c", TTWAppService.dm.imeil);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            UserManager.getInstance(getActivity()).loadOnlineUserInfo(getActivity(), jo.toString(), new OnHttpRequest() {
                @Override
                public void onSuccess(final ResultCode resultCode) {
                    if (resultCode != null) {
                        // Only code 1 loads rows; any other code leaves the list empty without a
                        // message.
                        if (resultCode.code == 1) {
                            // Parsing and store writes run off the main thread; results go back
                            // through the handler because views may only be touched on the thread
                            // that owns them.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // data is read as a JSON array of objects whose a, b and c
                                        // give username, password and user type. A JSONException
                                        // ends the loop and posts nothing, so rows already written
                                        // to the store stay but the dropdown is not filled.
                                        JSONArray jos = new JSONArray(resultCode.data);
                                        List<UserInfo> loaded = new ArrayList<UserInfo>();
                                        for (int i = 0; i < jos.length(); i++) {
                                            // Deleting before saving keeps one stored row per
                                            // username, refreshed with the server values.
                                            JSONObject jo_item = jos.getJSONObject(i);
                                            //对比数据库用户是否存在
                                            if (UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(jo_item.getString("a")))
                                                //如果有就删除
                                                UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(jo_item.getString("a"));
                                            //保存用户到数据库
                                            UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(jo_item.getString("a"), jo_item.getString("b"), jo_item.getString("c"));
                                            UserInfo userInfo = new UserInfo();
                                            userInfo.username = jo_item.getString("a");
                                            userInfo.password = jo_item.getString("b");
                                            userInfo.userType = jo_item.getString("c");
                                            loaded.add(userInfo);
                                        }
                                        // The what value 0 is not read by handleMessage; only obj
                                        // is used.
                                        handler.obtainMessage(0, loaded).sendToTarget();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();


                        }
                    } else {
                        makeToastShort("ResultCode is null of URL_NEW_IMSI_USERINFO");
                    }
                }

                // On a network failure the list stays empty and the fields untouched; the toast
                // shows the message, or the text null when the exception has none.
                @Override
                public void onFailed(Call call, IOException e) {
                    //访问接口失败
                    Util.shortToastShow(getActivity(), e.getMessage() + "");
                    e.printStackTrace();
                }
            });

        } else {
            //取出最后一个用户和密码。
            userLoginInfos = UserLoginInfodao.getInstance(getActivity()).getUserLoginInfos();
            // Local branch: the list becomes all stored accounts and the fields show the last one
            // saved.
            usernamEt.setText(lastUserInfo.username);
            passwordEt.setText(lastUserInfo.password);

        }

    }


    /**
     * 登录的正式执行事件
     */
    public void login(UserInfo ui) {
        // The request body is the JSON built from the given UserInfo.
        UserManager.getInstance(getActivity()).userLogin(getActivity(), ui.buildJson().toString(), new OnHttpRequest() {
            @Override
            public void onSuccess(ResultCode resultCode) {

                // The dialog may already be hidden by an outside touch, hence the check.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                LogincallBack loginCallback = new LogincallBack();
                if (resultCode != null) {
                    if (resultCode.code == 1) {
                        // This parse runs before username, sign, logintime or uid are read from
                        // resultCode below.
                        resultCode.parseLoginJsonToStr();

                        // The account is stored under the username the server returns, with the
                        // password and type taken from the shared userInfo.
                        if (UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(resultCode.username))
                            UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(resultCode.username);
                        UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(resultCode.username, userInfo.password, userInfo.userType);

                        // The shared userInfo takes the server identity before being handed to
                        // UserManager.
                        userInfo.username = resultCode.username;
                        userInfo.sign = resultCode.sign;
                        userInfo.loginTime = resultCode.logintime;
                        UserManager.getInstance(getActivity()).setUserInfo(userInfo);

                        loginCallback.logintime = resultCode.logintime;
                        loginCallback.sign = resultCode.sign;
                        loginCallback.username = resultCode.username;
                        // uid is turned into a String by concatenation.
                        loginCallback.uid = resultCode.uid + "";

                        // Order: float listener, then the game's listener, then TTWAppService
                        // started with the login_success extra, then the activity closes. Both
                        // listeners are used without null checks here.
                        onLoginFloatShowListener.loginSuccessFloatEvent(true);
                        loginListener.loginSuccess(loginCallback);
                        Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                        app_intent.putExtra("login_success", "login_success");
                        getActivity().startService(app_intent);
                        getActivity().finish();
                    } else {
                        // Any code other than 1 is passed on unchanged with the server message,
                        // which is also toasted.
                        int code = resultCode.code;
                        String msg = resultCode.msg;
                        LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
                        loginListener.loginError(errorMsg);
                        makeToastShort(resultCode.msg);
                    }
                } else {
                    // -1 marks a null result here and -2 below marks a network failure, so callers
                    // can tell them from server codes.
                    LoginErrorMsg errorMsg = new LoginErrorMsg(-1, "ResultCode is null!");
                    loginListener.loginError(errorMsg);
                    makeToastShort("ResultCode is null of URL_OLD_USER_LOGIN");
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                //访问接口失败
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Util.shortToastShow(getActivity(), e.getMessage() + "");
                e.printStackTrace();
                LoginErrorMsg errorMsg = new LoginErrorMsg(-2, e.getMessage() + "");
                loginListener.loginError(errorMsg);
            }
        });

    }

    /**
     * 判断是否是中文
     */
    public boolean isChineseChar(String str) {
        // True if any character anywhere lies in U+4E00 to U+9FA5: "ab中1" gives true, "abc123" and
        // the empty string give false.
        boolean temp = false;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            temp = true;
        }
        return temp;
    }

    /**
     * 登录表单提交验证方法
     */
    private boolean loginSubmit() {

        // check usernameEt
        String usernamEtString = usernamEt.getText().toString().trim();
        // Only emptiness and CJK ideographs are checked here; an ideograph clears the field before
        // the toast.
        if (TextUtils.isEmpty(usernamEtString)) {
            makeToastShort("用户名/手机号/邮箱");
            return false;
        } else {
            if (isChineseChar(usernamEtString)) {
                usernamEt.setText("");
                makeToastShort("账号只能由8至12位英文或数字组成");
                return false;
            }
        }
        // check passwordEt
        String passwordEtString = passwordEt.getText().toString().trim();
        // The username is checked first, so only the first failing field gets a toast and is
        // cleared.
        if (TextUtils.isEmpty(passwordEtString)) {
            makeToastShort("请输入游戏密码");
            return false;
        } else if (isChineseChar(passwordEtString)) {
            passwordEt.setText("");
            makeToastShort("密码只能由6至16位英文或数字组成");
            return false;
        }

        return true;
    }

    /**
     * 用户选择方法
     */
    private void userselect(View v) {
        // The dropdown button toggles: a showing popup is closed, otherwise it is opened.
        if (pw_select_user != null && pw_select_user.isShowing()) {
            pw_select_user.dismiss();
        } else {
            // userLoginInfos is set in onCreateView, so after creation this check passes even with
            // no accounts, giving an empty popup.
            if (userLoginInfos != null) {
                if (pw_adapter == null)
                    pw_adapter = new PwAdapter();
                // Width comes from the username field as measured on the first open; later opens
                // reuse the popup with that width.
                int pwidth = usernamEt.getMeasuredWidth();
                // The popup and list are built once; later opens only refresh the adapter, so rows
                // added by the handler or deleted by PwAdapter show up.
                if (pw_select_user == null) {
                    View view = LayoutInflater.from(getActivity()).inflate(getLayoutId("ttw_pw_list"), null);
                    ListView lv_pw = (ListView) view.findViewById(getViewId("lv_pw"));
                    lv_pw.setCacheColorHint(Color.TRANSPARENT);
                    lv_pw.setAdapter(pw_adapter);
                    lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterview, View view, int position, long row) {
                            pw_select_user.dismiss();
                            // position indexes the shared list, which matches the adapter because
                            // getItem reads the same list.
                            userinfo_select = userLoginInfos.get(position);
                            usernamEt.setText(userinfo_select.username);
                            passwordEt.setText(userinfo_select.password);
                            // Copying into the shared userInfo lets the login keep the stored user
                            // type of the picked account.
                            usernamEt.setEnabled(true);
                            userInfo.username = userinfo_select.username;
                            userInfo.password = userinfo_select.password;
                            userInfo.userType = userinfo_select.userType;
                        }
                    });
                    // Focusable, so the popup takes touches and the back key; the background
                    // drawable set next lets an outside touch dismiss it.
                    pw_select_user = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pw_select_user.setContentView(view);
                } else {
                    pw_adapter.notifyDataSetChanged();
                }
                // Opens directly below the view passed in, the username field.
                pw_select_user.showAsDropDown(v, 0, 0);
            }
        }
    }


    /**
     * Reads userLoginInfos directly without a copy, so every change to that list needs
     * notifyDataSetChanged before the list view redraws.
     */
    private class PwAdapter extends BaseAdapter {

        /**
         * Overwritten on every getView call, so it holds only the delete icon of the last row
         * drawn.
         */
        private ImageView iv_delete;

        @Override
        public int getCount() {
            return userLoginInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userLoginInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but the delete listener is set again each time so it
            // captures the row's current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(getLayoutId("ttw_pw_list_item"), null);
            }
            final TextView tv = (TextView) convertView.findViewById(getViewId("tv_username"));

            iv_delete = (ImageView) convertView.findViewById(getViewId("ib_delete"));
            iv_delete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // If the account being deleted is the one typed in, both fields are cleared so
                    // it cannot be submitted by accident.
                    if (usernamEt.getText().toString().trim().equals(userLoginInfos.get(position).username)) {
                        usernamEt.setText("");
                        passwordEt.setText("");
                    }
                    // The store is updated before the list removal, since removing shifts later
                    // rows: deleting position 1 of [a, b, c] removes b and c moves to 1.
                    UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(userLoginInfos.get(position).username);
                    userLoginInfos.remove(position);
                    if (pw_adapter != null)
                        pw_adapter.notifyDataSetChanged();
                }
            });
            tv.setText(userLoginInfos.get(position).username);
            return convertView;
        }
    }

    /**
     * Accessors for the float listener that a successful login calls before the game's listener.
     */
    public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
        return onLoginFloatShowListener;
    }

    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
        this.onLoginFloatShowListener = onLoginFloatShowListener;
    }
}
