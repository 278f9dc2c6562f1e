/*
 * Base SDK object that a game reaches through one shared instance; its channel hooks for login,
 * payment, roles and lifecycle mostly just log or do nothing, so that a channel subclass can
 * override them. getSDK must run first with the Activity: it stores the activity statically, reads
 * the channel properties, reflectively obtains the configured class's instance, and sets up the
 * crash-reporting hook. The class itself adds helpers: string and argument forms of pay that build
 * a parameter map for the map-based pay, clipboard access, permission and overlay checks, and an
 * update flow that downloads an APK with a progress dialog and installs it. The update flow needs
 * onCreate to have built the dialog first. It also shares request code 10086 between installApkO
 * and onActivityResult, so that installation resumes after the user grants install permission.
 */
package com.telvato.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telvato.ExtendHeader.BuglyBase;
import com.telvato.callback.CallbackListener;
import com.telvato.constant.TelvaToConstants;
import com.telvato.dialog.CakeResolveDialog;
import com.telvato.exception.ArgsTypeErrorException;
import com.telvato.ui.DownloadCircleDialog;
import com.telvato.utils.AppUtils;
import com.telvato.utils.DownloadUtils;
import com.telvato.utils.FormatUtils;
import com.telvato.utils.GameUtils;
import com.telvato.utils.SdUtils;
import com.telvato.utils.SmallUtils;
import com.telvato.utils.ToastUtil;
import com.telvato.vo.ChannelStatisticsVo;
import com.telvato.vo.GeneralInvokeVo;
import com.telvato.vo.OrderVo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import me.jessyan.progressmanager.body.ProgressInfo;

public class TelvaToSDK implements ITelvaToSDKInterface {
    private static final String TAG = "TelvaToSDK";

    /**
     * Set by getSDK from the sdk.channel property when the properties are non-empty; otherwise it
     * stays empty.
     */
    protected static String _channelType = "";
    /**
     * Starts at -1, and nothing in this class ever changes it.
     */
    protected static int _channelAge = -1;

    protected static String _EAL_NAME_REGISTER = "";
    /**
     * Filled either by getSDK through the configured class's getInstance or by getInstance
     * directly; never cleared in this class.
     */
    private static TelvaToSDK _instance;

    /**
     * Payment notify and order URLs read by getSDK from properties; they stay empty when the file
     * is empty or getSDK received a class name.
     */
    private static String _notifyurl = "";
    private static String _orderurl = "";

    private boolean _isInited;
    private boolean _isLogin;
    private String _sessionTokenId;

    /**
     * Activity stored statically by getSDK. Dialogs, toasts, the clipboard, permissions and
     * installs all use it, so getSDK must first have been given an Activity.
     */
    private static Activity mContext;

    /**
     * Created in onCreate; downloadApk shows and updates it, so onCreate must come before any
     * update download.
     */
    private DownloadCircleDialog dialogProgress;


    /**
     * Starts at 200 and grows by one after every requestPermission call, so each request gets its
     * own code.
     */
    private int permissionRequestCode = 200;

    //开启一个开关 区分是内部调试状态还是外部正常模式
    private boolean debugMode = false;


    public void initialization(CallbackListener<String> paramCallbackListener) {
        Log.d(TAG, "invoke method: TelvaToSDK::initialization");
    }

    public void login(CallbackListener<String> paramCallbackListener) {
        Log.d(TAG, "invoke method: login(CallbackListener<String> paramCallbackListener)");
    }

    public void login(String message, CallbackListener<String> paramCallbackListener) {
        Log.d(TAG, message + "invoke method: login(CallbackListener<String> paramCallbackListener)");
    }

    public void pay(Map<String, String> payVO, CallbackListener<OrderVo> paramCallbackListener) {
        Log.d(TAG, "invoke method: pay(Map<String, String> payVO,CallbackListener<OrderVO> paramCallbackListener)");
        Log.d(TAG, " 参数为:" + GameUtils.mapToString(payVO));
    }

    public void logout(boolean isTipUser) {
        Log.d(TAG, "invoke method:logout");
    }

    public void exit(CallbackListener<String> paramCallbackListener) {
        Log.d(TAG, "invoke method:exit");
    }

    public boolean isInited() {
        return this._isInited;
    }

    public void setInited(boolean value) {
        this._isInited = value;
    }

    public boolean isLogin() {
        return this._isLogin;
    }

    public void setLogin(boolean value) {
        this._isLogin = value;
    }

    public String getSessionTokenId() {
        return this._sessionTokenId;
    }

    public void setSessionTokenId(String value) {
        this._sessionTokenId = value;
    }

    /**
     * 初始化GameTreesSDK 使用instance方法获取SDK对象
     *
     * @param arg 类名或者Activity
     */
    public static synchronized TelvaToSDK getSDK(Object... arg) {

        // Only the first call does the class lookup. Later calls ignore their arguments, run the
        // Bugly step and return the stored instance.
        if (_instance == null) {
            Log.i(TAG, "首次初始化SDK引擎");
            if (arg != null && arg.length > 0) {
                String cls = null;
                // A String argument is taken as the fully qualified class to create, with no
                // activity or properties involved.
                if (arg[0].getClass() == String.class) {
                    cls = arg[0].toString();
                } else if (arg[0] instanceof Activity) {
                    setContext((Activity) arg[0]);
                    Properties properties = GameUtils.loadProperties(getContext());
                    // An empty properties file selects this base class and leaves the channel
                    // fields at their defaults; otherwise the sdk.class entry names the
                    // implementation.
                    if (properties.size() < 1) {
                        cls = TelvaToSDK.class.getName();
                    } else {
                        cls = properties.getProperty(TelvaToConstants.SDK_CONFIG_CLASSNAME);
                        _channelType = properties.getProperty(TelvaToConstants.SDK_CHANNEL);
                        _notifyurl = properties.getProperty(TelvaToConstants.SDK_NOTIFY_URL);
                        _orderurl = properties.getProperty(TelvaToConstants.SDK_ORDER_URL);
                    }
                } else {
                    // Any other argument type leaves cls null. The exception is thrown and caught
                    // right here only to print a stack trace, so execution goes on to the
                    // existence check.
                    Log.e(TAG, "初始化SDK失败 参数类型错误");
                    try {
                        throw new ArgsTypeErrorException("参数类型错误!");
                    } catch (ArgsTypeErrorException e) {
                        e.printStackTrace();
                    }
                }
                // The target's static getInstance must return a TelvaToSDK. If it throws or the
                // cast fails, _instance stays null and the error is only logged.
                if (GameUtils.classIsExist(cls)) {
                    try {
                        _instance = (TelvaToSDK) GameUtils.invokeStaticMethod(cls, TelvaToConstants.SDK_INSTANCE_METHOD);
                    } catch (Exception e) {
                        Log.e(TAG, "SDK初始化失败! 请在GameTreesSDK的实现类里加入 getInstance方法", e);
                    }
                }
            } else {
                Log.e(TAG, "SDK初始化失败! SDK没有初始化 请传入类名/或者Activity");
            }
        }

        // Runs on every call, not just the first; CreateBugly returns early once its own instance
        // exists.
        BuglyBase.CreateBugly(getContext());

        return _instance;
    }


    /**
     * 通过URL参数字符串调用支付
     *
     * @param param
     * @param callbackListener
     */
    public void pay(String param, final CallbackListener<String> callbackListener) {
        Log.d(TAG, "invoke method:pay(String param, CallbackListener<String> paramCallbackListener) param is:" + param);
        // GameUtils.getURLParams turns the string into a key/value map for the map-based pay. Only
        // the order id of the resulting OrderVo is passed back, and it is read without a null
        // check.
        Map<String, String> payVO = GameUtils.getURLParams(param);
        this.pay(payVO, new CallbackListener<OrderVo>() {
            public void callback(int status, OrderVo result) {
                // A null listener is allowed; the order id is then dropped.
                if (callbackListener != null) {
                    callbackListener.callback(status, result.getOrderId());
                }
            }
        });
    }

    /**
     * 支付
     *
     * @param orderId
     * @param roleId
     * @param roleName
     * @param itemId
     * @param itemName
     * @param unitPrice
     * @param quantity
     * @param extraData
     * @param callbackListener
     */
    public void pay(String orderId, final String roleId, final String roleName, final String itemId, final String itemName,
                    final String unitPrice, final int quantity, String extraData, final CallbackListener<OrderVo> callbackListener) {

        Log.d(TAG, "invoke method:pay(String roleId, String roleName,String itemId, String itemName,int unitPrice, int defaultCount, String callBackInfo,String callBackUrl, CallbackListener<OrderVO> paramCallbackListener)");
        Map<String, String> payVO = new HashMap<String, String>();
        // A null or blank order id, for example "  ", is replaced by a random UUID string, so the
        // map always carries an orderId.
        payVO.put("orderId",
                (orderId == null || orderId.trim().equals("")) ? UUID
                        .randomUUID().toString() : orderId);
        payVO.put("roleId", roleId);
        payVO.put("roleName", roleName);
        payVO.put("itemId", itemId);
        payVO.put("itemName", itemName);
        payVO.put("custom", extraData);
        // quantity is stored as its decimal string, so 3 becomes "3"; unitPrice is already a
        // string and goes in unchanged.
        payVO.put("itemCount", Integer.toString(quantity));
        payVO.put("itemUnitPrice", unitPrice);
        this.pay(payVO, callbackListener);
    }


    public void setExtData(String data) {
        Log.d(TAG, "invoke method:setExtData(String extString)");
    }

    /**
     * 获取游戏的唯一标识符
     *
     * @return
     */
    public String getUDID() {
        return GameUtils.getUDID();
    }


    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }


    public TelvaToSDK() {
    }

    /**
     * Creates a base TelvaToSDK only when nothing is stored yet; if getSDK already stored a
     * subclass instance, that one is returned.
     */
    public static synchronized TelvaToSDK getInstance() {
        if (_instance == null) {
            _instance = new TelvaToSDK();
        }
        return _instance;
    }

    /**
     * Unlike getInstance, this never creates anything, and it returns null until getSDK or
     * getInstance has stored an instance.
     */
    public static TelvaToSDK instance() {
        if (_instance == null) return null;
        return _instance;
    }

    public static Activity getContext() {
        return mContext;
    }

    public static void setContext(Activity context) {
        mContext = context;
    }

    /**
     * Launches an ACTION_VIEW intent for the URI from the stored activity, so whichever app
     * handles that URI opens it.
     */
    protected void openBrowser(String value) {
        Uri uri = Uri.parse(value);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        TelvaToSDK.getContext().startActivity(it);
    }


    public void generalInvoke(int type) {

    }

    public void generalInvokeJson(int type, String params) {
        // fastjson maps the JSON params onto GeneralInvokeVo, which is then dispatched by type.
        GeneralInvokeVo generalInvokeVO = JSON.parseObject(params, GeneralInvokeVo.class);
        generalInvokeJson(type, generalInvokeVO);
    }

    public void generalInvokeJson(int type, GeneralInvokeVo generalInvokeVO) {
        // 1: 更新应用
        if (type == 1) {
            // Type 1 is the only case handled. apkUrl is URL-decoded as UTF-8, so %3A becomes a
            // colon, and the result goes to showNewVersion; other types are ignored.
            String url = generalInvokeVO.apkUrl;
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR:url");
            }
            Log.e(TAG, "url:" + url);
            showNewVersion(url);
        }
    }

    public void setChannelStatistics(String params) {
        // The JSON is parsed into ChannelStatisticsVo and passed to the object overload, which
        // does nothing here.
        ChannelStatisticsVo statisticsVO = JSON.parseObject(params, ChannelStatisticsVo.class);
        setChannelStatistics(statisticsVO);
    }

    public void setChannelStatistics(ChannelStatisticsVo statisticsVO) {

    }

    public void checkServer(int status) {

    }

    public void paySuccessNotify(int status, int payBizCode) {

    }

    public void onSessionFail() {

    }

    public void openUserCenter() {

    }

    public void log(String message) {
        // Prefixes the message with the current local date and time in the pattern shown before it
        // goes to the debug log.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        Log.d(TAG, str + ":" + message);
    }

    /**
     * Puts the message on the system clipboard as plain text labelled "data", using the stored
     * activity to look up the service.
     */
    public void copyToClipboard(String message) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("data", message);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    public void setAccount(String op, String accountId, String accountName) {

    }

    public void setCreateRole(String roleId, String serverId, String serverName) {

    }

    public void setRoleLevel(int level) {

    }

    public void setRoleName(String roleName) {

    }

    public void setLang(String lang) {

    }

    public void setChannelData(String key, String value) {

    }


    public String getNotifyurl() {
        return _notifyurl;
    }

    public String getOrderurl() {
        return _orderurl;
    }

    public String getChannelType() {
        return _channelType;
    }

    public int getChannelAge() {
        return _channelAge;
    }

    public String getChannelIdentity() {
        return _EAL_NAME_REGISTER;
    }

    /**
     * Must run before any update download, since downloadApk and its listener use this dialog; the
     * dialog is bound to the stored activity.
     */
    public void onCreate() {
        //初始化
        dialogProgress = new DownloadCircleDialog(getContext());
    }


    public void onDestroy() {
        Log.d(TAG, "invoke method:onDestroy");
    }

    public void onStart() {

    }

    public void onRestart() {

    }

    public void onPause() {

    }


    public void onResume() {

    }

    public void onStop() {

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10086 is the request code installApkO uses to open the unknown-sources settings page. On
        // return, installation is tried again with the same download path, which checks the
        // permission again.
        if (requestCode == 10086) {
            Log.i("onActivityResult", "设置了安装未知应用后的回调。。。");
            String downloadPath = SdUtils.getDownloadPath() + TelvaToConstants.APK_NAME;
            installApkO(TelvaToSDK.getContext(), downloadPath);
        }
    }


    public void onNewIntent(Intent intent) {
    }


    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    public void onRestoreInstanceState(Bundle bundle) {

    }

    public void onBackPressed() {

    }

    public void requestPermission(String permissionName) {
        Log.d(TAG, "requestPermission:" + permissionName);
        // Acts only when the permission is not yet granted. It asks the system directly unless a
        // rationale should be shown; in that case it only shows a toast pointing to app settings,
        // with its own message for WRITE_EXTERNAL_STORAGE.
        if (PermissionChecker.checkSelfPermission(getContext(), permissionName) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getContext(), permissionName)) {
                //请求权限
                ActivityCompat.requestPermissions(getContext(), new String[]{permissionName}, permissionRequestCode);
            } else {
                if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getContext(), "缺少读写文件权限,可前往应用管理开启", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "缺少相应权限,可前往应用管理开启", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs even when the permission was already granted, so successive calls use 200, then
        // 201, and so on.
        permissionRequestCode++;
    }

    public void requestInitPermission(String permissionName) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameUtils.DispathRemovePermissionsCallback(requestCode, permissions, grantResults);
    }

    public boolean checkFloatPermission(Context context) {
        // Below KitKat there is no overlay check, and the permission is treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0以下通过反射调用AppOpsManager.checkOp检查悬浮窗权限
            try {
                Class contextClass = Class.forName("android.content.Context");
                Field serviceField = contextClass.getDeclaredField("APP_OPS_SERVICE");
                serviceField.setAccessible(true);
                Object serviceName = serviceField.get(contextClass);
                if (!(serviceName instanceof String)) {
                    return false;
                }
                Object systemService = context.getSystemService((String) serviceName);
                Class appOpsClass = Class.forName("android.app.AppOpsManager");
                Field modeAllowedField = appOpsClass.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);
                Method checkOp = appOpsClass.getMethod("checkOp", int.class, int.class, String.class);
                int result = (Integer) checkOp.invoke(systemService, 24, Binder.getCallingUid(), context.getPackageName());
                return result == modeAllowedField.getInt(appOpsClass);
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Oreo on, overlay counts as allowed if canDrawOverlays is true or the app-op
            // mode is allowed or ignored; a missing AppOpsManager counts as not granted.
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsMgr == null)
                return false;
            int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
            return Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
        } else {
            // Marshmallow up to Oreo relies on Settings.canDrawOverlays alone.
            return Settings.canDrawOverlays(context);
        }
    }

    //跳转设置 允许悬浮窗
    public void requestFloatPermission(Activity activity, int requestCode) {
        // Opens the overlay settings page for this package, and the result comes back to the
        // activity under the given requestCode. Any exception while building or launching the
        // intent is swallowed.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    public void showNewVersion(String url) {
        // Starts the download flow with the stored activity as context.
        downloadApk(getContext(), url);
    }


    public void downloadApk(final Activity context, final String url) {
        //显示弹窗
        dialogProgress.show();
        // The file is always saved as APK_NAME under SdUtils.getDownloadPath(). The success
        // callback and onActivityResult rebuild that same path for installation.
        DownloadUtils.getInstance().download(url, SdUtils.getDownloadPath(), TelvaToConstants.APK_NAME, new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                dialogProgress.dismiss();
                Log.i("downloadApk", "恭喜你下载成功，开始安装！==" + SdUtils.getDownloadPath() + TelvaToConstants.APK_NAME);
                ToastUtil.showShort("恭喜你下载成功，开始安装！");
                String downloadPath = SdUtils.getDownloadPath() + TelvaToConstants.APK_NAME;
                installApkO(TelvaToSDK.getContext(), downloadPath);
            }

            @Override
            public void onDownloading(ProgressInfo progressInfo) {
                // The percent drives the dialog. A positive speed is shown formatted; otherwise
                // the raw value is shown, so 0 gives "(0/s)".
                dialogProgress.setProgress(progressInfo.getPercent());
                if (!progressInfo.isFinish()) {
                    long speed = progressInfo.getSpeed();
                    dialogProgress.setMsg("(" + (speed > 0 ? FormatUtils.formatSize(context, speed) : speed) + "/s)正在下载...");
                } else {
                    dialogProgress.setMsg("下载完成！");
                }
            }

            @Override
            public void onDownloadFailed() {
                // On failure the dialog closes and a toast is shown; nothing retries.
                dialogProgress.dismiss();
                ToastUtil.showShort("下载失败！");
            }
        });
    }

    private void installApkO(Context context, String downloadPath) {
        // From Oreo on, the app needs permission to install unknown apps. Without it, a dialog
        // sends the user to settings under request code 10086, and onActivityResult calls this
        // method again on return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //版本号26
            boolean appInstall = SmallUtils.getApp().getPackageManager().canRequestPackageInstalls();//是否具有安装未知来源应用的权限
            if (appInstall) {
                Log.i("installApkO", "8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                AppUtils.installApk(context, downloadPath);
            } else {
                //没权限则提示用户去设置页面去开启
                new CakeResolveDialog(context, "安装应用需要打开安装未知来源应用权限，请去设置中开启权限", new CakeResolveDialog.OnOkListener() {
                    @Override
                    public void onOkClick() {//用户点击确定跳转去设置页面开启权限，开启后的回调在onActivityResult
                        Uri packageUri = Uri.parse("package:" + AppUtils.getAppPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        getContext().startActivityForResult(intent, 10086);
                    }
                }).show();
            }
        } else {
            // Older versions install directly, with no extra permission check.
            AppUtils.installApk(context, downloadPath);
        }
    }
}
