package com.android.server.dexguard;

/**
 * Unchecked (an IllegalStateException), so callers need not declare it.
 */
public class InvokeException extends IllegalStateException {
    public InvokeException() {
    }

    public InvokeException(String str, Throwable th) {
        super(str, th);
    }

    public InvokeException(String str) {
        super(str);
    }

    public InvokeException(Throwable th) {
        super(th);
    }
}
