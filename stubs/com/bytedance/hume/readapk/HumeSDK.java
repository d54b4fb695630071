// Stand-in for ByteDance's HumeSDK (an ad service, not served by any registry): it reads the sub-channel
// written into a channel package, and this build carries none, so it answers "".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}
