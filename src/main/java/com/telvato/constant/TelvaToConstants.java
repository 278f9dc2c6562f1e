/*
 * Holds the property keys read from the channel configuration, the name of the static factory
 * method invoked by reflection, and format strings and class names for the Cocos2d-x script
 * bridges.
 */
package com.telvato.constant;

public class TelvaToConstants {
    ////////////////////////////////////////////////////////////////////
    //////////////////////// const attribute ///////////////////////////
    ////////////////////////////////////////////////////////////////////

    public static final String Bugly_CONFIG_CLASSNAME = "bugly.class";
    /**
     * Keys that TelvaToSDK.getSDK reads to pick the SDK class, the channel type, and the payment
     * notify and order URLs.
     */
    public static final String SDK_CONFIG_CLASSNAME = "sdk.class";
    public static final String SDK_NOTIFY_URL = "sdk.notifyurl";
    public static final String SDK_ORDER_URL = "sdk.orderurl";
    public static final String SDK_CHANNEL = "sdk.channel";

    /**
     * Static method that getSDK and BuglyBase.CreateBugly call by reflection on the configured
     * class to get its instance.
     */
    public final static String SDK_INSTANCE_METHOD = "getInstance";
    public final static String CHANNEL_FILE = "channel";


    /**
     * Three %s slots filled in order with cmd, code and message; the Lua form below has only code
     * and message.
     */
    public final static String COCOS2DX_JS_ARGS = "cmd=%s&code=%s&message=%s";
    public final static String JS = "JS";
    public final static String LUA = "lua";
    public final static String COCOS2DXHELPER = "org.cocos2dx.lib.Cocos2dxHelper";
    public final static String COCOS2DXJSJAVABRIDGE = "com.telvato.wrapper.Cocos2dxJavascriptJavaBridge";
    public final static String COCOS2DXLUAJAVABRIDGE = "org.cocos2dx.lib.Cocos2dxLuaJavaBridge";

    public final static String COCOS2DX_LUA_ARGS = "code=%s&message=%s";
    public final static String COCOS2DX_JS_CALLBACK_FUN = "gtsdk.cocos_2dx_js_callback('%s')";

    /**
     * 下载apk的名称
     */
    public static final String APK_NAME = "wsmj.apk";
}
