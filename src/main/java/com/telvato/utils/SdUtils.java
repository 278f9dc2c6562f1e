/*
 * Gives the app's external Downloads folder as a path ending in a separator.
 */
package com.telvato.utils;

import android.os.Environment;

import java.io.File;

public class SdUtils {
    /**
     * 应用的下载目录, 以分隔符结尾
     */
    public static String getDownloadPath() {
        return SmallUtils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
    }
}
