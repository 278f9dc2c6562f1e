/*
 * Tests the app-update path end to end. A local HTTP server serves a 200000-byte array at "/game
 * v2.apk" and 404 for anything else. generalInvokeJson type 1 with an apkUrl makes the SDK show a
 * DownloadCircleDialog, download the file and start the installer. The cases cover success, a
 * failed download that shows a toast and installs nothing, and a missing install permission that
 * first opens the unknown-sources setting and finishes from the activity result.
 */
package com.telvato.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.telvato.TestHost;
import com.telvato.constant.TelvaToConstants;
import com.telvato.dialog.CakeResolveDialog;
import com.telvato.example.GameActivity;
import com.telvato.ui.DownloadCircleDialog;
import com.telvato.utils.SdUtils;
import com.telvato.wrapper.TelvaToUnityWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private static final byte[] APK = new byte[200000];
    private HttpServer server;
    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which update reads back when building the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getPath returns the decoded path, so the space in the name checks that the
            // %20-encoded URL reaches the server intact.
            boolean found = exchange.getRequestURI().getPath().equals("/game v2.apk");
            // A length of -1 tells HttpServer that the 404 has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(APK);
            }
        });
        server.start();
        TestHost.reset();
        activity = TestHost.start();
        TelvaToUnityWrapper.initialization(activity, (code, message) -> { });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Asks the SDK to update from the file and waits until its download dialog closes. */
    private void update(String file, boolean mayInstall) throws Exception {
        // This flag decides whether the SDK may install at once or must first ask for the setting.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(mayInstall);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file.replace(" ", "%20");
        // The whole URL is URL-encoded once more before it goes into the JSON value.
        TelvaToUnityWrapper.generalInvokeJson(1, "{\"apkUrl\":\"" + URLEncoder.encode(url, "UTF-8") + "\"}");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadCircleDialog);
        assertTrue(progress.isShowing());
        // The dialog closes only after the worker thread's result has been posted, so the main
        // looper is run until then.
        TestHost.idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }

    private void assertInstallerStarted() throws Exception {
        // The file is saved under APK_NAME in the download folder, whatever name the server used.
        File apk = new File(SdUtils.getDownloadPath() + TelvaToConstants.APK_NAME);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The authority is the test package plus ".fileprovider", matching AppUtils.installApk.
        assertEquals("content://com.telvato.fileprovider/download/" + TelvaToConstants.APK_NAME,
                installer.getData().toString());
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        update("game v2.apk", true);
        assertInstallerStarted();
    }

    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        update("missing.apk", true);
        assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());
        // A 404 starts no installer at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutInstallPermissionTheSettingOpensFirst() throws Exception {
        update("game v2.apk", false);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CakeResolveDialog);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is opened for a result, so the install can continue when it returns.
        assertEquals(10086, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.telvato", settings.intent.getDataString());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result goes through GameActivity.onActivityResult, which forwards it to the SDK. The
        // permission is granted just before, so the install now proceeds.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertInstallerStarted();
    }
}
