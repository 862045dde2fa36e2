/*
 * Registration screen with two modes chosen by a radio group: username and password, or phone
 * number, SMS code and password. When the view is created it asks the server for a suggested
 * username and fills it in only if the field is still empty. Submitting checks the fields of the
 * active mode, fills the activity's shared UserInfo and, in phone mode, adds the code under key m.
 * The request is sent with a LoginAnswer, so a successful reply finishes exactly like a login.
 */
package com.game.sdk.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Call;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.Logger;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：用户名+密码（用户名可由服务器推荐），或手机号+验证码+密码；成功后与登录相同
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private RadioGroup registerTypeGroup;//注册方式

    /**
     * showType shows or hides these rows, and only the fields of the active mode are checked and
     * sent.
     */
    private View nameRow, phoneRow, codeRow;

    private EditText registerNameEt;//用户名

    private EditText registerPhoneEt;//手机号

    private EditText registerCodeEt;//验证码

    private EditText registerPasswordEt;//密码

    private Button getCodeBtn, registerBtn;

    private TextView agreementTxt, backLoginBtn;

    /**
     * Current mode; registerEvent and registerSubmit read it to choose fields and userType.
     */
    private boolean byPhone;

    /**
     * LoginAnswer dismisses this dialog when the reply arrives.
     */
    private ProgressDialog progressDialog;

    private OnLoginListener loginListener;

    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
        this.onLoginFloatShowListener = onLoginFloatShowListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("register_layout"), null);
        initView(view);
        // Runs on every view creation; a reply that arrives later fills the name only if the field
        // is still empty.
        loadRegisterName();
        return view;
    }

    private void initView(View view) {
        registerTypeGroup = (RadioGroup) view.findViewById(getViewId("registerTypeGroup"));
        nameRow = view.findViewById(getViewId("registerNameRow"));
        phoneRow = view.findViewById(getViewId("registerPhoneRow"));
        codeRow = view.findViewById(getViewId("registerCodeRow"));
        registerNameEt = (EditText) view.findViewById(getViewId("registerNameEt"));
        registerPhoneEt = (EditText) view.findViewById(getViewId("registerPhoneEt"));
        registerCodeEt = (EditText) view.findViewById(getViewId("registerCodeEt"));
        registerPasswordEt = (EditText) view.findViewById(getViewId("registerPasswordEt"));
        getCodeBtn = (Button) view.findViewById(getViewId("getCodeBtn"));
        registerBtn = (Button) view.findViewById(getViewId("registerSubmitBtn"));
        agreementTxt = (TextView) view.findViewById(getViewId("agreementTxt"));
        backLoginBtn = (TextView) view.findViewById(getViewId("backLoginBtn"));

        getCodeBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        agreementTxt.setOnClickListener(this);
        backLoginBtn.setOnClickListener(this);

        // The ID is looked up once and captured, so the listener compares against the phone
        // button.
        final int phoneRbId = getViewId("registerPhoneRb");
        registerTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showType(checkedId == phoneRbId);
            }
        });
        // Apply the initially checked button, because the listener fires only on later changes.
        showType(registerTypeGroup.getCheckedRadioButtonId() == phoneRbId);
    }

    /**
     * 切换注册方式：手机号、验证码两行 或 用户名一行
     */
    private void showType(boolean phone) {
        byPhone = phone;
        // The password field is not toggled here, so both modes use it.
        nameRow.setVisibility(phone ? View.GONE : View.VISIBLE);
        phoneRow.setVisibility(phone ? View.VISIBLE : View.GONE);
        codeRow.setVisibility(phone ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each click is matched to its view by ID.
        if (getCodeBtn != null && v.getId() == getCodeBtn.getId()) {
            getCode();
        } else if (registerBtn != null && v.getId() == registerBtn.getId()) {
            registerEvent();
        } else if (agreementTxt != null && v.getId() == agreementTxt.getId()) {
            ((SDKLoginActivity) getActivity()).web("用户协议", Constants.URL_USER_AGREMENT);
        } else if (backLoginBtn != null && v.getId() == backLoginBtn.getId()) {
            ((SDKLoginActivity) getActivity()).goLogin();
        }
    }

    /**
     * 向服务器要一个可用的用户名，填入用户名框
     */
    private void loadRegisterName() {
        JSONObject jo = new JSONObject();
        try {
            // appid and the device ID come from TTWAppService's shared static fields.
            jo.put("a", TTWAppService.appid);
            jo.put("c", TTWAppService.dm.imeil);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserManager.getInstance(getActivity()).userRegisterGetName(getActivity(), jo.toString(), new OnHttpRequest() {
            @Override
            public void onSuccess(ResultCode resultCode) {
                // The name is filled only for code 1 with non-empty data while the user has typed
                // nothing, so a late reply never overwrites input. Any other outcome is just
                // logged.
                if (resultCode != null && resultCode.code == 1 && !TextUtils.isEmpty(resultCode.data)
                        && registerNameEt != null && registerNameEt.getText().toString().trim().length() == 0) {
                    registerNameEt.setText(resultCode.data);
                } else {
                    Logger.msg("getUserName: " + (resultCode == null ? "null" : resultCode.code + " " + resultCode.msg));
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // A failure is only logged; the user can still type a name.
                Logger.msg("getUserName failed: " + e.getMessage());
            }
        });
    }

    /**
     * 获取手机验证码
     */
    private void getCode() {
        String phone = registerPhoneEt.getText().toString().trim();
        // Same check as on submit: not empty and no Chinese characters.
        if (!checkField(registerPhoneEt, phone, "请输入手机号", "手机号只能由数字组成")) {
            return;
        }
        UserManager.getInstance(getActivity()).getRegisterIdentification(getActivity(), phone, "1", new OnHttpRequest() {
            @Override
            public void onSuccess(ResultCode resultCode) {
                // The reply can arrive after the fragment has left, and then there is no activity
                // to show a toast in.
                if (getActivity() == null) {
                    return;
                }
                // The reply message is shown whether or not the request succeeded.
                makeToastShort(resultCode != null ? resultCode.msg : "ResultCode is null of URL_PHONE_IDENTIFICATION");
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (getActivity() != null) {
                    Util.shortToastShow(getActivity(), e.getMessage() + "");
                }
                e.printStackTrace();
            }
        });
    }

    /**
     * 注册的正式执行事件
     */
    private void registerEvent() {
        if (!registerSubmit()) {
            return;
        }
        UserInfo userInfo = ((SDKLoginActivity) getActivity()).getUserInfo();
        // In phone mode the phone number becomes the username.
        userInfo.username = (byPhone ? registerPhoneEt : registerNameEt).getText().toString().trim();
        userInfo.password = registerPasswordEt.getText().toString().trim();
        // userType is "2" for phone and "1" for name; LoginAnswer also saves this value with the
        // account on success.
        userInfo.userType = byPhone ? "2" : "1";
        JSONObject jo = userInfo.buildJson();
        if (byPhone) {
            try {
                // The SMS code is added under key m on top of the login fields.
                jo.put("m", registerCodeEt.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Shown before the request starts. Touching outside dismisses the dialog but does not stop
        // the request.
        progressDialog = ProgressDialog.show(getActivity(), "", "注册中...");
        progressDialog.setCanceledOnTouchOutside(true);
        // afterFailure is null, so after a failure the form stays open for correction.
        UserManager.getInstance(getActivity()).SDKUserRegister(getActivity(), jo.toString(),
                new LoginAnswer(this, userInfo, loginListener, onLoginFloatShowListener, progressDialog, null));
    }

    /**
     * 注册表单提交验证方法（同 LoginFragment.loginSubmit）
     */
    private boolean registerSubmit() {
        // Checks stop at the first field that fails, so only one toast appears.
        if (byPhone) {
            if (!checkField(registerPhoneEt, registerPhoneEt.getText().toString().trim(), "请输入手机号", "手机号只能由数字组成")
                    || !checkField(registerCodeEt, registerCodeEt.getText().toString().trim(), "请输入验证码", "验证码只能由数字组成")) {
                return false;
            }
        } else if (!checkField(registerNameEt, registerNameEt.getText().toString().trim(), "请输入用户名", "账号只能由8至12位英文或数字组成")) {
            return false;
        }
        // The password is checked last, in both modes.
        return checkField(registerPasswordEt, registerPasswordEt.getText().toString().trim(), "请输入游戏密码", "密码只能由6至16位英文或数字组成");
    }

    /**
     * 空值或含中文时提示（含中文时清空输入框），返回是否可提交
     */
    private boolean checkField(EditText et, String value, String emptyHint, String chineseHint) {
        // TextUtils.isEmpty is true for null and for ""; callers pass trimmed values, so a field
        // of only spaces counts as empty.
        if (TextUtils.isEmpty(value)) {
            makeToastShort(emptyHint);
            return false;
        }
        // The range U+4E00 to U+9FA5 covers common CJK ideographs, and one match anywhere rejects
        // the value. Example: "abc中" fails and the field is cleared.
        if (Pattern.compile("[\u4e00-\u9fa5]").matcher(value).find()) {
            // Only this branch clears the field; an empty value leaves the field as it is.
            et.setText("");
            makeToastShort(chineseHint);
            return false;
        }
        return true;
    }
}
