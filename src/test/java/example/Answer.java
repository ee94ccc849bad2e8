/*
 * Records how a module settled a React Native promise so a test can read and print it. resolve and
 * reject each fill their own fields and set settled, and any second settle throws. Both run
 * synchronized and call notifyAll, so a thread waiting on the instance wakes when a result lands.
 */
package example;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/** A promise as the host sees it: what the module resolved or rejected, once. */
public final class Answer implements Promise {
    public boolean settled;
    public boolean resolved;
    public Object value;
    public String code;
    public String message;
    public Throwable error;
    public WritableMap userInfo;

    @Override
    public synchronized void resolve(Object value) {
        if (settled) throw new IllegalStateException("promise settled twice: " + this);
        settled = resolved = true;
        this.value = value;
        notifyAll();
    }

    @Override
    public synchronized void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        if (settled) throw new IllegalStateException("promise settled twice: " + this);
        settled = true;
        this.code = code;
        this.message = message;
        this.error = throwable;
        this.userInfo = userInfo;
        notifyAll();
    }

    @Override
    public synchronized String toString() {
        if (!settled) return "pending";
        if (resolved) return "resolved " + value;
        // resolved stays false on a rejection, and userInfo is shown only when one was given.
        return "rejected " + code + ": " + message + (userInfo == null ? "" : " " + userInfo);
    }
}
