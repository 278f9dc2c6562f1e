/*
 * Static helpers for the SDK: reading channel settings from an assets properties file, checking
 * for a class and calling a static method by name, converting between query strings and maps, and
 * device and permission queries. Helpers that take no Context reach Android through
 * TelvaToSDK.getContext(), so the SDK context must be set before they run. The microphone request
 * uses the fixed request code 100.
 */
package com.telvato.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.telvato.constant.TelvaToConstants;
import com.telvato.sdk.TelvaToSDK;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GameUtils {
    private static final String TAG = "GameUtils";
    private static final int MICROPHONE_REQUEST_CODE = 100;

    /**
     * 读取assets下的channel.properties, 读不到时返回空的Properties; activity为null时返回null
     */
    public static Properties loadProperties(Activity activity) {
        // A null activity gives null, while a missing or unreadable file gives an empty
        // Properties, so callers can tell the two cases apart.
        if (activity == null) return null;
        try {
            InputStream in = activity.getAssets().open(TelvaToConstants.CHANNEL_FILE + ".properties");
            try {
                Properties properties = new Properties();
                // The file is read through a UTF-8 reader so non-ASCII values load as written;
                // Properties.load on a raw stream would assume ISO-8859-1.
                properties.load(new InputStreamReader(in, "UTF-8"));
                return properties;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "读取配置文件失败", e);
            return new Properties();
        }
    }

    public static boolean classIsExist(String className) {
        try {
            // Class.forName also initializes the class when found. A missing class throws
            // ClassNotFoundException and gives false.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName) throws Exception {
        // getMethod finds only a public method with no parameters, and invoke(null) calls it as a
        // static method. Errors reach the caller.
        return Class.forName(className).getMethod(methodName).invoke(null);
    }

    /**
     * "k=v&k2=v2" 转为Map, 值经过URL解码
     */
    public static Map<String, String> getURLParams(String params) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : params.split("&")) {
            int i = pair.indexOf('=');
            // A pair with no '=' (index -1) or an empty key (index 0) is skipped, so "broken" and
            // "=x" are both dropped. The value is everything after the first '=', and a repeated
            // key keeps its last value.
            if (i < 1) continue;
            try {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Map转为"k=v&k2=v2", 值经过URL编码
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // '&' goes before every entry but the first. Keys are written as they are, values are
            // encoded, and the order follows the map's own iteration order.
            if (sb.length() > 0) sb.append('&');
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String getUDID() {
        return Settings.Secure.getString(TelvaToSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void DispathRemovePermissionsCallback(int requestCode, String[] permissions, int[] grantResults) {
        // The loop stops at the shorter array, so unequal lengths cannot index past either one.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.i(TAG, "requestCode:" + requestCode + " " + permissions[i]
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " 已允许" : " 已拒绝"));
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean HasMicrophoneAuthorization(Activity activity) {
        return PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void RequestMicrophoneAuthorization(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                MICROPHONE_REQUEST_CODE);
    }
}
