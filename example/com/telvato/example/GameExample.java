/*
 * Example run: plays Unity's part under Robolectric, calling TelvaToUnityWrapper in a game's
 * order and printing each callback and log line. Run it with: mvn -B -q test-compile exec:exec
 */
package com.telvato.example;

import com.telvato.sdk.TelvaToSDK;
import com.telvato.wrapper.TelvaToUnityWrapper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Runs this test class through JUnitCore so it can start as a plain program. Failure traces go
     * to stdout, and the exit status is 1 if any test failed, else 0.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The ">> " prefix sets the example's own lines apart from the log lines streamed to the same
     * output.
     */
    private static void print(String line) {
        System.out.println(">> " + line);
    }

    @Test
    public void play() throws Exception {
        // Robolectric's captured android.util.Log output is echoed to stdout, interleaved with the
        // printed callbacks.
        ShadowLog.stream = System.out;
        // setup() runs the activity through create, start and resume, so GameActivity.onCreate has
        // handed the activity to the SDK before any wrapper call.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // initialization gets the activity and comes before login and pay. Each callback only
        // prints its code and text.
        TelvaToUnityWrapper.initialization(activity, (code, message) ->
                print("initialization: " + code + " " + message));
        TelvaToUnityWrapper.login((code, token, message) ->
                print("login: " + code + " token=" + token + " " + message));
        TelvaToUnityWrapper.login("switch", (code, token, message) ->
                print("login(tag): " + code + " token=" + token + " " + message));
        TelvaToUnityWrapper.pay("order-1", "role-7", "勇者", "gem60", "60钻石", "6.00", 1, "extra",
                (code, orderId) -> print("pay: " + code + " orderId=" + orderId));
        // The second pay form takes all fields as one query string with percent-encoded UTF-8
        // values, the format that GameUtils.getURLParams splits and decodes.
        TelvaToUnityWrapper.pay("orderId=order-2&itemName=%E7%A4%BC%E5%8C%85&itemCount=2",
                (code, orderId) -> print("pay(params): " + code + " orderId=" + orderId));

        TelvaToUnityWrapper.setAccount("login", "acc-1", "player");
        TelvaToUnityWrapper.setCreateRole("role-7", "s1", "一区");
        TelvaToUnityWrapper.setRoleName("勇者");
        TelvaToUnityWrapper.setRoleLevel(10);
        TelvaToUnityWrapper.setExtData("{\"vip\":1}");
        TelvaToUnityWrapper.setChannelStatistics("{\"event\":\"level_up\"}");
        TelvaToUnityWrapper.setLang("zh");
        TelvaToUnityWrapper.checkServer(1);
        TelvaToUnityWrapper.paySuccessNotify(6, 60);
        TelvaToUnityWrapper.setChannelData("user-1", "token-1");
        TelvaToUnityWrapper.openUserCenter();
        TelvaToUnityWrapper.generalInvoke(2);
        TelvaToUnityWrapper.requestInitPermission("android.permission.RECORD_AUDIO");
        // CallMethod invokes a wrapper method by name. Here it takes no extra arguments; below it
        // takes a parameter type list and a matching argument array, String and "en" for setLang.
        TelvaToUnityWrapper.CallMethod("openUserCenter");
        TelvaToUnityWrapper.CallMethod("setLang", String.class, new Object[]{"en"});

        print("getPlatUid: " + TelvaToUnityWrapper.getPlatUid());
        print("getPackageName: " + TelvaToUnityWrapper.getPackageName());
        print("getApplicationName: " + TelvaToUnityWrapper.getApplicationName());
        print("getChannelType: " + TelvaToUnityWrapper.getChannelType());
        print("getChannelAge: " + TelvaToUnityWrapper.getChannelAge());
        print("getChannelIdentity: " + TelvaToUnityWrapper.getChannelIdentity());
        print("getQinyouSdkVersion: " + TelvaToUnityWrapper.getQinyouSdkVersion());
        print("HasMicrophoneAuthorization: " + TelvaToUnityWrapper.HasMicrophoneAuthorization());
        print("getPermissionState(RECORD_AUDIO): "
                + TelvaToUnityWrapper.getPermissionState("android.permission.RECORD_AUDIO"));
        TelvaToUnityWrapper.RequestMicrophoneAuthorization();
        TelvaToUnityWrapper.copyToClipboard("邀请码 1234");
        print("getUDID: " + TelvaToSDK.instance().getUDID());

        // bugly_init is looked up with getDeclaredMethod and made accessible, which reaches it
        // whatever its access. invoke gets null as the target because the method is static, with a
        // lambda returning "" as the GetMessageByType argument.
        Method buglyInit = TelvaToUnityWrapper.class.getDeclaredMethod("bugly_init",
                TelvaToUnityWrapper.GetMessageByType.class, String.class, boolean.class);
        buglyInit.setAccessible(true);
        buglyInit.invoke(null, (TelvaToUnityWrapper.GetMessageByType) max -> "", "bugly-app", false);
        TelvaToUnityWrapper.bugly_initAppInfo("app", "demo", "1.0", "op", false, false);
        TelvaToUnityWrapper.bugly_setAccountId("acc-1");
        TelvaToUnityWrapper.bugly_setRoleId("role-7", "s1");
        TelvaToUnityWrapper.bugly_setDevice("device-1", "model");
        TelvaToUnityWrapper.bugly_putUserData("stage", "3");
        TelvaToUnityWrapper.bugly_setMap("map-2");

        TelvaToUnityWrapper.log("游戏日志");
        TelvaToUnityWrapper.logger("logger line");
        TelvaToUnityWrapper.logout(false);
        // getPlatUid is printed again after logout(false) to show what it returns once logged out.
        print("getPlatUid after logout: " + TelvaToUnityWrapper.getPlatUid());
        print("exit: the channel answers 0, and the game's process ends");
        // exit comes last: the line printed before it says the process ends here, so later calls
        // would not run.
        TelvaToUnityWrapper.exit();
    }
}
