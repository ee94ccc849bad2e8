// Stand-in for the proxy core's configuration override: the fields the app patches over a profile.
package com.cncat.vpn.core.model;

public class ConfigurationOverride {
	private TunnelState.Mode mode;

	/** null leaves the profile's own mode in force. */
	public TunnelState.Mode getMode() { return mode; }

	public void setMode(TunnelState.Mode mode) { this.mode = mode; }
}
