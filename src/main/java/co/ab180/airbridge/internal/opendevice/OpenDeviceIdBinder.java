/*
 * Queries a bound open-device-identifier service for its ID and a tracking-limited flag through
 * the base class's binder helpers. Each call runs one transaction with no arguments, checks the
 * reply for a remote exception, reads one value and recycles the reply.
 */
package co.ab180.airbridge.internal.opendevice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import co.ab180.airbridge.internal.ipc.binder.BinderProxyBase;
import co.ab180.airbridge.internal.ipc.binder.ParcelUtils;

public class OpenDeviceIdBinder extends BinderProxyBase {
    private static final String SERVICE_DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMITED = 2;

    public OpenDeviceIdBinder(IBinder remote) {
        super(remote, SERVICE_DESCRIPTOR);
    }

    public String getOpenDeviceId() throws RemoteException {
        Parcel data = obtainData();
        String id;

        Parcel reply = transact(TRANSACTION_GET_ID, data);
        // Any remote exception is rethrown here, before the string is read.
        reply.readException();
        id = reply.readString();
        reply.recycle();
        // A null ID from the service is mapped to an empty string.
        if (null == id) {
            return "";
        }
        return id;
    }

    public boolean isTrackingLimited() throws RemoteException {
        Parcel data = obtainData();
        Parcel reply = transact(TRANSACTION_IS_LIMITED, data);
        reply.readException();
        boolean limited = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return limited;
    }
}
