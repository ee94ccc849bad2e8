package c;

import android.content.Context;

import app.vpn.SessionState;
import app.vpn.ShadowsocksRVpnService;

import java.util.List;

/**
 * The concrete VPN service the module falls back to, with the service's actions, its state store
 * and the session bypass targets.
 */
public class ServiceConstants extends ShadowsocksRVpnService {
    public static final String ACTION_START = ShadowsocksRVpnService.ACTION_CONNECT;
    public static final String ACTION_STOP = ShadowsocksRVpnService.ACTION_DISCONNECT;

    public static String readState(Context context) {
        return ShadowsocksRVpnService.Companion.readState(context);
    }

    public static SessionState sessionBypassTargets() {
        return SessionState.INSTANCE;
    }

    /** True when a target was new. */
    public static boolean addSessionBypass(List<String> domains, List<String> ips) {
        return SessionState.INSTANCE.add(domains, ips);
    }

    /** True when there was something to clear. */
    public static boolean clearSessionBypass() {
        return SessionState.INSTANCE.clear();
    }
}
