/*
 * Holds the shared SDK in _instance. isInit needs it set and inited, and runJavaOnUiThread uses
 * the SDK's activity.
 */
package com.telvato.wrapper;

import com.telvato.sdk.TelvaToSDK;

public class TelvaToScriptWrapper {
    protected static TelvaToSDK _instance;

    protected static void runJavaOnUiThread(Runnable runnable) {
        TelvaToSDK.getContext().runOnUiThread(runnable);
    }

    public static boolean isInit() {
        return _instance != null && _instance.isInited();
    }
}
