/*
 * Collects the fixed string keys for locally saved settings and the server endpoint addresses that
 * the SDK's request code posts to. UserManager reads the endpoint fields for each of its network
 * calls; the key fields are just names under which values are stored. The class holds no state and
 * has no behaviour; every field is a public static final String.
 */
package com.game.sdk.util;

/**
 * Only used through its static fields; nothing here needs an instance.
 */
public class Constants {

    /** 设备ID */
    public static final String DEVICE_ID = "device_id";

    /** 配置key：用来区分配置文件名 */
    public static final String CONFIG = "config";

    /** 新版有无安装（重写安装标记）*/
    public static final String NEWVERSION_ISFIRST_INSTALL = "new_version_isfirst_install_config";

    /**   获取用户手机上之前保存的用户名和密码  */
    public static final String  LOGIN_USER_USERNAME = "login_user_username";
    /**
     * Pairs with LOGIN_USER_USERNAME: the two keys are meant to be read and written together.
     */
    public static final String  LOGIN_USER_PWD = "login_user_pwd";


    /**
     * PAY_ID, PAY_POSITION and PAY_MODEL are bare key names; nothing in this class ties them to a
     * value or a format.
     */
    public static final String  PAY_ID = "pay_id";

    public static final String  PAY_POSITION = "pay_position";
    public static final String  PAY_MODEL = "pay_model";

    // 后台相关地址

    /** 【SDK连接校验】*/
    public static final String URL_SDK_PING = "http://sdk.example/sdk/ping.php";

    /** 【用户注册】 */
    public static final String URL_USER_SDK_REGISTER = "http://sdk.example/sdk/register.php";

    /** 【用户登录】 */
    //手机登录（同时也是老版本登录）
    public static final String URL_OLD_USER_LOGIN = "http://sdk.example/sdk/login.php";

    /**
     * Posted to by UserManager.userRegisterGetName. Like the register endpoint, it receives a
     * request string that the caller has already built.
     */
    public static final String URL_USERNAME_REGISTER_GET_USERNAME = "http://sdk.example/sdk/getUserName.php";

    /** 【退出登录】 */
    public static final String URL_USER_LOGIN_OUT = "http://sdk.example/sdk/logout.php";

    /** 【手机登录相关接口】*/
    //a.获取验证码
    public static final String URL_PHONE_IDENTIFICATION = "http://sdk.example/sdk/sendCode.php";


    /** 【版本更新】 */
    public static final String URL_UPDATE_VERSION = "http://sdk.example/sdk/version.php";

    /** 【公告】 */
    public static final String URL_GAME_ANNOUNCEMENT = "http://sdk.example/sdk/announce.php";

    /** 【根据IMSI从云端拉取用户信息】 */
    public static final String URL_NEW_IMSI_USERINFO = "http://sdk.example/sdk/newSearchUserBuImeil.php";

    /**
     * 获取fcm客服电话和QQ
     */
    public static final String URL_GETSERVICE_TELANDQQ = "http://sdk.example/sdk/getKefu.php";

    /**
     * 【用户服务条款】
     */
    public static final String URL_USER_AGREMENT = "http://sdk.example/sdk/xieyi.php";

    /**
     * 【礼包列表】
     */
    public static final String URL_GAME_LIBAO = "http://sdk.example/sdk/getNewGiftList.php";


    /**
     * 【礼包详情】
     */
    public static final String URL_GAME_LIBAO_DETAIL = "http://sdk.example/sdk/getNewGiftInfo.php";


    // 悬浮窗相关
    /** 【悬浮窗：用户信息】*/
    public static final String URL_Float_USER = "http://sdk.example/cysdkfloat/ps-user.php";
    // 用户个人界面：找回密码
    public static final String URL_Forgetpwd = "http://sdk.example/cysdkfloat/ps-forgetpwd.php";
    // 联系客服
    public static final String URL_Float_Kefu = "http://sdk.example/cysdkfloat/kefu.php";

    // 支付相关接口
    //点数兑换比例
    public static final String URL_PAY_CONFIG = "http://sdk.example/sdk/payment/config.php";
    //拼接支付订单
    public static final String URL_PAY_SUMBIT_ORDER = "http://sdk.example/sdk/payment/order.php";


    // IAPPPAY 相关
    //获取爱贝配置
    public static final String URL_IAPPPAY_KEY = "http://sdk.example/sdk/get_iapppay_config.php";
    //提交信息到爱贝
    public static final String URL_IAPPPAY_SUMBIT = "http://sdk.example/sdk/iapppay/iapppay.php";




}
