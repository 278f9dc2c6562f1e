/*
 * Stand-in for the crash-report service, which can't be had here: it logs each call with its
 * values. channel.properties names it as bugly.class.
 */
package com.telvato.channel;

import android.app.Activity;
import android.util.Log;

import com.telvato.ExtendHeader.BuglyBase;
import com.telvato.wrapper.TelvaToUnityWrapper;

/**
 * Each override only writes its arguments to the log under the DemoBugly tag, and none uses its
 * activity or the getMessageByType callback, so nothing is reported and no message is ever passed
 * back.
 */
public class DemoBugly extends BuglyBase {
    private static final String TAG = "DemoBugly";
    private static DemoBugly instance;

    public static synchronized DemoBugly getInstance() {
        if (instance == null) {
            instance = new DemoBugly();
        }
        return instance;
    }

    @Override
    public void init(Activity activity, String appId, boolean isDebug,
            TelvaToUnityWrapper.GetMessageByType getMessageByType) {
        Log.i(TAG, "init:" + appId + "," + isDebug);
    }

    @Override
    public void setRoleId(Activity activity, String roleId, String serverId) {
        Log.i(TAG, "setRoleId:" + roleId + "," + serverId);
    }

    @Override
    public void initAppInfo(Activity activity, String appid, String environment, String appVersion,
            String userId, Boolean isDebug, Boolean onlyWindows) {
        Log.i(TAG, "initAppInfo:" + appid + "," + environment + "," + appVersion + "," + userId
                + "," + isDebug + "," + onlyWindows);
    }

    @Override
    public void setAccountId(Activity activity, String openId) {
        Log.i(TAG, "setAccountId:" + openId);
    }

    @Override
    public void setDevice(Activity activity, String version, String userId) {
        Log.i(TAG, "setDevice:" + version + "," + userId);
    }

    @Override
    public void putUserData(Activity activity, String key, String value) {
        Log.i(TAG, "putUserData:" + key + "=" + value);
    }

    @Override
    public void setMap(String mapData) {
        Log.i(TAG, "setMap:" + mapData);
    }
}
