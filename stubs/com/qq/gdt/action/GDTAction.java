// Stand-in for Tencent's GDT action SDK (an ad service, not served by any registry): records what it is
// given under the tag "GDTAction".
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.i(TAG, "init id=" + userActionSetId + " key=" + appSecretKey);
    }

    public static void logAction(String actionType) {
        Log.i(TAG, "action " + actionType);
    }
}
