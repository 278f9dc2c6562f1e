/*
 * Turns a byte count into a readable size string with Android's Formatter.
 */
package com.telvato.utils;

import android.content.Context;
import android.text.format.Formatter;

public class FormatUtils {
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
