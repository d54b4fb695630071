// Stand-in for the OpenInstall attribution SDK (not served by any registry): records what it is given
// under the tag "OpenInstall". No attribution server is reached, so install data has an empty channel and
// data; wake-up data is the data string of the intent that opened the app.
package com.fm.openinstall;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppInstallRetryAdapter;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public class OpenInstall {
    private static final String TAG = "OpenInstall";

    public static void clipBoardEnabled(boolean enabled) {
        Log.i(TAG, "clipBoardEnabled " + enabled);
    }

    public static void serialEnabled(boolean enabled) {
        Log.i(TAG, "serialEnabled " + enabled);
    }

    public static void init(Activity activity, Configuration configuration) {
        Log.i(TAG, "init adEnabled=" + configuration.isAdEnabled() + " oaid=" + configuration.getOaid() + " gaid="
                + configuration.getGaid() + " macDisabled=" + configuration.isMacDisabled() + " imeiDisabled="
                + configuration.isImeiDisabled());
    }

    public static void getInstall(AppInstallAdapter adapter, int timeoutSeconds) {
        adapter.onInstall(new AppData("", ""));
    }

    public static void getInstallCanRetry(AppInstallRetryAdapter adapter, int timeoutSeconds) {
        adapter.onInstall(new AppData("", ""), false);
    }

    public static void getWakeUpAlwaysCallback(Intent intent, AppWakeUpListener listener) {
        String data = intent.getDataString();
        if (data == null) {
            listener.onWakeUpFinish(null, new Error("the intent carries no wake-up data"));
        } else {
            listener.onWakeUpFinish(new AppData("", data), null);
        }
    }

    public static void reportRegister() {
        Log.i(TAG, "reportRegister");
    }

    public static void reportEffectPoint(String effectId, long effectValue) {
        Log.i(TAG, "reportEffectPoint " + effectId + "=" + effectValue);
    }
}
