// Stand-in for the OAID library (not served): this host's identifier store is always there to ask.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {
    private DeviceID() {}

    public static boolean supportedOAID(Context context) {
        return context != null && context.getApplicationContext() != null;
    }
}
