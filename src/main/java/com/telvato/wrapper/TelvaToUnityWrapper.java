/*
 * Exposes static, synchronized entry points that forward script calls to the TelvaToSDK object
 * held in the inherited _instance field, plus a small user-agreement flow and pass-through calls
 * to BuglyBase. initialization must come first: it is the only method here that assigns _instance,
 * and login, pay, setExtData, logout and the login/pay callbacks dereference it without checking.
 * Most other forwards return early when isInit() is false, then hand the SDK call to
 * runJavaOnUiThread inside a Runnable. SDK callbacks are adapted to the small interfaces at the
 * end, with null strings replaced by "". User-agreement consent is kept as an int in
 * SharedPreferences, and the pending agreement callback is shared through a static field.
 */
package com.telvato.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.telvato.ExtendHeader.BuglyBase;
import com.telvato.callback.CallbackListener;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.ui.UserAgreement;
import com.telvato.utils.GameUtils;
import com.telvato.vo.OrderVo;

import java.lang.reflect.Method;

/**
 * _instance, isInit() and runJavaOnUiThread are not declared here and come from
 * TelvaToScriptWrapper; every forwarding method depends on all three.
 */
public class TelvaToUnityWrapper extends TelvaToScriptWrapper {
    private final static String TAG = "Qin:TelvaToUnity";
    /**
     * Name of the SharedPreferences file used by setData and getData; it is public and not final,
     * so reassigning it makes later reads use a different file and lose the stored agreement.
     */
    public static String qin_data = "qin_data";
    /**
     * Key under which the agreement value is stored; only the value 1 counts as agreed in
     * isUserAgreement.
     */
    public static String user_agreement_key = "user_agreement";

    /**
     * Sets _instance before posting the Runnable so the Runnable and every later call see the same
     * SDK object; with a null Activity it only logs, _instance keeps its previous value and
     * paramsCallback is never called.
     */
    public static synchronized void initialization(final Activity _act, final InitSDKCallback paramsCallback) {
        Log.i(TAG, "初始化SDK");
        if (_act != null) {
            _instance = TelvaToSDK.getSDK(_act);
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {

                    _instance.initialization(new CallbackListener<String>() {
                        @Override
                        public void callback(int code, String message) {
                            if (paramsCallback != null) {
                                // The callback is optional here, and a null message becomes "" so
                                // script code never receives null.
                                paramsCallback.callback(code, message == null ? "" : message);
                            }
                        }
                    });
                }
            });

        } else {
            Log.e(TAG, "SDK初始化失败! Activity==null");

        }

    }

    /**
     * paramsCallback is used without a null check, so it must be non-null; the session token is
     * read when the SDK reports back, not when login is requested.
     */
    public static synchronized void login(final LoginCallback paramsCallback) {
        Log.i(TAG, "调用登陆");

        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.login(new CallbackListener<String>() {
                    @Override
                    public void callback(int code, String message) {
                        // getSessionTokenId() is called twice, once for the null test and once for
                        // the value, and a null token is passed on as "".
                        paramsCallback.callback(code,
                                _instance.getSessionTokenId() == null ? "" :
                                        _instance.getSessionTokenId(),
                                message);
                    }
                });
            }
        });
    }


    /**
     * Same as login(LoginCallback) except that tag is forwarded to the SDK's two-argument login.
     */
    public static synchronized void login(final String tag, final LoginCallback paramsCallback) {
        Log.i(TAG, "调用登陆: tag is:" + tag);
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.login(tag, new CallbackListener<String>() {
                    @Override
                    public void callback(int code, String message) {
                        paramsCallback.callback(code,
                                _instance.getSessionTokenId() == null ? "" :
                                        _instance.getSessionTokenId(),
                                message);
                    }
                });
            }
        });
    }


    /**
     * The SDK reports an OrderVo, but the script side receives only its order id as text, for
     * example an id of 42 becomes "42"; a null OrderVo becomes "".
     */
    public static synchronized void pay(final String orderId, final String roleId, final String roleName,
            final String itemId, final String itemName, final String unitPrice, final int defaultCount,
            final String callBackInfo, final PayCallback callback) {
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.pay(orderId, roleId, roleName, itemId, itemName, unitPrice, defaultCount,
                        callBackInfo, new CallbackListener<OrderVo>() {
                            @Override
                            public void callback(int i, OrderVo vo) {
                                if (callback != null) {
                                    callback.callback(i, vo == null ? "" : String.valueOf(vo.getOrderId()));
                                }
                            }
                        });
            }
        });

    }


    /**
     * Variant that passes all order fields as one JSON string and returns the SDK's string result
     * unchanged, except that null becomes "".
     */
    public static synchronized void pay(final String paramsJson, final PayCallback callback) {
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.pay(paramsJson, new CallbackListener<String>() {
                    @Override
                    public void callback(int i, String s) {
                        if (callback != null) {
                            callback.callback(i, s == null ? "" : s);
                        }
                    }
                });
            }
        });

    }


    public static synchronized void setExtData(final String params) {
        Log.i(TAG, "设置扩展数据");
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike most methods below, the isInit() check runs inside the Runnable rather
                // than before posting, and failure is logged instead of being silent.
                if (isInit()) {
                    _instance.setExtData(params);
                } else {
                    Log.e(TAG, "设置扩展数据失败! SDK未初始化");
                }
            }
        });
    }


    public static synchronized void logout(final boolean isChange) {
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isChange is passed through unchanged; the no-argument logout below always passes
                // true.
                _instance.logout(isChange);
            }
        });
    }


    public static synchronized void logout() {
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.logout(true);
            }
        });
    }


    public static synchronized void openUserCenter() {
        // Like the setters that follow, this drops the call without logging when isInit() is
        // false.
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.openUserCenter();
            }
        });
    }


    public static synchronized void checkServer(final int serverCode) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.checkServer(serverCode);
            }
        });
    }


    public static synchronized void exit() {
        // The test is on _instance rather than isInit(); nothing runs when initialization has
        // never set it.
        if (_instance != null) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.exit(new CallbackListener<String>() {
                        @Override
                        public void callback(int code, String s) {
                            // Only result code 0 ends the process; any other code leaves the game
                            // running. killProcess is followed by System.exit(0) in case the kill
                            // does not end this thread at once.
                            if (code == 0) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }
                    });
                }
            });

        }
    }


    public static synchronized String getPlatUid() {
        if (isInit()) {
            // Unlike the login callbacks, this does not turn a null token into "".
            return _instance.getSessionTokenId();
        }
        return "";
    }


    public static synchronized String getPackageName() {
        if (isInit()) {
            try {
                // Any exception while resolving the context or package name is turned into "", the
                // same value returned before initialization.
                return TelvaToSDK.getContext().getApplicationContext().getPackageName();
            } catch (Exception e) {
                return "";
            }
        }

        return "";
    }

    public static synchronized String getApplicationName() {
        if (isInit()) {
            return GameUtils.getApplicationName(TelvaToSDK.getContext());
        }
        return "";
    }


    public static synchronized String getChannelType() {
        if (isInit()) {
            return _instance.getChannelType();
        }
        return "";
    }


    public static synchronized int getChannelAge() {
        if (isInit()) {
            return _instance.getChannelAge();
        }
        // -1 is the before-initialization result, distinct from any age the SDK returns.
        return -1;
    }


    public static synchronized String getChannelIdentity() {
        if (isInit()) {
            return _instance.getChannelIdentity();
        }
        return "";
    }

    /**
     * 渠道通用接口
     */

    public static synchronized void generalInvoke(final int type) {
        // type is forwarded unchanged; this wrapper attaches no meaning to its values.
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.generalInvoke(type);
            }
        });
    }

    public static synchronized void generalInvokeJson(final int type, final String json) {
        if (!isInit()) return;
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.generalInvokeJson(type, json);
            }
        });
    }

    public static synchronized void logger(String log) {
        // Logs directly under the fixed tag "UnityWrapper", without needing initialization;
        // log(String) below instead forwards to the SDK and is dropped before initialization.
        Log.i("UnityWrapper", log);
    }

    public static synchronized void setAccount(final String op, final String accountId,
            final String accountName) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {
                _instance.setAccount(op, accountId, accountName);
            }
        });
    }

    public static synchronized void setRoleLevel(final int roleLevel) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {
                _instance.setRoleLevel(roleLevel);
            }
        });
    }

    public static synchronized void setRoleName(final String roleName) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {
                _instance.setRoleName(roleName);
            }
        });

    }

    public static synchronized void setCreateRole(final String roleId, final String serverId,
            final String serverName) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {
                _instance.setCreateRole(roleId, serverId, serverName);
            }
        });
    }

    public static synchronized void setChannelStatistics(final String message) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {
                _instance.setChannelStatistics(message);
            }
        });

    }


    public static synchronized void setLang(final String lang) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.setLang(lang);
            }
        });
    }


    public static synchronized void log(final String msg) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {
                _instance.log(msg);
            }
        });
    }

    /**
     * Both counts are forwarded as given, with no range checks here.
     */
    public static synchronized void paySuccessNotify(final int rmbCount, final int diamondCount) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {
                _instance.paySuccessNotify(rmbCount, diamondCount);
            }
        });
    }


    public static synchronized void copyToClipboard(final String text) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.copyToClipboard(text);
            }
        });
    }

    public static synchronized void setChannelData(final String userId, final String token) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.setChannelData(userId, token);
            }
        });
    }


    //Adnroid6.0动态获取权限
    public static synchronized void requestPermission(final String requestPermission) {
        // The permission string is passed as is; the result is delivered by the SDK, not returned
        // to the caller.
        if (!isInit()) return;
        runJavaOnUiThread(new Runnable() {
            @Override public void run() {
                _instance.requestPermission(requestPermission);
            }
        });
    }


    public static synchronized void requestInitPermission(final String param) {
        if (!isInit()) return;

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {
                _instance.requestInitPermission(param);
            }
        });
    }


    /**
     * Stores params without checking isInit() and without calling userAgreementCallback, unlike
     * UserAgreementAgree. sign must be non-null because equals is called on it; the value
     * "exitGame" finishes the activity and ends the process right after the value is written.
     */
    public static synchronized void userAgreementSet(final int params, final String sign) {
        final Activity _act = TelvaToSDK.getContext();
        if (_act != null) {
            setData(_act, user_agreement_key, params);
            if (sign.equals("exitGame")) {
                _act.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

        }
    }

    public static synchronized int getPermissionState(final String permission) {

        try {
            Activity _act = TelvaToSDK.getContext();
            if (_act != null) {
                // A null Activity or any exception falls through to 99999, which is neither 0 nor
                // negative, so it cannot be confused with a checker result.
                return PermissionChecker.checkSelfPermission(_act, permission);
                 /*
                  DANGEROUS权限获取         0:允许 ，负数： 不允许

                 */
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 99999;
    }


    /////SDK版本号
    public synchronized static int getQinyouSdkVersion() {

        return 1;
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static synchronized void CallMethod(final String methodName, final Class<?> params,
            final Object obj[]) {
        // Reflection looks only at methods declared directly on the runtime class of _instance,
        // not inherited ones, and only at methods with exactly one parameter of type params. obj
        // is spread as the invoke arguments, so it should hold one element. A missing method,
        // access failure or exception thrown by the target is printed and otherwise ignored.
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override public void run() {
                    try {
                        Method method = _instance.getClass().getDeclaredMethod(methodName, params);
                        method.invoke(_instance, obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public static synchronized void CallMethod(final String methodName) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override public void run() {
                    try {
                        // Same lookup rules as the overload above, but only for methods with no
                        // parameters.
                        Method method = _instance.getClass().getDeclaredMethod(methodName);
                        method.invoke(_instance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public static synchronized boolean HasMicrophoneAuthorization() {
        if (isInit()) {
            // Answers false before initialization, whatever the real permission state.
            return GameUtils.HasMicrophoneAuthorization(TelvaToSDK.getContext());
        }

        return false;
    }

    public static synchronized void RequestMicrophoneAuthorization() {
        if (isInit()) {
            GameUtils.RequestMicrophoneAuthorization(TelvaToSDK.getContext());
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private static UserAgreementCallback userAgreementCallback;

    /***
    CallBack:1   同意
         0   不同意
     */
    public static void UserAgreement(Activity _act, UserAgreementCallback c) {
        // If consent is already stored, c gets 1 at once and the current activity keeps running.
        // Otherwise c is kept in the static field, the agreement screen is started without
        // animation and the calling activity is finished, so the answer arrives later through
        // UserAgreementAgree. A second call before that answer replaces the stored callback.
        Log.i(TAG, "用户协议start");
        if (isUserAgreement(_act)) {
            if (c != null) c.callback(1);
        } else {
            userAgreementCallback = c;
            Intent intent = new Intent(_act, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            _act.startActivity(intent);
            _act.overridePendingTransition(0, 0);
            _act.finish();
        }
    }

    public static void UserAgreementAgree(Activity _act, int params) {
        // Any value is stored and passed on, but only 1 later counts as agreed; for example params
        // 0 stores 0, the callback receives 0 and the next UserAgreement call opens the agreement
        // screen again.
        setData(_act, user_agreement_key, params);
        if (userAgreementCallback != null) userAgreementCallback.callback(params);
    }


    public static boolean isUserAgreement(Activity _act) {
        // A missing key reads as the default 0, so a fresh install is treated as not agreed.
        return getData(_act, user_agreement_key, 0) == 1;
    }


    private static void setData(Activity _act, String key, int value) {
        SharedPreferences.Editor e = _act.getSharedPreferences(qin_data,
                Context.MODE_PRIVATE).edit();
        e.putInt(key, value);
        // apply() updates the in-memory preferences at once, so getData sees the new value
        // immediately while the disk write completes in the background.
        e.apply();
    }

    private static int getData(Activity _act, String key, int defValue) {
        SharedPreferences e = _act.getSharedPreferences(qin_data,
                Context.MODE_PRIVATE);

        // getInt throws ClassCastException if the key holds a non-int value; only setData writes
        // this key in this file.
        return e.getInt(key, defValue);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public interface UserAgreementCallback {
        /**
         * Receives the raw stored value: 1 for agreed, any other value is treated as not agreed.
         */
        public void callback(int params);
    }

    public interface InitSDKCallback {
        public void callback(int code, String message);
    }


    public interface LoginCallback {
        /**
         * On both login paths here, sessionToken is never null; a missing token arrives as "".
         */
        public void callback(int code, String sessionToken, String message);
    }


    public interface PayCallback {
        /**
         * For the order-field pay variant, message is the order id text; for the JSON variant it
         * is the SDK's result string.
         */
        public void callback(int code, String message);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //bugly

    public interface GetMessageByType {

        /**
         * Supplied by the caller and passed unchanged to BuglyBase.init; this wrapper never calls
         * it itself.
         */
        String callback(int maxLength);
    }


    //初始化bugly
    private static synchronized void bugly_init(final GetMessageByType getMessageByType,
            final String buglyAppid, final boolean isDebug) {

        // The bugly_ methods do not check isInit(). They are skipped only when
        // BuglyBase.instance() is null, and they take their context from TelvaToSDK.getContext()
        // at run time.
        runJavaOnUiThread(new Runnable() {
            @Override public void run() {

                if (BuglyBase.instance() != null) {

                    BuglyBase.instance().init(TelvaToSDK.getContext(), buglyAppid, isDebug,
                            getMessageByType);
                }
            }
        });
    }

    public static synchronized void bugly_setRoleId(final String userid, final String serverid) {

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {

                if (BuglyBase.instance() != null) {

                    // The Activity from TelvaToSDK.getContext() is read when the Runnable runs, so
                    // it reflects whatever activity the SDK holds at that moment.
                    BuglyBase.instance().setRoleId(TelvaToSDK.getContext(), userid, serverid);

                }

            }
        });

    }


    //初始化APP信息
    public static synchronized void bugly_initAppInfo(final String appId, final String channel,
            final String version, final String op, final Boolean debug, final Boolean test) {

        // debug and test are boxed Booleans and are passed through without unboxing, so null
        // values reach initAppInfo unchanged.
        runJavaOnUiThread(new Runnable() {
            @Override public void run() {

                if (BuglyBase.instance() != null) {

                    BuglyBase.instance()
                            .initAppInfo(TelvaToSDK.getContext(), appId, channel, version, op,
                                    debug, test);

                }

            }
        });

    }

    //设置用户ID
    public static synchronized void bugly_setAccountId(final String userid) {
        runJavaOnUiThread(new Runnable() {
            @Override public void run() {

                if (BuglyBase.instance() != null) {

                    BuglyBase.instance().setAccountId(TelvaToSDK.getContext(), userid);

                }

            }
        });

    }

    //设置设备
    public static synchronized void bugly_setDevice(final String deviceId, final String deviceModel) {
        runJavaOnUiThread(new Runnable() {
            @Override public void run() {

                if (BuglyBase.instance() != null) {

                    BuglyBase.instance().setDevice(TelvaToSDK.getContext(), deviceId, deviceModel);

                }

            }
        });

    }

    public static synchronized void bugly_putUserData(final String key, final String value) {

        runJavaOnUiThread(new Runnable() {
            @Override public void run() {

                if (BuglyBase.instance() != null) {

                    BuglyBase.instance().putUserData(TelvaToSDK.getContext(), key, value);

                }

            }
        });

    }

    public static synchronized void bugly_setMap(final String map) {
        runJavaOnUiThread(new Runnable() {
            @Override public void run() {

                if (BuglyBase.instance() != null) {
                    // Unlike the other bugly_ forwards, setMap receives no context, only the map
                    // string as given.
                    BuglyBase.instance().setMap(map);
                }

            }
        });

    }
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
