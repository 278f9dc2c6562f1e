/*
 * Shows a short toast using the application from SmallUtils.
 */
package com.telvato.utils;

import android.widget.Toast;

public class ToastUtil {
    public static void showShort(String text) {
        Toast.makeText(SmallUtils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
