/*
 * Defines the binder contract between HSquareManager and HSquareService, in the pattern that AIDL
 * generates. Stub is the service-side base: it checks the interface token, decodes each incoming
 * transaction by code and calls the implementing method. Proxy is the client side: it packs each
 * call into a Parcel, makes a blocking transact and reads back the exception marker and any
 * result. asInterface returns the local object when the binder lives in the same process and a
 * Proxy otherwise. Both sides must agree on DESCRIPTOR, on the transaction codes and on the order
 * in which arguments are written and read.
 */
package com.garnolia.healthcare.nrf;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call through Proxy crosses processes and can
 * fail in transit.
 */
public interface RemoteHSquareService extends IInterface {
    /**
     * The boolean comes from the service implementation and travels as the int 1 or 0.
     */
    public boolean registerCallback(RemoteHSquareServiceCallback listener) throws RemoteException;
    public boolean unregisterCallback(RemoteHSquareServiceCallback listener) throws RemoteException;
    public void requestSyncFlow() throws RemoteException;
    public void requestBpMeasure() throws RemoteException;
    public void runCommands() throws RemoteException;
    public void requestLowBatteryTest() throws RemoteException;
    public void cancelSync() throws RemoteException;
    public void stopSync() throws RemoteException;
    public boolean isConnected() throws RemoteException;
    public boolean isSyncing() throws RemoteException;
    public void requestPinCode() throws RemoteException;
    public void sendPinCode(int key) throws RemoteException;
    public void requestDeviceReset(int key) throws RemoteException;

    public abstract static class Stub extends android.os.Binder implements RemoteHSquareService {
        /**
         * Written first by every Proxy call and checked by enforceInterface in each case, so a
         * mismatch on either side makes each transaction fail.
         */
        private static final String DESCRIPTOR = "com.garnolia.healthcare.nrf.IRemoteHSquareService";

        /**
         * attachInterface lets queryLocalInterface on this binder return this object, which lets
         * asInterface skip the Proxy in-process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder in the same process is cast directly, so calls run
         * without parcels; any other binder is wrapped in a Proxy.
         */
        public static RemoteHSquareService asInterface(android.os.IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }

            android.os.IInterface iin = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof RemoteHSquareService) {
                return (RemoteHSquareService) iin;
            }

            return new RemoteHSquareService.Stub.Proxy(ibinder);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers with the descriptor alone, with no token check, so callers can ask which
            // interface this binder serves.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);

                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a strong binder and is wrapped in the callback interface
                // before it reaches the implementation.
                RemoteHSquareServiceCallback listener = RemoteHSquareServiceCallback.Stub.asInterface(data.readStrongBinder());
                boolean result = this.registerCallback(listener);
                reply.writeNoException();
                // Proxy decodes any non-zero int as true, so 1 and 0 keep the boolean intact.
                reply.writeInt(((result) ? 1 : 0));

                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                RemoteHSquareServiceCallback listener = RemoteHSquareServiceCallback.Stub.asInterface(data.readStrongBinder());
                boolean result = this.unregisterCallback(listener);
                reply.writeNoException();
                reply.writeInt(((result) ? 1 : 0));

                return true;
            }
            case TRANSACTION_requestSyncFlow: {
                data.enforceInterface(DESCRIPTOR);
                this.requestSyncFlow();
                reply.writeNoException();

                return true;
            }
            case TRANSACTION_requestBpMeasure: {
                data.enforceInterface(DESCRIPTOR);
                this.requestBpMeasure();
                reply.writeNoException();

                return true;
            }
            case TRANSACTION_runCommands: {
                data.enforceInterface(DESCRIPTOR);
                this.runCommands();
                reply.writeNoException();

                return true;
            }
            // This code's name differs from the method, but Proxy.requestLowBatteryTest sends the
            // same code, so the two stay paired.
            case TRANSACTION_requestLowBatteryDeviceTest: {
                data.enforceInterface(DESCRIPTOR);
                this.requestLowBatteryTest();
                reply.writeNoException();

                return true;
            }
            case TRANSACTION_cancelSync: {
                data.enforceInterface(DESCRIPTOR);
                this.cancelSync();
                reply.writeNoException();

                return true;
            }
            case TRANSACTION_stopSync: {
                data.enforceInterface(DESCRIPTOR);
                this.stopSync();
                reply.writeNoException();

                return true;
            }
            case TRANSACTION_isConnected: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isConnected();
                reply.writeNoException();
                reply.writeInt(((result) ? 1 : 0));

                return true;
            }
            case TRANSACTION_isSyncing: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isSyncing();
                reply.writeNoException();
                reply.writeInt(((result) ? 1 : 0));

                return true;
            }
            case TRANSACTION_requestPinCode: {
                data.enforceInterface(DESCRIPTOR);
                this.requestPinCode();
                reply.writeNoException();

                return true;
            }
            case TRANSACTION_sendPinCode: {
                data.enforceInterface(DESCRIPTOR);
                // Reads exactly one int, matching the single writeInt in Proxy.sendPinCode.
                this.sendPinCode(data.readInt());
                reply.writeNoException();

                return true;
            }
            case TRANSACTION_requestDeviceReset: {
                data.enforceInterface(DESCRIPTOR);
                // Same single-int layout as sendPinCode, matching Proxy.requestDeviceReset.
                this.requestDeviceReset(data.readInt());
                reply.writeNoException();

                return true;
            }
            }

            // Codes not handled above go to Binder.onTransact, which handles the system codes.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, e.g. requestDeviceReset is
         * FIRST_CALL_TRANSACTION + 12; renumbering one breaks any peer built with the old numbers,
         * so new methods take the next free offset.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestSyncFlow = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_requestBpMeasure = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_runCommands = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_requestLowBatteryDeviceTest = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_cancelSync = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_stopSync = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isSyncing = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_requestPinCode = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_sendPinCode = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_requestDeviceReset = IBinder.FIRST_CALL_TRANSACTION + 12;

        /**
         * Client-side implementation that turns each interface call into one transaction on the
         * remote binder.
         */
        private static class Proxy implements RemoteHSquareService {
            /**
             * Binder received from onServiceConnected; asBinder returns it so the same proxy can
             * be passed on.
             */
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean registerCallback(RemoteHSquareServiceCallback listener) throws RemoteException {
                // Parcels come from a pool and are returned by recycle in the finally block, even
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of failing on asBinder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // Flags 0 make this a synchronous two-way call that blocks the calling thread
                    // until the service replies.
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    // Any non-zero int counts as success, matching the 1/0 written in onTransact.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean unregisterCallback(RemoteHSquareServiceCallback listener) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Must send the same callback binder that was registered, or the service
                    // receives a different binder to remove.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void requestSyncFlow() throws RemoteException {
                // Void calls follow the same pattern without a result; readException still
                // surfaces failures raised in the service.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestSyncFlow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestBpMeasure() throws RemoteException {
                // Sends only the token; the measurement result comes back later through the
                // onBpMeasure callback.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestBpMeasure, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void runCommands() throws RemoteException {
                // Proxy for the runCommands case; HSquareManager exposes no wrapper for it.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_runCommands, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestLowBatteryTest() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the differently named code that onTransact maps to
                    // requestLowBatteryTest.
                    remote.transact(TRANSACTION_requestLowBatteryDeviceTest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelSync() throws RemoteException {
                // Distinct from stopSync: it sends its own code, and HSquareManager never calls
                // it.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_cancelSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopSync() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                // Blocks until the service answers; HSquareManager.isConnected calls it before
                // each device command.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isConnected, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean isSyncing() throws RemoteException {
                // Read by HSquareManager.isSyncing, which turns a RemoteException into false.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isSyncing, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void requestPinCode() throws RemoteException {
                // Sends only the token; HSquareManager calls it only after isConnected returns
                // true.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestPinCode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendPinCode(int key) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument follows the token, in the order that the readInt in onTransact
                    // expects.
                    _data.writeInt(key);
                    remote.transact(TRANSACTION_sendPinCode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestDeviceReset(int key) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as sendPinCode: token, then one int, then the transaction.
                    _data.writeInt(key);
                    remote.transact(TRANSACTION_requestDeviceReset, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
