/*
 * Defines the dexguard service's binder contract in the usual stub-and-proxy shape. A caller wraps
 * a remote IBinder in Proxy through asInterface. Proxy writes the dump or invoke arguments into a
 * Parcel and calls transact. On the receiving side, the Stub's onTransact reads them in the same
 * order, calls the subclass's dump or invoke, and writes the reply. Both sides must agree on
 * DESCRIPTOR, the two transaction codes and the read/write order inside each Parcel. In the stub's
 * own process, asInterface returns the Stub itself, so calls skip marshalling.
 */
package com.android.server.dexguard;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The dexguard service's binder interface. dump: interface token and a string array; the reply
 * carries the exception header and a string. invoke: interface token, the method string, then a
 * flag int (0 = null, 1 = Bundle follows) and the Bundle; the reply carries the exception header
 * and the same flag-plus-Bundle layout.
 */
public interface IDexGuard extends IInterface {
    abstract class Stub extends Binder implements IDexGuard {
        private static final String DESCRIPTOR = "com.android.server.dexguard.IDexGuard";
        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION. Proxy and onTransact must use the
         * same values, so reordering them breaks the pairing.
         */
        static final int TRANSACTION_dump = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object when the caller shares its process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDexGuard asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A matching local interface means the Stub lives in this process and is returned as
            // is. Otherwise every call goes through Proxy and transact.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IDexGuard) {
                return (IDexGuard) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This answers a request for the descriptor, so a caller can check which interface
                // the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_dump: {
                    // enforceInterface reads the token that Proxy wrote first and throws
                    // SecurityException when it differs. It also moves the read position past the
                    // token.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.dump(data.createStringArray());
                    // The reply starts with the no-exception header that Proxy's readException
                    // consumes, followed by the value.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_invoke: {
                    data.enforceInterface(DESCRIPTOR);
                    String method = data.readString();
                    // The int flag says whether a Bundle follows. For example, 0 gives null args
                    // without reading further, and 1 reads the Bundle.
                    Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = this.invoke(method, args);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // The same flag-then-Bundle layout is read back by Proxy.invoke.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDexGuard {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String dump(String[] modules) throws RemoteException {
                // The Parcels are obtained from a pool and recycled in finally, whether transact
                // returns or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(modules);
                    mRemote.transact(TRANSACTION_dump, data, reply, 0);
                    // readException rethrows an exception written by the remote side. Otherwise it
                    // consumes the header so readString gets the result.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle invoke(String method, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(method);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_invoke, data, reply, 0);
                    reply.readException();
                    // This mirrors onTransact's reply: a 0 flag gives null and anything else reads
                    // the Bundle.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A JSON object with one key per module asked for, or every module for null.
     */
    String dump(String[] modules) throws RemoteException;

    /**
     * Calls a named method with optional arguments. A null Bundle travels as a 0 flag in either
     * direction.
     */
    Bundle invoke(String method, Bundle args) throws RemoteException;
}
