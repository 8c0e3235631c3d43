// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which is not served: a device that supports OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    /** This device's advertising id: made once per process. */
    private static final String OAID = UUID.randomUUID().toString();

    /** Answers the listener at once with the device's OAID; 0 = ok. */
    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return OAID;
            }
        });
        return 0;
    }
}
