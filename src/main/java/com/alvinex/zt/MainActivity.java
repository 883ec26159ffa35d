/*
 * Connects the base activity's abstract game actions to the game SDK singleton and sends SDK
 * results back through the base class callbacks. Login, pay, role submission, float window and
 * account switching are each turned into an SDK call. The SDK reports results through the
 * broadcast receiver field. Only login success, logout success and account switch act on those
 * results; every other callback just logs. The static loginResult holds the current user between
 * callbacks, and each lifecycle event is passed to the SDK after the matching super call.
 */
package com.alvinex.zt;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.a602.game602sdk.Game602Sdk;
import com.a602.game602sdk.bean.RoleInfo;
import com.a602.game602sdk.bean.UserInfor;
import com.a602.game602sdk.brodcast.Game602BrocastReceiver;
import com.a602.game602sdk.enumtion.GameOrientation;
import com.a602.game602sdk.enumtion.SubmitType;

import java.util.HashMap;

import org.json.JSONObject;

import zt.MainActivityAbstractBase;
import zt.model.PayInfo;
import zt.model.RoleData;

public class MainActivity extends MainActivityAbstractBase {

    /**
     * Static, so every instance shares it. It is set on login success and reset to null on logout
     * success or account switch.
     */
    public static UserInfor loginResult = null;
    /**
     * Must be registered with the SDK in initOnCreate before any of these callbacks can arrive.
     */
    private Game602BrocastReceiver receiver = new Game602BrocastReceiver() {
        @Override
        protected void initSdkSucess() {
            Log.e("tag", "");
        }

        @Override
        protected void initSdkFial() {
            Log.e("tag", "");
        }

        @Override
        protected void loginSucess() {
            Log.e("tag", "");
            UserInfor userInfor = Game602Sdk.getIntence().getUserInfor();
            loginResult = userInfor;
            // A null user from the SDK would throw here, before any callback is sent.
            String token = userInfor.getSession_token();
            String userid = userInfor.getUser_id();
            String appid = "";
            // Reads the app ID from manifest meta-data as an int. If the meta-data bundle is
            // missing, the exception is caught and appid stays as first set. If the key is absent,
            // Bundle.getInt returns 0, giving "0".
            try
            {
                PackageManager pm = MainActivity.this.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(MainActivity.this.getPackageName(), PackageManager.GET_META_DATA);
                appid = String.valueOf(info.metaData.getInt("UGAME_APP_ID"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Each put is inside one try, so if one put fails, the keys after it are left out. The
            // JSON is still sent, as a string.
            JSONObject json = new JSONObject();
            try {
                json.put("userid", userid);
                json.put("Token", token);
                json.put("", appid);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            MainActivity.this.sendLoginCallback(json.toString());
        }

        @Override
        protected void upRoleInfor() {

        }

        @Override
        protected void loginFial() {
            Log.i("tag", "");
        }

        @Override
        protected void realNameSucess() {
            Log.i("tag", "\u5b9e\u540d\u8ba4\u8bc1\u6210\u529f...");
        }

        @Override
        protected void realNameFial() {
            Log.i("tag", "");
        }

        @Override
        protected void loginOutSucess() {
            Log.i("tag", "");
            // Clears the cached user before the base class hears about the logout, so nothing
            // reads a stale login.
            loginResult = null;
            MainActivity.this.sendLogoutCallback("");
        }

        @Override
        protected void loginOutFial() {
            Log.i("tag", "");
        }

        @Override
        protected void swichLogin() {
            Log.i("tag", "");
            // Handled the same way as a logout: the cached user is dropped and the logout callback
            // is sent.
            loginResult = null;
            MainActivity.this.sendLogoutCallback("");
        }

        @Override
        protected void exitSucess() {
            Log.i("tag", "");
        }

        @Override
        protected void exitCancel() {
            Log.i("tag", "");
        }

        @Override
        protected void exitFial() {
            Log.i("tag", "");
        }

        @Override
        protected void paySucess() {
            Log.e("tag", "");
        }

        @Override
        protected void payFial() {
            Log.e("tag", "");
        }

        @Override
        protected void payCancel() {
            Log.e("tag", "");
        }
    };

    @Override
    public void initOnCreate(Bundle savedInstanceState) {
        // Registers the receiver before init, so the init result has a listener to reach.
        Game602Sdk.getIntence().regest(this, receiver);
        Game602Sdk.getIntence().initSdk(GameOrientation.LANDSCAPE);
        // 设置是否展示快速切换图标
        Game602Sdk.getIntence().setShowSwich(false);
    }

    @Override
    public void login() {
        Game602Sdk.getIntence().login(false);
    }

    @Override
    public void login(String loginParam) {
    }

    @Override
    public void pay(String message) {
        // Builds the SDK pay map from the parsed message.
        PayInfo rawPayInfo = PayInfo.parse(message);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("subject", rawPayInfo.subject);
        // The fee is multiplied by 100 as an int, so "6" becomes "600". A non-integer such as
        // "6.5" throws NumberFormatException, which is not caught here. Values above 21474836
        // overflow the int.
        map.put("total_fee", String.valueOf(Integer.parseInt(rawPayInfo.totalFee) * 100));
        map.put("game_sn", rawPayInfo.gameSn);
        // Reads the channel ID the same way as the app ID at login. It keeps its first value if
        // the lookup throws, and becomes "0" if the key is absent.
        String channelId = "";
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                channelId = String.valueOf(appInfo.metaData.getInt("CHANNELID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Colon-joined context, e.g. server 12, role r1, player p9, channel 5 gives "12:r1:p9:5".
        map.put("game_param", rawPayInfo.serverId + ":" + rawPayInfo.roleId + ":" + rawPayInfo.playerId + ":" + channelId);
        Game602Sdk.getIntence().pay(map);
    }

    @Override
    public void changeAccount() {
        // Account change, account logout and logout all make this same SDK call. The outcome comes
        // back through the receiver.
        Game602Sdk.getIntence().SwichLogin();
    }

    @Override
    public void logoutAccount() {
        Game602Sdk.getIntence().SwichLogin();
    }

    @Override
    public void logout() {
        Game602Sdk.getIntence().SwichLogin();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers the SDK exit. False is returned for every key without calling
        // super, so no key event is marked as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Game602Sdk.getIntence().exit();
        }
        return false;
    }

    @Override
    public void submitExtendData(String message) {
        RoleInfo roleInfor = new RoleInfo();
        RoleData data = RoleData.parse(message);
        // Stays null for any actionType other than 2, 3 or 4, e.g. 5, and then nothing is
        // submitted.
        SubmitType stype = null;

        // 2: create role, 3: enter game, 4: level up
        switch(data.actionType){
            case 2:{
                stype = SubmitType.CREATE_ROLE;
                break;
            }

            case 3:{
                stype = SubmitType.LOGIN_GAME;
                break;
            }

            case 4:{
                stype = SubmitType.UPLEVEL_ROLE;
                break;
            }
        }

        if (stype != null) {
            roleInfor.setBalance(String.valueOf(data.balance));
            // The balance ID is fixed, not taken from the role data.
            roleInfor.setBalanceID("1");
            roleInfor.setBalancename("");
            roleInfor.setCreateTime(String.valueOf(data.createTime));
            roleInfor.setPartyid(data.partyId);
            roleInfor.setPartyName(data.partyName);
            roleInfor.setPower(String.valueOf(data.power));
            roleInfor.setProfessionid(String.valueOf(data.professionId));
            roleInfor.setProfessionName(data.professionName);
            roleInfor.setRoleId(data.roleId);
            roleInfor.setRoleLevel(data.roleLevel);
            roleInfor.setRoleName(data.roleName);
            roleInfor.setSubmitType(stype);
            roleInfor.setUplevelTime(String.valueOf(data.uplevelTime));
            roleInfor.setVipLevel(String.valueOf(data.vipLevel));
            roleInfor.setZoneId(String.valueOf(data.zoneId));
            roleInfor.setZoneName(data.zoneName);
            // Server ID and name reuse the zone values, so both pairs always match.
            roleInfor.setServerId(String.valueOf(data.zoneId));
            roleInfor.setServerName(data.zoneName);
            // Submission time, as milliseconds since the epoch in string form.
            roleInfor.setRoleTime("" + System.currentTimeMillis());
            Game602Sdk.getIntence().upRoleInfor(roleInfor);
        }
    }

    @Override
    public void setFloatWindowState(boolean visible) {
        // True shows the SDK float view and false hides it.
        if(visible ){
            Game602Sdk.getIntence().showFloatView();
        }else {
            Game602Sdk.getIntence().hintFloatView();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This and the lifecycle overrides below call super first, then forward the same event to
        // the SDK.
        Game602Sdk.getIntence().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Game602Sdk.getIntence().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Game602Sdk.getIntence().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Game602Sdk.getIntence().onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Game602Sdk.getIntence().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Game602Sdk.getIntence().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result to the SDK unchanged, after the base class has seen it.
        Game602Sdk.getIntence().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Game602Sdk.getIntence().onConfigurationChanged(newConfig);
    }

    
}
