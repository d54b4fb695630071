// Stand-in for ByteDance's AppLog analytics SDK (an ad service, not served by any registry).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
