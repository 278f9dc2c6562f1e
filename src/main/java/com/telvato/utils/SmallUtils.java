/*
 * Gets the Application from the context that TelvaToSDK holds.
 */
package com.telvato.utils;

import android.app.Application;

import com.telvato.sdk.TelvaToSDK;

public class SmallUtils {
    public static Application getApp() {
        return TelvaToSDK.getContext().getApplication();
    }
}
