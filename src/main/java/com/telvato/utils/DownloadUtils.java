/*
 * Downloads one URL to a file on a new background thread and reports to a listener on the main
 * thread. fetch streams the body in 8 KB chunks and posts onDownloading only when the whole
 * percent changes. It posts onDownloadSuccess after the streams and connection close. Any
 * exception, including a non-200 status, is caught in download and becomes one onDownloadFailed
 * post.
 */
package com.telvato.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.jessyan.progressmanager.body.ProgressInfo;

public class DownloadUtils {
    private static DownloadUtils downloadUtils;
    /**
     * Posting through this main-looper Handler puts every listener call on the UI thread,
     * whichever thread download runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadUtils getInstance() {
        if (downloadUtils == null) {
            downloadUtils = new DownloadUtils();
        }
        return downloadUtils;
    }

    /**
     * 在后台线程下载url到saveDir + fileName, 回调在主线程
     */
    public void download(final String url, final String saveDir, final String fileName,
            final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, new File(saveDir, fileName), listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed();
                        }
                    });
                }
            }
        }).start();
    }

    private void fetch(String url, File file, final OnDownloadListener listener) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, such as the 404 in AppUpdateTest, throws before a file is
            // opened; download turns it into onDownloadFailed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            file.getParentFile().mkdirs();
            long total = connection.getContentLength();
            long done = 0;
            long start = System.currentTimeMillis();
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // A fresh ProgressInfo per chunk keeps each posted callback on its own values
                    // while the loop keeps writing.
                    final ProgressInfo info = new ProgressInfo();
                    info.setContentLength(total);
                    info.setCurrentbytes(done);
                    // Speed is in bytes per second, with elapsed time of at least 1 ms to avoid
                    // dividing by zero. For example, 200000 bytes after 400 ms gives 500000.
                    info.setSpeed(done * 1000 / Math.max(1, System.currentTimeMillis() - start));
                    // Only a change in whole percent is posted, so many reads within one percent
                    // give one callback.
                    if (info.getPercent() == lastPercent) continue;
                    lastPercent = info.getPercent();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloading(info);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // Success is posted only after the finally blocks have closed the file and the connection.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadSuccess();
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(ProgressInfo progressInfo);

        void onDownloadFailed();
    }
}
