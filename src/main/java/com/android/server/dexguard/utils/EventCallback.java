/*
 * Wraps an IRemoteCallback binder together with its owner's pid and uid, so events can be
 * delivered in process or across processes. A local instance exposes its own Stub; a peer invoking
 * that Stub reaches onEvent. A remote one, built through the package-private constructor, forwards
 * postEvent over the binder and marks itself dead when the peer dies. Equality and hashing follow
 * the underlying binder, so wrappers of one binder with the same class collapse to one entry in
 * sets and maps.
 */
package com.android.server.dexguard.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.util.Objects;

import org.json.JSONObject;

/**
 * The public constructors build a local callback that forwards to onEvent, on the given Handler
 * when there is one. Proxy wraps a remote
 * binder with its caller's pid and uid and tracks that binder's death.
 */
public abstract class EventCallback implements IBinder.DeathRecipient, Jsonable {
    private static final String TAG = "EventCallback";
    public final IRemoteCallback callback;
    public final int pid;
    public final int uid;
    private final Handler handler;
    /**
     * Set from binder death handling and from a failed link, and read from any thread, hence
     * volatile. It only ever changes from false to true.
     */
    private volatile boolean mIsRemoteDied;

    public EventCallback() {
        this(null);
    }

    public EventCallback(Handler handler) {
        this.handler = handler;
        callback = new IRemoteCallback.Stub() {
            @Override
            public Bundle onCallback(String event, Bundle bundle) throws RemoteException {
                return callOnEvent(event, bundle);
            }
        };
        // A locally created callback records the current process's pid and uid.
        pid = Process.myPid();
        uid = Process.myUid();
    }

    private Bundle callOnEvent(String event, Bundle value) {
        if (handler != null) {
            // With a Handler, the event is delivered later on the Handler's thread, so onCallback
            // returns before onEvent runs. Either way the reply carries no Bundle.
            handler.post(() -> onEvent(event, value));
        } else {
            onEvent(event, value);
        }
        return null;
    }

    EventCallback(IBinder callback, int pid, int uid) {
        this.handler = null;
        this.callback = IRemoteCallback.Stub.asInterface(callback);
        this.pid = pid;
        this.uid = uid;
        // Only remote binders get a death link. Linking fails when the remote has already died,
        // so a failure marks the callback dead.
        if (!isLocal()) {
            try {
                callback.linkToDeath(this, 0);
            } catch (Throwable th) {
                th.printStackTrace();
                mIsRemoteDied = true;
            }
        }
    }

    public IBinder getBinder() {
        return callback.asBinder();
    }

    public boolean isLocal() {
        // A Stub returns itself from asBinder, while a remote proxy returns the binder it wraps,
        // so this is true only for an in-process Stub. asInterface also hands back the Stub for a
        // same-process binder, which makes such a wrapper count as local too.
        return callback.asBinder() == callback;
    }

    public boolean isAlive() {
        return !mIsRemoteDied;
    }

    /**
     * For a remote binder this is a blocking transaction. A RemoteException, for example after the
     * peer died, is only printed.
     */
    public void postEvent(String event, Bundle bundle) {
        try {
            callback.onCallback(event, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public abstract void onEvent(String event, Bundle value);

    @Override
    public void binderDied() {
        mIsRemoteDied = true;
        try {
            callback.asBinder().unlinkToDeath(this, 0);
        } catch (Throwable e) {
            Log.e(TAG, "unlinkToDeath() error!", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match, so a Proxy never equals a local subclass that wraps the same
        // binder.
        if (o == null || getClass() != o.getClass()) return false;
        EventCallback callback = (EventCallback) o;
        return Objects.equals(this.callback.asBinder(), callback.callback.asBinder());
    }

    @Override
    public int hashCode() {
        return Objects.hash(callback.asBinder());
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isLocal", isLocal());
            jsonObject.put("remoteBinder", callback.asBinder());
            jsonObject.put("isAlive", isAlive());
            jsonObject.put("pid", pid);
            jsonObject.put("uid", uid);
        } catch (Exception ignore) {
        }
        return jsonObject;
    }

    public static class Proxy extends EventCallback {
        public Proxy(IBinder callback, int pid, int uid) {
            super(callback, pid, uid);
        }

        @Override
        public void onEvent(String event, Bundle value) {
            //nothing to do
        }
    }
}
