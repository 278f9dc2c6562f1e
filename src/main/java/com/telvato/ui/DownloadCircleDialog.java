/*
 * Horizontal progress dialog on a 0 to 100 scale that the user cannot cancel. setMsg replaces its
 * text line while it runs.
 */
package com.telvato.ui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 下载进度弹窗: 进度条和一行提示
 */
public class DownloadCircleDialog extends ProgressDialog {
    public DownloadCircleDialog(Activity context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
        setCancelable(false);
        setMessage("正在下载...");
    }

    public void setMsg(String msg) {
        setMessage(msg);
    }
}
