/*
 * Receives callback registrations over Binder. A transaction arrives at ServiceStub.onTransact,
 * which checks the interface token, turns the sent binder into a callback through
 * CallbackStub.asInterface and passes it to the subclass's registerCallback. The constructor
 * attaches the stub under the service descriptor, so queryLocalInterface in the same process
 * returns the stub itself.
 */
package androidx.core.app.unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {
    void registerCallback(UnusedAppRestrictionsCallback unusedAppRestrictionsCallback) throws RemoteException;

    public static abstract class ServiceStub extends Binder implements UnusedAppRestrictionsService {
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only FIRST_CALL_TRANSACTION reaches registerCallback; INTERFACE_TRANSACTION answers
            // with the descriptor, and every other code falls to Binder's default handling.
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                return true;
            }
            // enforceInterface throws if the caller's token differs, so a parcel meant for another
            // interface never reaches registerCallback; no reply is written, and the callback may
            // be null.
            data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            registerCallback(UnusedAppRestrictionsCallback.CallbackStub.asInterface(data.readStrongBinder()));
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public ServiceStub() {
            attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }
    }
}
