/*
 * Bridges the OpenInstall SDK to Unity. The static entry points run SDK calls on the main thread,
 * and results go back as JSON strings through UnitySendMessage to the "OpenInstall" object's
 * _installCallback or _wakeupCallback. init passes whatever Configuration config stored, or null
 * if config never ran. Both calls post to the same main-thread queue in call order, so calling
 * config first takes effect before init. A wake-up intent that arrives before init is parked and
 * replayed by initialize. A wake-up result that arrives before registration is parked and sent
 * once registerWakeup runs.
 */
package io.openinstall.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fm.openinstall.Configuration;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppInstallRetryAdapter;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为了便于使用，封装helper类
 *
 */
public class OpenInstallHelper {
    private static final String TAG = "OpenInstallHelper";
    private static final String callbackObject = "OpenInstall";
    // 安装回调
    private static final String installCallbackMethod = "_installCallback";
    // 唤醒回调
    private static final String wakeupCallbackMethod = "_wakeupCallback";
    private static Configuration configuration;
    /**
     * Bound to the main looper, so posted runnables execute in the order they were posted.
     */
    private static final Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by initialize, after OpenInstall.init; getWakeUp uses it to choose between calling
     * the SDK and parking the intent.
     */
    private static boolean initialized;
    /**
     * Holds just one intent, so a second wake-up before init replaces the first.
     */
    private static Intent wakeupIntent;
    /**
     * Never reset once set, so from then on empty wake-up results are also sent to Unity.
     */
    private static boolean alwaysCallback;
    private static boolean registerWakeup;
    /**
     * A wake-up result that came back before registration; registerWakeup0 sends it once and
     * clears it.
     */
    private static JSONObject wakeupDataHolder;

    /**
     * Runs the task inline when already on the main thread. From any other thread the call returns
     * at once and the task runs later.
     */
    private static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UIHandler.post(runnable);
        }
    }

    public static void config(final boolean adEnabled, final String oaid, final String gaid,
                              final boolean macDisabled, final boolean imeiDisabled) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Configuration.Builder builder = new Configuration.Builder();
                builder.adEnabled(adEnabled);
                builder.oaid(oaid);
                builder.gaid(gaid);
                // 设置是否启用mac地址参与匹配
                if (macDisabled) {
                    builder.macDisabled();
                }
                // 设置是否启用imei参与匹配
                if (imeiDisabled) {
                    builder.imeiDisabled();
                }
                configuration = builder.build();
                Log.d(TAG, String.format("Configuration : adEnabled = %s, oaid = %s, gaid = %s,  macDisabled = %s, imeiDisabled = %s",
                        configuration.isAdEnabled(),
                        configuration.getOaid(),
                        configuration.getGaid(),
                        configuration.isMacDisabled(),
                        configuration.isImeiDisabled()));
            }
        });
    }

    public static void clipBoardEnabled(final boolean enabled) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                OpenInstall.clipBoardEnabled(enabled);
            }
        });
    }

    public static void serialEnabled(final boolean enabled) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                OpenInstall.serialEnabled(enabled);
            }
        });
    }

    public static void init(final Activity activity) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                OpenInstall.init(activity, configuration);
                initialize();
            }
        });
    }

    private static void initialize() {
        initialized = true;
        if (wakeupIntent != null) {
            // initialized is already true here, so this call goes straight to the SDK. The field
            // is then cleared so the parked intent is replayed only once.
            getWakeUp(wakeupIntent);
            wakeupIntent = null;
        }
    }

    /**
     * Sends parseData's JSON, with channelCode and bindData, or {} when the SDK reports no data.
     * The timeout is passed to the SDK unchanged.
     */
    public static void getInstall(final int timeoutSeconds) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                OpenInstall.getInstall(new AppInstallAdapter() {
                    @Override
                    public void onInstall(AppData appData) {
                        sendUnityMessage(installCallbackMethod, parseData(appData).toString());
                    }
                }, timeoutSeconds);
            }
        });
    }

    public static void getInstallCanRetry(final int timeoutSeconds) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                OpenInstall.getInstallCanRetry(new AppInstallRetryAdapter() {
                    @Override
                    public void onInstall(AppData appData, boolean shouldRetry) {
                        JSONObject jo = parseData(appData);
                        try {
                            // Adds the SDK's retry hint next to the two data keys, so Unity can
                            // decide whether to call again.
                            jo.put("retry", shouldRetry);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendUnityMessage(installCallbackMethod, jo.toString());
                    }
                }, timeoutSeconds);
            }
        });
    }

    public static void  registerWakeup() {
        Log.d(TAG, "registerWakeup");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                registerWakeup0();
            }
        });
    }

    public static void  registerWakeupAlwaysCallback() {
        Log.d(TAG, "registerWakeupAlwaysCallback");
        // Set on the calling thread before the registration task is posted, so any parked result
        // is delivered even if it is empty.
        alwaysCallback = true;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                registerWakeup0();
            }
        });
    }

    private static void registerWakeup0 () {
        registerWakeup = true;
        if (wakeupDataHolder != null) {
            // parseData yields two keys only when both channel and data are non-null. For example,
            // {} from null appData, or a result with only channelCode (length 1), is dropped
            // unless alwaysCallback is set.
            if (wakeupDataHolder.length() > 1 || alwaysCallback) {
                sendUnityMessage(wakeupCallbackMethod, wakeupDataHolder.toString());
            } else {
                Log.d(TAG, String.format("registerWakeup=%s, alwaysCallback=%s", registerWakeup, alwaysCallback));
            }
            // Cleared whether or not it was sent, so a parked result is never delivered twice.
            wakeupDataHolder = null;
        }
    }

    /**
     * Not posted to the UI thread: the initialized check and the SDK call happen on the caller's
     * thread.
     */
    public static void getWakeUp(final Intent intent) {
        if (initialized) {
            // With the always-callback variant the listener runs even on failure; the error is
            // only logged, and appData may be null, giving {}.
            OpenInstall.getWakeUpAlwaysCallback(intent, new AppWakeUpListener() {
                @Override
                public void onWakeUpFinish(AppData appData, com.fm.openinstall.model.Error error) {
                    if (error != null) {
                        Log.d(TAG, "getWakeUpAlwaysCallback " + error.toString());
                    }
                    JSONObject jo = parseData(appData);
                    // Before registration, the result is parked, and a later wake-up replaces an
                    // earlier unsent one.
                    if (registerWakeup) {
                        if (jo.length() > 1 || alwaysCallback) {
                            sendUnityMessage(wakeupCallbackMethod, jo.toString());
                        } else {
                            Log.d(TAG, String.format("registerWakeup=%s, alwaysCallback=%s", registerWakeup, alwaysCallback));
                        }
                    } else {
                        wakeupDataHolder = jo;
                    }
                }
            });
        } else {
            wakeupIntent = intent;
        }
    }

    public static void reportRegister() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                OpenInstall.reportRegister();
            }
        });
    }

    /**
     * 上报效果点
     */
    public static void reportEffectPoint(final String effectId, final long effectValue) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                OpenInstall.reportEffectPoint(effectId, effectValue);
            }
        });
    }

    /**
     * Returns an empty object for null appData. JSONObject.put drops a key whose value is null, so
     * the result can have zero, one or two keys.
     */
    private static JSONObject parseData(final AppData appData) {
        JSONObject jo = new JSONObject();
        if (appData != null) {
            try {
                jo.put("channelCode", appData.getChannel());
                jo.put("bindData", appData.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * The Unity side receives a single string argument through the object and method names given
     * here.
     */
    public static void sendUnityMessage(String method, String result) {
        Log.d(TAG, String.format("UnityPlayer.UnitySendMessage(%s, %s, %s)", callbackObject, method, result));
        UnityPlayer.UnitySendMessage(callbackObject, method, result);
    }

}
