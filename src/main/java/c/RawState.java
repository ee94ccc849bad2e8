package c;

/** The state string the VPN service stores, as an enum. */
public enum RawState {
    Idle, Connecting, Connected, Stopping, Stopped;

    /** A missing or unknown string reads as Idle. */
    public static RawState parse(String value) {
        for (RawState state : values()) {
            if (state.name().equals(value)) return state;
        }
        return Idle;
    }
}
