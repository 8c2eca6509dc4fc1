/*
 * Defines a Binder interface through which a caller asks a service for install referrer data,
 * passing and receiving a Bundle. asInterface hands back the same-process implementation when the
 * binder offers one under the descriptor; otherwise it wraps the binder in a proxy. The proxy
 * writes the interface token, a presence flag and the optional Bundle, sends transaction code 1,
 * then rethrows any remote exception before decoding the reply.
 */
package app.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public abstract class InstallReferrerStub extends Binder implements InstallReferrerService {
        // Uses the in-process implementation when available, otherwise wraps the binder in a proxy.
        public static InstallReferrerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(
                    "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (localInterface == null || !(localInterface instanceof InstallReferrerService)) {
                return new InstallReferrerProxy(binder);
            }
            return (InstallReferrerService) localInterface;
        }

        public static class InstallReferrerProxy implements InstallReferrerService {
            public IBinder remote;

            public InstallReferrerProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    // A leading int of 1 or 0 tells the receiver whether a Bundle follows, so a
                    // null argument is sent as a single 0.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(1, data, reply, 0);
                    // Any exception the remote side wrote into the reply is rethrown here, before
                    // the result is read.
                    reply.readException();
                    // Mirrors the request encoding: a nonzero int means a Bundle follows, while 0
                    // yields null.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels came from the pool via obtain and are returned even when
                    // transact or reading throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
