// Stand-in for Tencent's GDT action SDK (an ad service, not served by any registry): records each event
// under the tag "GDTAction".
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {
    public static void onRegister(String method, boolean isSuccess) {
        Log.i(GDTAction.TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency,
                                  int value, boolean isSuccess) {
        Log.i(GDTAction.TAG, "purchase type=" + type + " name=" + name + " id=" + id + " num=" + num + " channel="
                + channel + " currency=" + currency + " value=" + value + " success=" + isSuccess);
    }
}
