/*
 * Singleton facade that a host game activity drives for its whole run. regest must come first,
 * because it stores the activity and broadcast receiver that every later call uses. initSdk then
 * requests permissions; two seconds after the result it checks the game id and name, fills the
 * shared Statistic, reports startup and marks the SDK initialised. Login, account switch, role
 * submission, payment and real-name checks are gated on the init and login flags, and they report
 * back to the game as local broadcasts carrying an int "action" extra. The Activity-named methods
 * mirror lifecycle callbacks to hide, show or tear down the floating window.
 */
package com.a602.game602sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.a602.game602sdk.activity.SetRealNameDialog;
import com.a602.game602sdk.bean.GetUserInforBean;
import com.a602.game602sdk.bean.RoleInfo;
import com.a602.game602sdk.bean.Statistic;
import com.a602.game602sdk.bean.UserInfor;
import com.a602.game602sdk.bean.UserInforBean;
import com.a602.game602sdk.brodcast.Game602BrocastReceiver;
import com.a602.game602sdk.enumtion.GameOrientation;
import com.a602.game602sdk.enumtion.SubmitType;
import com.a602.game602sdk.permission.PermissionsCallback;
import com.a602.game602sdk.permission.PermissionsManager;
import com.a602.game602sdk.servers.NetServer;
import com.a602.game602sdk.utils.ActivityManagerUtils;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.DialogUtils;
import com.a602.game602sdk.utils.FileUtils;
import com.a602.game602sdk.utils.GdtActionUtils;
import com.a602.game602sdk.utils.HttpUtils;
import com.a602.game602sdk.utils.KuaiShouSdk;
import com.a602.game602sdk.utils.RealNameTimeHandler;
import com.a602.game602sdk.utils.SharedPreferencesUtils;
import com.a602.game602sdk.utils.SqlLiteUtils;
import com.a602.game602sdk.utils.ToastUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.a602.game602sdk.utils.TouTiaoSdk;
import com.a602.game602sdk.view.FloatWindow;
import com.a602.game602sdk.view.LoginView;
import com.a602.game602sdk.wxtool.WxUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Game602Sdk {
    private FloatWindow floatWindow;
    private GameOrientation gameOrientation;

    /**
     * True only between a successful questPromissBack and onDestroy; most public entry points
     * return early while it is false.
     */
    private boolean init = false;
    /**
     * Created lazily by getIntence; instance methods here re-read state through it.
     */
    private static Game602Sdk game602Sdk;
    /**
     * Set by the fast-login handler or setLoginState, and cleared on init, account switch and
     * onDestroy. While it is true, login() does nothing.
     */
    private boolean login = false;
    private Activity activity;
    /**
     * Must be true, together with init and login, before showFloatView creates or shows the
     * window. It is reset to false on init and on account switch.
     */
    private boolean showNotice = false;
    private Game602BrocastReceiver receiver;
    private UserInfor userInfor;
    private Statistic statistic;
    private String channel;

    private boolean isSwich = true;//是否展示切换按钮，默认为true
    /**
     * Copied from the stored "autoLogin" flag during init. Fast login in login() runs only when
     * both this and the caller's isFastLogin are true.
     */
    private boolean isAutoLogin = false;

    private boolean mustRealName = false;
    /**
     * When true, onRestart triggers real-name verification unless verification has already
     * succeeded.
     */
    private boolean startRealName = true;


    private Game602Sdk() {
    }

    /**
     * Double-checked locking keeps two threads from both creating an instance on first use; after
     * that the lock is not taken.
     */
    public final static Game602Sdk getIntence() {
        if (game602Sdk == null) {
            synchronized (Game602Sdk.class) {
                if (game602Sdk == null) {
                    game602Sdk = new Game602Sdk();
                }
            }
        }
        return game602Sdk;
    }

    /**
     * 初始化sdk，先申请权限
     *
     * @param gameOrientation 游戏横竖屏设置
     */
    public void initSdk(GameOrientation gameOrientation) {
        // Kept for getOrientation, which turns a null here into AUTO.
        this.gameOrientation = gameOrientation;
        CommonUtils.closeAndroidPDialog();
        // A fresh Statistic is shared through ToolsBeanUtils and also kept here, so the permission
        // callback and questPromissBack fill the same object that the startup report sends.
        ToolsBeanUtils.getIntence().setStatistic(new Statistic());
        statistic = ToolsBeanUtils.getIntence().getStatistic();
        // Uses the activity stored by regest, so regest must run before initSdk. Initialisation
        // continues in permissionsCallback.
        PermissionsManager.getManager(activity).request(permissions).execute(permissionsCallback);
    }

    /**
     * 权限申请结束后进行sdk的初始化，
     * 缺少游戏id或游戏名称时通知初始化失败
     */
    private void questPromissBack() {
        String gameId = CommonUtils.getGameAppID(activity);
        String gameName = CommonUtils.getGameAppName(activity);
        // A missing id or name broadcasts action 2 and leaves init false, so later calls keep
        // showing the not-initialised toast.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameName)) {
            setAction(2);
        } else {
            // Re-initialising starts logged out with the floating window hidden, even if an
            // earlier session was logged in.
            getIntence().setLoginState(false);
            getIntence().setShowNotice(false);
            if (floatWindow != null) {
                floatWindow.hintView();
            }
            // Only a stored "yes" enables fast login for this run. The value is overwritten with
            // "no" right after it is read, so the next init sees "no" unless "yes" is stored again
            // in between.
            if (TextUtils.equals(SharedPreferencesUtils.getString(activity, "autoLogin"), "yes")) {
                isAutoLogin = true;
            } else {
                isAutoLogin = false;
            }
            SharedPreferencesUtils.setString(activity, "autoLogin", "no");
            NetServer.getIntence().init();
            // An empty channel from the file falls back to the fixed default, so channel is never
            // empty past this point.
            String channelStr = CommonUtils.getChannelByFile(activity);
            if (!TextUtils.isEmpty(channelStr)) {
                channel = channelStr;
            } else {
                channel = "668wan";
            }
            statistic.setGameid(gameId);
            statistic.setGameName(gameName);
            statistic.setVersion(getVersion());
            statistic.setPackage_name(CommonUtils.getPackageName(activity));
            statistic.setAndroidMac(CommonUtils.getWifiMACAddress(activity));
            statistic.setAndroidIMEI(CommonUtils.getIMEI(activity));
            statistic.setAndroidId(CommonUtils.getAndroidId(activity));
            statistic.setDpi(CommonUtils.getScreenDpi(activity));
            statistic.setResolution(CommonUtils.getScreenSize(activity));
            statistic.setTtDid(TouTiaoSdk.getTouTiaoSdk().getTouTiaoDid());
            statistic.setTtIid(TouTiaoSdk.getTouTiaoSdk().getTouTiaoIid());
            statistic.setTtSSid(TouTiaoSdk.getTouTiaoSdk().getTouTiaoSSid());
            // 渠道格式为 uid#suid
            String game602Uid = "";
            String game602Suid = "";
            // Splits the channel on '#'. "abc#def" gives uid "abc" and suid "def". "abc#" splits
            // to just ["abc"] because String.split drops trailing empty strings, which leaves suid
            // "". A channel without '#' becomes the whole uid, with suid "".
            if (!TextUtils.isEmpty(channel)) {
                if (channel.contains("#")) {
                    String[] strings = channel.split("#");
                    if (strings.length > 1) {
                        game602Uid = strings[0];
                        game602Suid = strings[1];
                    } else {
                        game602Uid = strings[0];
                    }
                } else {
                    game602Uid = channel;
                }
            }
            statistic.setSuid(game602Suid);
            statistic.setUid(game602Uid);


            // Set before the startup report and the action 1 broadcast, so code reacting to either
            // already sees the SDK as initialised.
            init = true;

            // Used only for the log line at the end of this branch.
            boolean allScreen = CommonUtils.isAllScreenDevice(activity);

            GdtActionUtils.getIntence().gdtStartAPP();
            KuaiShouSdk kuaiShouSdk = KuaiShouSdk.getKuaiShouSdk();
            kuaiShouSdk.initKuaiShou(activity);

            CommonUtils.coloseHandler = true;
            // The device id is filled in just before the startup report so it goes out with the
            // other statistics.
            statistic.setDeviceId(CommonUtils.getDeviceIdXy9(activity));

            HttpUtils.postAppStartup(activity, statistic);

            // Action 1 tells the game's receiver that initialisation succeeded.
            setAction(1);
            Log.e("allScreenDevice", "allScreenDevice=" + allScreen);
        }
    }

    /**
     * Requested together in initSdk; the callback below continues either way.
     */
    String[] permissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.READ_PHONE_STATE"};
    /**
     * One callback is shared by every initSdk call. It reads statistic, so initSdk must create
     * that object before requesting.
     */
    private PermissionsCallback permissionsCallback = new PermissionsCallback() {
        @Override
        public void onResult(boolean allGranted) {
                // allGranted is only logged; initialisation proceeds whether or not every
                // permission was granted.
                Log.e("stringg", "onResult: granted=" + allGranted);
                statistic.setDeviceToken(FileUtils.readMyOnlyDeviceId(activity));
            // The Handler binds to the looper of the thread running onResult, and questPromissBack
            // runs there two seconds later. getOadi below runs right away, before that delay ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    questPromissBack();
                }
            }, 2000);

            CommonUtils.getOadi(activity);
        }
    };

    /**
     * 登录，isFastLogin为true且允许自动登录时使用本地保存的账号快速登录，
     * 否则展示登录界面
     */
    @SuppressLint("HandlerLeak")
    public void login(boolean isFastLogin) {
        Log.e("string", "login: ");
        // Each gated entry point shows the same not-initialised toast and returns.
        if (!init) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxcsh"));
            return;
        }
        // If the user is already logged in, the call is ignored; SwichLogin is the path to a
        // different account.
        if (!login) {
            // Clears the previous real-name state and its timer before any new login attempt.
            RealNameTimeHandler.getIntence().setRealName(false);
            RealNameTimeHandler.getIntence().destoryHandler();
            if (isFastLogin && isAutoLogin) {
                // Only the first stored account is tried; an empty list falls back to the login
                // view.
                List<UserInforBean> mUserList = SqlLiteUtils.getIntence().queryAll(activity);
                if (mUserList.size() < 1) {
                    LoginView.getIntence(activity).show();
                } else {
                    UserInforBean bean = mUserList.get(0);
                    String pwd = bean.getPassword();
                    String password = "";
                    // A null or empty stored password is sent as "".
                    if (!TextUtils.isEmpty(pwd)) {
                        password = pwd;
                    }
                    Map<String, String> par = new HashMap<>();
                    par.put("login_token", bean.getUser_token());
                    par.put("user_id", bean.getUser_id());
                    par.put("password", password);
                    // The response is handled on the looper of the thread that called login().
                    HttpUtils.postFastLogin(activity, par, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // what == 1 means success. The user id is reported and login is set
                            // before action 3 is broadcast, then the notice request and real-name
                            // timer start. Any other code shows the login view instead.
                            if (msg.what == 1) {
                                TouTiaoSdk.getTouTiaoSdk()
                                        .loginSuccess(ToolsBeanUtils.getIntence().getGameUserBean().getUser_id());
                                getIntence().setLoginState(true);
                                getIntence().setAction(3);
                                HttpUtils.postNotice(activity);
                                RealNameTimeHandler.getIntence().loginSucess(activity);
                            } else {
                                LoginView.getIntence(activity).show();
                            }
                        }
                    });
                }
            } else {
                LoginView.getIntence(activity).show();
            }

        }
    }

    /**
     * 用户点击切换账号时，调用这个方法
     * a-通知游戏切换账号
     * b-SDK展示用户登录界面
     */
    public void SwichLogin() {
        Log.e("string", "SwichLogin: ");
        if (!init) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxcsh"));
            return;
        }
        // Unlike login(), switching requires an active login and shows a please-login toast
        // otherwise.
        if (!login) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxdl"));
            return;
        } else {
            // The floating window is disabled and hidden, and the real-name timer is stopped,
            // before the old session ends.
            getIntence().setShowNotice(false);
            hintFloatView();
            RealNameTimeHandler.getIntence().setRealName(false);
            RealNameTimeHandler.getIntence().destoryHandler();
            getIntence().setActionSwichLogin(13);
        }
    }

    /**
     * 用户点击退出游戏时，调用这个方法，上报退出
     */
    public void exit() {
        Log.e("string", "exit: ");
        if (!init) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxcsh"));
            return;
        }
        // Only sends the exit report; the init and login flags stay as they are.
        HttpUtils.postAppExit(activity);
    }

    /**
     * 提交用户角色信息
     */
    public void upRoleInfor(RoleInfo roleInfo) {
        Log.e("string", "upRoleInfor: ");
        // Returns silently before init, unlike the toast shown when the user is not logged in.
        if (!init) {
            return;
        }
        if (!login) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxdl"));
            return;
        }
        // Stored in ToolsBeanUtils, where setAction's action 14 branch reads it back.
        ToolsBeanUtils.getIntence().setRoleInfo(roleInfo);
        HttpUtils.postRoleInfor(activity);
    }

    /**
     * 注册android广播接收器
     */
    public void regest(Activity activity, Game602BrocastReceiver receiver) {
        // The activity and receiver are kept for every later call, including broadcasts, toasts
        // and network requests.
        this.activity = activity;
        this.receiver = receiver;
        ActivityManagerUtils.getAppManager().addActivity(activity);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the cast-name action that setAction and setActionSwichLogin broadcast, so
        // the game's receiver gets every action code.
        intentFilter.addAction(ToolsBeanUtils.getIntence().getCastName());
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        WxUtil.getIntence().inIntWx(activity);
    }

    /**
     * 对应 Activity 的 onStart 方法。
     */
    public void onStart() {
        Log.e("string", "onStart: ");
    }

    /**
     * 对应 Activity 的 onRestart 方法。
     */
    public void onRestart() {
        Log.e("string", "onRestart: ");
        // Once verification has succeeded, no further check runs on restart.
        if (RealNameTimeHandler.getIntence().isRealName()) {
            return;
        }
        // mustRealName is cleared before the check starts.
        if (getIntence().isStartRealName()) {
            getIntence().setMustRealName(false);
            getIntence().callRealNameVertify();
        }
    }

    /**
     * 对应 Activity 的 onPause 方法。
     */
    public void onPause() {
        Log.e("string", "onPause: ");
        // floatWindow stays null until the first showFloatView after login, hence the null checks.
        if (floatWindow != null) {
            floatWindow.hintView();
        }
        KuaiShouSdk.getKuaiShouSdk().pause(activity);

    }

    /**
     * 对应 Activity 的 onResume 方法。
     */
    public void onResume() {
        Log.e("string", "onResume: ");
        // Goes through showFloatView's gates, so the window only comes back while the SDK is
        // initialised, the user is logged in and showNotice is set.
        getIntence().showFloatView();
        KuaiShouSdk.getKuaiShouSdk().resume(activity);

    }

    /**
     * 对应 Activity 的 onStop 方法。
     */
    public void onStop() {
        Log.e("string", "onStop: ");
        if (floatWindow != null) {
            floatWindow.hintView();
        }
    }

    /**
     * 对应 Activity 的 onDestroy 方法。
     */
    public void onDestroy() {
        // The flags drop first so that gated calls made during teardown are refused.
        init = false;
        login = false;
        Log.e("string", "onDestroy: ");
        ActivityManagerUtils.getAppManager().AppExit(activity);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
        if (floatWindow != null) {
            floatWindow.hintView();
            floatWindow.destroy();
            // Nulled so that a later showFloatView builds a new window.
            floatWindow = null;
        }
        NetServer.getIntence().close(null);
    }

    /**
     * 对应 Activity 的 onConfigurationChanged 方法。
     */
    public void onConfigurationChanged(Configuration cfc) {
        Log.e("string", "onConfigurationChanged: ");
        if (floatWindow != null) {
            floatWindow.getScrenAndHeadSize();
        }
    }

    /**
     * 对应 Activity 的 onActivityResult 方法。
     */
    public void onActivityResult(final int requestedCode, final int resultCode, final Intent data) {
        Log.e("stringg", "onActivityResult: requestCode=" + requestedCode + "  -----resultCode=" + resultCode);
    }

    /**
     * 设置当前用户登录状态
     */
    public void setLoginState(boolean result) {
        login = result;
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatView() {
        Log.e("string", "showFloatView: ");
        if (!init) {
            return;
        }
        if (!login) {
            return;
        }
        if (!showNotice) {
            return;
        }
        // The first display creates the window and shows both the views and the icon. Later calls
        // only show the views, leaving the icon as hintFloatIcon or showFloatViewIcon last set it.
        if (floatWindow == null) {
            floatWindow = new FloatWindow(activity);
            floatWindow.showViews();
            floatWindow.showIcon();
        } else {
            floatWindow.showViews();
        }
    }


    /**
     * 隐藏悬浮窗
     */
    public void hintFloatView() {
        Log.e("string", "hintFloatView: ");
        if (!init) {
            return;
        }
        if (floatWindow != null) {
            floatWindow.hintView();
        }
    }

    /**
     * 隐藏悬浮窗条
     */
    public void hintFloatIcon() {
        Log.e("string", "hintFloatIcon: ");
        // Does nothing unless the SDK is initialised, the user is logged in and the window already
        // exists; it never creates one.
        if (init && login && floatWindow != null) {
            floatWindow.hintIcon();
        }
    }

    /**
     * 只显示悬浮窗条,登录成功以后才会有这个
     */
    public void showFloatViewIcon() {
        Log.e("string", "showFloatViewIcon: ");
        if (init && login && floatWindow != null) {
            floatWindow.showIcon();
        }
    }

    /**
     * 是否显示悬浮窗
     */
    public boolean isShowNotice() {
        return showNotice;
    }

    /**
     * 设置使用悬浮窗状态
     */
    public void setShowNotice(boolean stu) {
        showNotice = stu;
    }

    /**
     * 获取当前用户信息
     */
    public UserInfor getUserInfor() {
        return userInfor;
    }

    public void setUserInfor(UserInfor userInfor) {
        this.userInfor = userInfor;
    }

    /**
     * 返回当前版本号
     */
    public String getVersion() {
        // Also written into the startup statistics as the version.
        return "20.0.2";
    }

    /**
     * 返回当前游戏的横竖屏设置orientation，未设置时为AUTO
     */
    public GameOrientation getOrientation() {
        // Defaults lazily to AUTO and stores it, so later calls return the same value.
        if (gameOrientation == null) {
            gameOrientation = GameOrientation.AUTO;
        }
        return gameOrientation;
    }


    public void setAction(int action) {
        // The intent action matches the filter registered in regest. LocalBroadcastManager
        // delivers only within this app, and sendBroadcast returns before receivers run.
        Intent intent = new Intent(ToolsBeanUtils.getIntence().getCastName());
        intent.putExtra("action", action);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.sendBroadcast(intent);

        // Extra step for action 14 when CommonUtils.isHbFanLi is on: a role submitted as
        // CREATE_ROLE or LOGIN_GAME triggers the bind-status request, and other submit types do
        // not.
        if (CommonUtils.isHbFanLi && action == 14) {
            RoleInfo roleInfo = ToolsBeanUtils.getIntence().getRoleInfo();
            if (roleInfo.getSubmitType() == SubmitType.CREATE_ROLE || roleInfo.getSubmitType() == SubmitType.LOGIN_GAME) {
                HttpUtils.getWxBindStatue(activity);
            }
        }
    }

    private void setActionSwichLogin(int action) {
        // login is cleared before the broadcast so receivers and later calls see a logged-out
        // state; the login view opens last.
        login = false;
        Intent intent = new Intent(ToolsBeanUtils.getIntence().getCastName());
        intent.putExtra("action", action);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.sendBroadcast(intent);
        LoginView.getIntence(activity).show();
    }

    public boolean isShowSwich() {
        return isSwich;
    }

    public void setShowSwich(boolean isSwich) {
        this.isSwich = isSwich;
    }

    public void setStartRealName(boolean startRealName) {
        this.startRealName = startRealName;
    }

    public boolean isStartRealName() {
        return startRealName;
    }

    public boolean isMustRealName() {
        return mustRealName;
    }

    public void setMustRealName(boolean mustRealName) {
        this.mustRealName = mustRealName;
    }

    @SuppressLint("HandlerLeak")
    public void callRealNameVertify() {
        Log.e("string", "callRealNameVertify: ");
        // Returns silently unless the SDK is initialised and the user is logged in, because the
        // request needs the stored login token.
        if (!init) {
            return;
        }
        if (!login) {
            return;
        }
        String token = ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token();
        HashMap<String, String> par = new HashMap<>();
        par.put("login_token", token);
        HttpUtils.postUserInfor(activity, par, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is cast to DataBean for every message this handler receives.
                GetUserInforBean.DataBean bean = (GetUserInforBean.DataBean) msg.obj;
                bean.getIs_set_password();
                bean.getUser_name();
                bean.getMobile();
                String fcm = bean.getFcm();
                bean.getIdcard();
                // fcm 为 "0" 表示已实名认证
                if (TextUtils.equals("0", fcm)) {
                    // When fcm is "0", the user gets a toast, action 15 is broadcast and real name
                    // is marked done, which stops onRestart from checking again. Any other value,
                    // including null, hides the floating window and shows the real-name dialog and
                    // notice.
                    ToastUtils.showText(CommonUtils.getStringId(activity, "ysmrz"));
                    getIntence().setAction(15);
                    RealNameTimeHandler.getIntence().setRealName(true);
                } else {
                    hintFloatView();
                    SetRealNameDialog.getIntence(activity).showDia();
                    DialogUtils.showRzNotice(activity);
                }
            }
        });

    }

    public void wxLogin() {
        Log.e("string", "wxLogin: ");
        if (!init) {
            return;
        }
        // Needs only init; a login is not required.
        WxUtil.getIntence().wxLogin();
    }

    public void pay(HashMap<String, String> payParameter) {
        Log.e("string", "pay: ");
        if (!init) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxcsh"));
            return;
        }
        if (!login) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxdl"));
            return;
        }
        // Requires init and login; the parameters are passed to RealNameTimeHandler.payNow as
        // given.
        RealNameTimeHandler.getIntence().payNow(payParameter);
    }
}
