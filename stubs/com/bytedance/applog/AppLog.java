// Stand-in for ByteDance's AppLog analytics SDK (an ad service, not served by any registry): records what
// it is given under the tag "AppLog". No server assigns ids here, so ssid, did and iid are empty.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    static final String TAG = "AppLog";

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init appId=" + config.appId + " channel=" + config.channel + " uriConfig=" + config.uriConfig
                + " enablePlay=" + config.enablePlay + " autoStart=" + config.autoStart);
        if (config.logger != null) {
            config.logger.log("AppLog started", null);
        }
    }

    public static String getSsid() {
        return "";
    }

    public static String getDid() {
        return "";
    }

    public static String getIid() {
        return "";
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
