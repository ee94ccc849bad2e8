/*
 * A checked exception that pairs a Code, whose wireName is the string sent to the host, with a
 * message and an optional Details record. The constructor is private, so instances come only from
 * the static factories; each factory fixes the code, and only invalid and fromComponent attach
 * Details, leaving the other factories' details null.
 */
package c;

/** A typed failure the module rejects with: code, message and optional details. */
public final class VpnError extends Exception {
    /**
     * Each code maps to a lowercase snake-case wire string, for example INVALID_CONFIG to
     * "invalid_config".
     */
    public enum Code {
        INVALID_CONFIG("invalid_config"),
        NOT_AUTHORIZED("not_authorized"),
        ALREADY_CONNECTING("already_connecting"),
        STOPPING("stopping"),
        COMPONENT_FAILED("component_failed"),
        INTERNAL("internal"),
        UNKNOWN("unknown");

        private final String wire;

        Code(String wire) {
            this.wire = wire;
        }

        public String wireName() {
            return wire;
        }
    }

    /**
     * Boxed Integer and Object fields let a factory leave the fields it does not use as null.
     */
    public record Details(String field, String reason, String host, Object errno, Integer port,
                          String componentName, Integer exitCode) {
    }

    private final Code code;
    private final Details details;

    private VpnError(Code code, String message, Details details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public Code code() {
        return code;
    }

    public Details details() {
        return details;
    }

    /**
     * The message joins field and reason, so invalid("server", "host is empty") gives "server:
     * host is empty".
     */
    public static VpnError invalid(String field, String reason) {
        return new VpnError(Code.INVALID_CONFIG, field + ": " + reason,
                new Details(field, reason, null, null, null, null, null));
    }

    public static VpnError notAuthorized() {
        return new VpnError(Code.NOT_AUTHORIZED, "VPN 未授权", null);
    }

    public static VpnError alreadyConnecting() {
        return new VpnError(Code.ALREADY_CONNECTING, "正在连接中", null);
    }

    public static VpnError stopping() {
        return new VpnError(Code.STOPPING, "正在断开中", null);
    }

    /**
     * The message is the component name followed by a fixed failure text, and only componentName
     * is set in the details.
     */
    public static VpnError fromComponent(String componentName) {
        return new VpnError(Code.COMPONENT_FAILED, componentName + " 启动失败",
                new Details(null, null, null, null, null, componentName, null));
    }

    /** A failure of this side with a known message. */
    public static VpnError withMessage(String message) {
        return new VpnError(Code.INTERNAL, message, null);
    }

    /** Anything else; a null message becomes a generic one. */
    public static VpnError fromMessage(String message) {
        return new VpnError(Code.UNKNOWN, message == null ? "未知错误" : message, null);
    }
}
