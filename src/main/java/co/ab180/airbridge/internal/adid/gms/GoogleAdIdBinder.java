/*
 * Asks a bound remote service for an advertising ID and a limit-ad-tracking flag, with one binder
 * transaction per value, using the base class's obtainData and transact. Each call writes no
 * arguments, reads one value from the reply and then recycles it.
 */
package co.ab180.airbridge.internal.adid.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import co.ab180.airbridge.internal.ipc.binder.BinderProxyBase;
import co.ab180.airbridge.internal.ipc.binder.ParcelUtils;

public class GoogleAdIdBinder extends BinderProxyBase {
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMITED = 2;

    public GoogleAdIdBinder(IBinder binder) {
        super(binder, SERVICE_DESCRIPTOR);
    }

    public String getId() throws RemoteException {
        Parcel data = obtainData();
        String id;
        Parcel reply = transact(TRANSACTION_GET_ID, data);
        // Rethrows an exception written by the remote side, so it must come before reading the
        // result.
        reply.readException();
        id = reply.readString();
        reply.recycle();
        // A null reply string becomes "" so callers never receive null.
        if (null == id) {
            return "";
        }
        return id;
    }

    public boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = obtainData();
        Parcel reply = transact(TRANSACTION_IS_LIMITED, data);
        reply.readException();
        boolean isLimitEnabled = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return isLimitEnabled;
    }
}
