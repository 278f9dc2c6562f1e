/*
 * Stand-in for a channel's login/payment SDK, which can't be had here. It logs in with a fresh
 * session token, answers every payment unpaid, and logs each report it is handed.
 * channel.properties names it as sdk.class.
 */
package com.telvato.channel;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.telvato.callback.CallbackListener;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.vo.ChannelStatisticsVo;
import com.telvato.vo.OrderVo;

import java.util.Map;
import java.util.UUID;

/**
 * Initialization, login and exit answer code 0 at once on the caller's thread, and login and
 * logout only set or clear the inherited login flag and random session token. Pay runs the base
 * pay first, then always answers PAY_UNPAID with an OrderVo that holds only the map's orderId, so
 * no purchase ever succeeds.
 */
public class DemoChannelSDK extends TelvaToSDK {
    private static final String TAG = "DemoChannelSDK";
    /** Any code but 0: the stand-in takes no money. */
    public static final int PAY_UNPAID = 1;
    private static DemoChannelSDK instance;

    public static synchronized DemoChannelSDK getInstance() {
        if (instance == null) {
            instance = new DemoChannelSDK();
        }
        return instance;
    }

    @Override
    public void initialization(CallbackListener<String> callback) {
        setInited(true);
        callback.callback(0, "init success");
    }

    @Override
    public void login(CallbackListener<String> callback) {
        setSessionTokenId(UUID.randomUUID().toString());
        setLogin(true);
        callback.callback(0, "login success");
    }

    @Override
    public void login(String tag, CallbackListener<String> callback) {
        Log.i(TAG, "login tag:" + tag);
        login(callback);
    }

    @Override
    public void pay(Map<String, String> payVO, CallbackListener<OrderVo> callback) {
        super.pay(payVO, callback);
        OrderVo vo = new OrderVo();
        vo.setOrderId(payVO.get("orderId"));
        callback.callback(PAY_UNPAID, vo);
    }

    @Override
    public void logout(boolean isTipUser) {
        Log.i(TAG, "logout isTipUser:" + isTipUser);
        setLogin(false);
        setSessionTokenId(null);
    }

    @Override
    public void exit(CallbackListener<String> callback) {
        callback.callback(0, "exit");
    }

    @Override
    public void setExtData(String data) {
        Log.i(TAG, "setExtData:" + data);
    }

    @Override
    public void openUserCenter() {
        Log.i(TAG, "openUserCenter");
    }

    @Override
    public void checkServer(int status) {
        Log.i(TAG, "checkServer:" + status);
    }

    @Override
    public void setAccount(String op, String accountId, String accountName) {
        Log.i(TAG, "setAccount:" + op + "," + accountId + "," + accountName);
    }

    @Override
    public void setRoleLevel(int level) {
        Log.i(TAG, "setRoleLevel:" + level);
    }

    @Override
    public void setRoleName(String roleName) {
        Log.i(TAG, "setRoleName:" + roleName);
    }

    @Override
    public void setCreateRole(String roleId, String serverId, String serverName) {
        Log.i(TAG, "setCreateRole:" + roleId + "," + serverId + "," + serverName);
    }

    @Override
    public void setChannelStatistics(ChannelStatisticsVo statisticsVO) {
        Log.i(TAG, "setChannelStatistics:" + JSON.toJSONString(statisticsVO));
    }

    @Override
    public void setLang(String lang) {
        Log.i(TAG, "setLang:" + lang);
    }

    @Override
    public void paySuccessNotify(int status, int payBizCode) {
        Log.i(TAG, "paySuccessNotify:" + status + "," + payBizCode);
    }

    @Override
    public void setChannelData(String key, String value) {
        Log.i(TAG, "setChannelData:" + key + "," + value);
    }

    @Override
    public void generalInvoke(int type) {
        Log.i(TAG, "generalInvoke:" + type);
    }

    @Override
    public void requestInitPermission(String permissionName) {
        Log.i(TAG, "requestInitPermission:" + permissionName);
    }
}
