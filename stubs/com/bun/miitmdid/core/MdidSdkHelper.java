// Stand-in for the MSA identifier SDK (a device service, not served by any registry): the device's ids
// are random ids made once per process, handed to the listener at once, as a supporting device does.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String OAID = UUID.randomUUID().toString();
    private static final String VAID = UUID.randomUUID().toString();
    private static final String AAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        Log.i("MdidSdk", "InitSdk");
        listener.OnSupport(true, new IdSupplier() {
            public String getOAID() {
                return OAID;
            }

            public String getVAID() {
                return VAID;
            }

            public String getAAID() {
                return AAID;
            }
        });
        return 0;
    }
}
