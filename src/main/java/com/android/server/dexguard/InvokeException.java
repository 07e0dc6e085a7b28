/*
 * Unchecked IllegalStateException subclass whose four constructors just pass a message and/or
 * cause to the superclass.
 */
package com.android.server.dexguard;

public class InvokeException extends IllegalStateException {
    public InvokeException() {
    }

    public InvokeException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvokeException(String message) {
        super(message);
    }

    public InvokeException(Throwable cause) {
        super(cause);
    }
}
