/*
 * Provides a crash-reporting hook whose instance methods all do nothing here, plus a process-wide
 * holder for one configured implementation. CreateBugly reads a class name under the bugly.class
 * key from the properties GameUtils loads for the activity. It skips creation when that value is
 * "false", and otherwise stores whatever that class's static getInstance returns. instance() then
 * hands back that stored object, or null.
 */
package com.telvato.ExtendHeader;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.telvato.constant.TelvaToConstants;
import com.telvato.utils.GameUtils;
import com.telvato.wrapper.TelvaToUnityWrapper;

import java.util.Properties;

public class BuglyBase {
    /**
     * Set only by CreateBugly, and stays null until a configured class is found and its
     * getInstance succeeds.
     */
    private static BuglyBase _instance = null;

    public void putUserData(Activity activity, String key, String value){

    }

    public void setMap(String mapData){

    }

    public void init(Activity activity, String appType, boolean isDebug, TelvaToUnityWrapper.GetMessageByType getMessageByType) {

    }

    public void setAccountId(Activity activity, String openId) {

    }

    public void setRoleId(Activity activity, String roleId, String serverId) {

    }

    public void setDevice(Activity activity, String version, String userId) {

    }

    public void initAppInfo(Activity activity, String appid, String environment, String appVersion, String userId, Boolean isDebug, Boolean onlyWindows) {

    }

    /**
     * Returns the object stored by CreateBugly, or null when CreateBugly has not run, was turned
     * off or failed.
     */
    public static BuglyBase instance() {
        if (_instance == null) return null;
        return _instance;
    }

    /**
     * Builds a new BuglyBase on each call and leaves _instance untouched, so the object it returns
     * has the do-nothing methods.
     */
    public static synchronized BuglyBase getInstance() {
        return new BuglyBase();
    }

    /**
     * After one success, later calls return at once. Null properties or a class that
     * GameUtils.classIsExist rejects leaves _instance null; the rejected class also shows a toast.
     */
    public static synchronized void CreateBugly(Activity activity) {
        if (_instance != null) return;
        Properties properties = GameUtils.loadProperties(activity);
        if (properties == null) return;
        String buglyCLS = properties.getProperty(TelvaToConstants.Bugly_CONFIG_CLASSNAME);

        Log.e("BuglyHeader", "BuglyHeader clsName:" + buglyCLS);
        // The value "false" turns reporting off quietly, without the error toast shown for an
        // unknown class.
        if ("false".equals(buglyCLS)) return;

        if (GameUtils.classIsExist(buglyCLS)) {
            try {
                _instance = (BuglyBase) GameUtils.invokeStaticMethod(buglyCLS, TelvaToConstants.SDK_INSTANCE_METHOD);
            } catch (Exception e) {
                Log.e("BuglyHeader", "BuglyHeader CreateBugly失败! 请在BuglyBase的实现类里加入 getInstance方法", e);
            }
        } else {
            Toast.makeText(activity, "BuglyHeader 错误", Toast.LENGTH_LONG).show();
            Log.e("BuglyHeader", "BuglyHeader CreateBugly失败! 请在channel.properties文件中添加配置");
        }

    }
}
