/*
 * Binder interface that carries handwriting calls between processes. Stub receives transactions
 * and dispatches them by code to the implementing service. Proxy2 packs each call into a Parcel,
 * sends it over the remote IBinder and unpacks the reply. asInterface chooses between a direct
 * local object and a proxy. Both sides must agree on the descriptor token and on the three
 * transaction codes. Otherwise enforceInterface rejects the call or it lands in the wrong case.
 */
package com.jalnelix.android.lib.handwrite.service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IHandWriteService extends IInterface {
    void clearResult() throws RemoteException;

    List<String> getResults() throws RemoteException;

    List<String> recognize(Bitmap bitmap) throws RemoteException;

    public static abstract class Stub extends Binder implements IHandWriteService {
        /**
         * These codes are matched between Proxy2 and onTransact: getResults is 1, clearResult is 2
         * and recognize is 3. Changing one side alone sends calls to the wrong method.
         */
        static final int TRANSACTION_clearResult = 2;
        static final int TRANSACTION_getResults = 1;
        static final int TRANSACTION_recognize = 3;

        public Stub() {
            super();
            // Registering this object under the descriptor lets queryLocalInterface return it to
            // callers in the same process.
            attachInterface(this, "com.jalnelix.android.lib.handwrite.service.IWDHandWriteService");
        }

        public static IHandWriteService asInterface(IBinder obj) {
            IHandWriteService result;
            if (obj == null) {
                result = null;
            } else {
                // A non-null match means the binder lives in this process, so calls go straight to
                // the object without any parceling; otherwise every call is marshalled through
                // Proxy2.
                IInterface iin = obj.queryLocalInterface("com.jalnelix.android.lib.handwrite.service.IWDHandWriteService");
                if (iin != null && (iin instanceof IHandWriteService)) {
                    result = (IHandWriteService) iin;
                } else {
                    result = new Proxy2(obj);
                }
            }
            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result;
            switch (code) {
                // This is the framework's descriptor query; replying with the token lets a remote
                // caller check which interface it has reached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.jalnelix.android.lib.handwrite.service.IWDHandWriteService");
                    result = true;
                    break;
                }
                case TRANSACTION_getResults: {
                    // Throws SecurityException when the caller's interface token does not match,
                    // so the call never reaches the implementation.
                    data.enforceInterface("com.jalnelix.android.lib.handwrite.service.IWDHandWriteService");
                    List<String> _result = this.getResults();
                    reply.writeNoException();
                    // A null list is written as a length of -1, which createStringArrayList on the
                    // proxy side turns back into null.
                    reply.writeStringList(_result);
                    result = true;
                    break;
                }
                case TRANSACTION_clearResult: {
                    data.enforceInterface("com.jalnelix.android.lib.handwrite.service.IWDHandWriteService");
                    this.clearResult();
                    reply.writeNoException();
                    result = true;

                    break;
                }
                case TRANSACTION_recognize: {
                    data.enforceInterface("com.jalnelix.android.lib.handwrite.service.IWDHandWriteService");
                    Bitmap _arg0;
                    // Reads the presence marker written by Proxy2.recognize: 0 means a null
                    // bitmap, and any other value means a Bitmap parcel follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    List<String> _result = this.recognize(_arg0);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    result = true;

                    break;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling, which returns false
                    // for codes it does not recognise.
                    result = super.onTransact(code, data, reply, flags);
                }
            }
            return result;
        }

        private static class Proxy2 implements IHandWriteService {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public List<String> getResults() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken("com.jalnelix.android.lib.handwrite.service.IWDHandWriteService");
                    // Flag 0 makes this a synchronous two-way call, so the reply parcel is already
                    // filled when transact returns.
                    this.remote.transact(Stub.TRANSACTION_getResults, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; this read must come
                    // first, to mirror writeNoException in onTransact.
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void clearResult() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jalnelix.android.lib.handwrite.service.IWDHandWriteService");
                    this.remote.transact(Stub.TRANSACTION_clearResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> recognize(Bitmap InputBmp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken("com.jalnelix.android.lib.handwrite.service.IWDHandWriteService");
                    // Writing 1 or 0 first lets the stub tell a null bitmap from a real one. A
                    // real bitmap is flattened into this same parcel, so its pixel data travels
                    // inside the transaction.
                    if ((InputBmp != null)) {
                        _data.writeInt(1);
                        InputBmp.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(Stub.TRANSACTION_recognize, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
