/*
 * Base for Binder client proxies: obtainParcel starts a request with the interface token, the
 * caller writes the arguments, and one of the two transact helpers sends it on remote. Both
 * helpers recycle the request and call readException, so an exception sent back by the remote side
 * is rethrown here.
 */
package analytics;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public RemoteProxy(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = str;
    }

    public final Parcel obtainParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * The caller owns and must recycle the returned reply; it is recycled here only when a
     * RuntimeException escapes.
     */
    public final Parcel transactForReply(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, request, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException re) {
            reply.recycle();
            throw re;
        } finally {
            request.recycle();
        }
    }

    /**
     * Same call with flags 0, but the reply is discarded and recycled at once.
     */
    public final void transactOneway(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
}
