/*
 * Drives the static methods of TelvaToUnityWrapper under Robolectric and checks their effects on
 * the channel SDK and crash reporter that initialization installs. Each test starts from
 * TestHost.reset() and a fresh GameActivity, calls the wrapper, then reads the outcome back in
 * three ways: callback strings gathered in results, log lines fetched by tag with TestHost.logs,
 * and Robolectric shadows of toasts, permissions, started activities and the process. Most tests
 * call init() first, so results.get(0) holds the init message and later callbacks start at index
 * 1. The static mock and the temporary SecurityManager are each undone inside the test that
 * installs them.
 */
package com.telvato.wrapper;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import com.telvato.ExtendHeader.BuglyBase;
import com.telvato.TestHost;
import com.telvato.callback.CallbackListener;
import com.telvato.channel.DemoBugly;
import com.telvato.channel.DemoChannelSDK;
import com.telvato.constant.TelvaToConstants;
import com.telvato.example.GameActivity;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.utils.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the activity, toasts, clipboard, settings, app-ops and process, so these
 * tests run on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class TelvaToUnityWrapperTest {
    /**
     * Holds callbacks as strings in call order; JUnit builds a new test instance per test, so the
     * list starts empty each time.
     */
    private final List<String> results = new ArrayList<>();
    private GameActivity activity;

    /**
     * Wrapper state is static, so it is reset before the activity starts;
     * callsBeforeInitAreDropped depends on nothing being initialized after this method.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        activity = TestHost.start();
    }

    /**
     * Records each init callback as "code message", so a successful init adds "0 init success" at
     * index 0.
     */
    private void init() {
        TelvaToUnityWrapper.initialization(activity, (code, message) -> results.add(code + " " + message));
    }

    @Test
    public void initializationCreatesTheChannelSdkAndBuglyAndCallsBack() {
        // A null activity must leave the wrapper uninitialized, and its callback must not fire:
        // the assertEquals below expects only the init string, never "called".
        TelvaToUnityWrapper.initialization(null, (code, message) -> results.add("called"));
        assertFalse(TelvaToUnityWrapper.isInit());

        init();
        assertEquals(Arrays.asList("0 init success"), results);
        assertTrue(TelvaToUnityWrapper.isInit());
        assertTrue(TelvaToSDK.instance() instanceof DemoChannelSDK);
        assertTrue(BuglyBase.instance() instanceof DemoBugly);
        // The order URL must be the localhost value the test configuration supplies.
        assertEquals("http://localhost/order", TelvaToSDK.instance().getOrderurl());
    }

    @Test
    public void aConfigWithoutTheBuglyClassIsReportedAndInitGoesOn() throws Exception {
        TestHost.reset();
        // Loads the real properties and removes the crash-reporter class key, so init sees a
        // config without it.
        Properties noBugly = GameUtils.loadProperties(activity);
        noBugly.remove(TelvaToConstants.Bugly_CONFIG_CLASSNAME);
        // CALLS_REAL_METHODS keeps every other GameUtils static method real; only
        // loadProperties(activity) is stubbed, and only until the try block closes the mock.
        try (MockedStatic<GameUtils> utils = mockStatic(GameUtils.class, CALLS_REAL_METHODS)) {
            utils.when(() -> GameUtils.loadProperties(activity)).thenReturn(noBugly);
            init();
        }
        // A missing crash-reporter class must not stop init: it still reports success,
        // BuglyBase.instance() stays null and the error is shown as a toast.
        assertEquals(Arrays.asList("0 init success"), results);
        assertNull(BuglyBase.instance());
        assertEquals("BuglyHeader 错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getSdkTakesAClassNameAndRefusesOtherArguments() throws Exception {
        TestHost.reset();
        // A non-String argument returns null and logs the type error under the TelvaToSDK tag.
        assertNull(TelvaToSDK.getSDK(42));
        assertTrue(TestHost.logs("TelvaToSDK").contains("初始化SDK失败 参数类型错误"));
        // A fully qualified class name yields an instance of that class, here StayingSDK from the
        // bottom of this file.
        assertTrue(TelvaToSDK.getSDK(StayingSDK.class.getName()) instanceof StayingSDK);
    }

    @Test
    public void loginCallsBackTheSessionToken() {
        init();
        // The token arrives as the callback's second argument and getPlatUid() must return the
        // same value; index 1 because index 0 is the init message.
        TelvaToUnityWrapper.login((code, token, message) -> results.add(code + " " + token));
        String token = TelvaToUnityWrapper.getPlatUid();
        assertFalse(token.isEmpty());
        assertEquals("0 " + token, results.get(1));

        // The tagged login must issue a new token; DemoChannelSDK makes a fresh random UUID per
        // login, so the two uids differ.
        TelvaToUnityWrapper.login("switch", (code, token2, message) -> results.add(code + " " + token2));
        assertEquals("0 " + TelvaToUnityWrapper.getPlatUid(), results.get(2));
        assertNotEquals(token, TelvaToUnityWrapper.getPlatUid());
        assertTrue(TelvaToSDK.instance().isLogin());
    }

    @Test
    public void payReturnsTheOrderId() {
        init();
        // Full-argument form: the given order id comes back with the channel's unpaid code.
        TelvaToUnityWrapper.pay("order-1", "r1", "勇者", "gem", "钻石", "6.00", 2, "cb",
                (code, orderId) -> results.add(code + " " + orderId));
        // A blank order id is replaced by a generated one; the assertion pins only its length, 36
        // characters, which is the length of a UUID.toString() string.
        TelvaToUnityWrapper.pay(" ", "r1", "勇者", "gem", "钻石", "6.00", 2, "cb",
                (code, orderId) -> results.add(orderId));
        // Query-string form: percent-encoded key=value pairs joined by &, from which orderId is
        // read, so order-2 comes back.
        TelvaToUnityWrapper.pay("orderId=order-2&itemName=%E7%A4%BC%E5%8C%85",
                (code, orderId) -> results.add(code + " " + orderId));

        assertEquals(DemoChannelSDK.PAY_UNPAID + " order-1", results.get(1));
        assertEquals(36, results.get(2).length());
        assertEquals(DemoChannelSDK.PAY_UNPAID + " order-2", results.get(3));
    }

    @Test
    public void logoutClearsTheLogin() {
        init();
        TelvaToUnityWrapper.login((code, token, message) -> { });
        // logout(false) must clear both the login flag and the session token; the no-argument
        // logout() then reaches the channel with true, as the logged pair shows.
        TelvaToUnityWrapper.logout(false);
        assertFalse(TelvaToSDK.instance().isLogin());
        assertNull(TelvaToSDK.instance().getSessionTokenId());
        TelvaToUnityWrapper.logout();
        assertEquals(Arrays.asList("logout isTipUser:false", "logout isTipUser:true"),
                TestHost.logs("DemoChannelSDK"));
    }

    @Test
    public void exitEndsTheProcessOnlyOnCodeZero() throws Exception {
        TestHost.reset();
        // With StayingSDK installed before init(), isInit() must stay false.
        TelvaToSDK.getSDK(StayingSDK.class.getName());
        init();
        assertFalse(TelvaToUnityWrapper.isInit());
        // The wrapper is not initialized here and StayingSDK answers exit with code 1; either way
        // the process must survive.
        TelvaToUnityWrapper.exit();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        TestHost.reset();
        activity = TestHost.start();
        init();
        // System.exit would end the test JVM, so this SecurityManager turns checkExit into an
        // exception carrying the status; checkPermission is emptied so every other check passes.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            TelvaToUnityWrapper.exit();
            fail("exit() did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(old);
        }
        // The SecurityException stops exit() at System.exit, so this only passes if the process
        // kill was recorded before that call.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void gettersAnswerFromTheChannel() {
        // Before init the same string getters return "", as callsBeforeInitAreDropped shows.
        init();
        assertEquals("com.telvato", TelvaToUnityWrapper.getPackageName());
        assertEquals("TelvaTo", TelvaToUnityWrapper.getApplicationName());
        assertEquals("demo", TelvaToUnityWrapper.getChannelType());
        assertEquals(-1, TelvaToUnityWrapper.getChannelAge());
        assertEquals("", TelvaToUnityWrapper.getChannelIdentity());
        assertEquals(1, TelvaToUnityWrapper.getQinyouSdkVersion());
    }

    @Test
    public void callsBeforeInitAreDropped() {
        // No init(): string getters return "" rather than null, and the microphone check is false.
        assertEquals("", TelvaToUnityWrapper.getPlatUid());
        assertEquals("", TelvaToUnityWrapper.getPackageName());
        assertEquals("", TelvaToUnityWrapper.getApplicationName());
        assertEquals("", TelvaToUnityWrapper.getChannelType());
        assertEquals("", TelvaToUnityWrapper.getChannelIdentity());
        assertFalse(TelvaToUnityWrapper.HasMicrophoneAuthorization());
        TelvaToUnityWrapper.setExtData("x");
        TelvaToUnityWrapper.setRoleLevel(3);
        TelvaToUnityWrapper.CallMethod("openUserCenter");
        TelvaToUnityWrapper.RequestMicrophoneAuthorization();
        // None of the calls may reach the channel log, setExtData must log its refusal under
        // Qin:TelvaToUnity, and RequestMicrophoneAuthorization must request nothing.
        assertTrue(TestHost.logs("DemoChannelSDK").isEmpty());
        assertTrue(TestHost.logs("Qin:TelvaToUnity").contains("设置扩展数据失败! SDK未初始化"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void reportsReachTheChannelSdk() {
        init();
        TelvaToUnityWrapper.setExtData("{\"vip\":1}");
        TelvaToUnityWrapper.openUserCenter();
        TelvaToUnityWrapper.checkServer(2);
        TelvaToUnityWrapper.setAccount("login", "a1", "name");
        TelvaToUnityWrapper.setRoleLevel(10);
        TelvaToUnityWrapper.setRoleName("勇者");
        TelvaToUnityWrapper.setCreateRole("r1", "s1", "一区");
        // The expected log shows this JSON re-serialized as {}, so its event key is not carried
        // into the ChannelStatisticsVo the channel receives.
        TelvaToUnityWrapper.setChannelStatistics("{\"event\":\"up\"}");
        TelvaToUnityWrapper.setLang("zh");
        TelvaToUnityWrapper.paySuccessNotify(6, 60);
        TelvaToUnityWrapper.setChannelData("u1", "t1");
        TelvaToUnityWrapper.generalInvoke(3);
        TelvaToUnityWrapper.requestInitPermission("p");
        // CallMethod invokes a channel method by name; for methods with arguments it takes the
        // parameter types and an argument array.
        TelvaToUnityWrapper.CallMethod("openUserCenter");
        TelvaToUnityWrapper.CallMethod("setLang", String.class, new Object[]{"en"});
        assertEquals(Arrays.asList("setExtData:{\"vip\":1}", "openUserCenter", "checkServer:2",
                "setAccount:login,a1,name", "setRoleLevel:10", "setRoleName:勇者", "setCreateRole:r1,s1,一区",
                "setChannelStatistics:{}", "setLang:zh", "paySuccessNotify:6,60", "setChannelData:u1,t1",
                "generalInvoke:3", "requestInitPermission:p", "openUserCenter", "setLang:en"),
                TestHost.logs("DemoChannelSDK"));
    }

    @Test
    public void logsAndClipboard() {
        init();
        TelvaToUnityWrapper.log("hello");
        TelvaToUnityWrapper.logger("plain");
        TelvaToUnityWrapper.copyToClipboard("邀请码");
        List<String> logs = TestHost.logs("TelvaToSDK");
        // log() prefixes a timestamp: four-digit year, 年, month, 月, day, 日, three spaces, then
        // hh:mm:ss and a colon before the text; logger() writes the text unchanged under
        // UnityWrapper.
        assertTrue(logs.get(logs.size() - 1).matches("\\d{4}年\\d\\d月\\d\\d日 {3}\\d\\d:\\d\\d:\\d\\d:hello"));
        assertEquals(Arrays.asList("plain"), TestHost.logs("UnityWrapper"));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void permissionsAreCheckedRequestedAndReported() {
        init();
        String mic = Manifest.permission.RECORD_AUDIO;
        // -1 is PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        assertEquals(-1, TelvaToUnityWrapper.getPermissionState(mic));
        assertFalse(TelvaToUnityWrapper.HasMicrophoneAuthorization());
        TelvaToUnityWrapper.requestPermission(mic);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // requestPermission uses request code 200, which the result fed back below must carry.
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[]{mic}, request.requestedPermissions);
        TelvaToUnityWrapper.RequestMicrophoneAuthorization();
        assertArrayEquals(new String[]{mic}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Feeding the result back only logs it under GameUtils; the grant itself is made on the
        // shadow application next, and only then do the state checks turn positive.
        activity.onRequestPermissionsResult(200, new String[]{mic}, new int[]{0});
        assertEquals(Arrays.asList("requestCode:200 " + mic + " 已允许"), TestHost.logs("GameUtils"));
        shadowOf(activity.getApplication()).grantPermissions(mic);
        assertEquals(0, TelvaToUnityWrapper.getPermissionState(mic));
        assertTrue(TelvaToUnityWrapper.HasMicrophoneAuthorization());

        TelvaToSDK sdk = TelvaToSDK.instance();
        // With the overlay app-op set to MODE_ERRORED the float check must fail; once
        // canDrawOverlays is faked true it passes.
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        ((ShadowAppOpsManager) shadowOf(appOps)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(sdk.checkFloatPermission(activity));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(sdk.checkFloatPermission(activity));
        // The overlay-permission settings screen must be opened for a result with the caller's
        // request code, 7.
        sdk.requestFloatPermission(activity, 7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
    }

    @Test
    public void buglyCallsReachTheCrashReporter() throws Exception {
        init();
        // bugly_init is not called directly, so it is found by its exact parameter types and made
        // accessible; null is the target of this static call.
        Method buglyInit = TelvaToUnityWrapper.class.getDeclaredMethod("bugly_init",
                TelvaToUnityWrapper.GetMessageByType.class, String.class, boolean.class);
        buglyInit.setAccessible(true);
        // The GetMessageByType lambda returns ""; only the app id and debug flag appear in the
        // reporter's init log.
        buglyInit.invoke(null, (TelvaToUnityWrapper.GetMessageByType) max -> "", "app-1", true);
        TelvaToUnityWrapper.bugly_setRoleId("r1", "s1");
        TelvaToUnityWrapper.bugly_initAppInfo("app", "demo", "1.0", "op", false, true);
        TelvaToUnityWrapper.bugly_setAccountId("a1");
        TelvaToUnityWrapper.bugly_setDevice("d1", "m1");
        TelvaToUnityWrapper.bugly_putUserData("k", "v");
        TelvaToUnityWrapper.bugly_setMap("map");
        assertEquals(Arrays.asList("init:app-1,true", "setRoleId:r1,s1", "initAppInfo:app,demo,1.0,op,false,true",
                "setAccountId:a1", "setDevice:d1,m1", "putUserData:k=v", "setMap:map"),
                TestHost.logs("DemoBugly"));
    }

    @Test
    public void udidIsTheAndroidId() {
        // getUDID must return the ANDROID_ID stored in Robolectric's secure settings unchanged,
        // without init().
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", TelvaToSDK.instance().getUDID());
    }

    /** A channel whose player cancels the exit. */
    public static class StayingSDK extends TelvaToSDK {
        /**
         * Builds a new object on every call instead of caching one, unlike the demo channel
         * classes.
         */
        public static StayingSDK getInstance() {
            return new StayingSDK();
        }

        @Override
        public void exit(CallbackListener<String> callback) {
            // A non-zero code, meaning the player stayed, so exitEndsTheProcessOnlyOnCodeZero
            // expects the process to stay alive.
            callback.callback(1, "cancel");
        }
    }
}
