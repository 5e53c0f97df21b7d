/*
 * Converts a binder received in a transaction into an UnusedAppRestrictionsCallback through
 * CallbackStub.asInterface. The interface declares no methods beyond IInterface, so the proxy only
 * holds and returns the binder it wraps.
 */
package androidx.core.app.unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {

    public static abstract class CallbackStub extends Binder implements UnusedAppRestrictionsCallback {
        // Returns the local implementation if present, otherwise a proxy for the remote binder
        public static UnusedAppRestrictionsCallback asInterface(IBinder iBinder) {
            // A null binder, such as readStrongBinder returns when the parcel carried none, yields
            // null rather than a proxy, so callers must handle null.
            if (iBinder == null) {
                return null;
            }
            // The descriptor must match the one a local object was attached under, or the lookup
            // returns null and a proxy is built instead.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            if (queryLocalInterface != null && (queryLocalInterface instanceof UnusedAppRestrictionsCallback)) {
                return (UnusedAppRestrictionsCallback) queryLocalInterface;
            }
            return new CallbackProxy(iBinder);
        }

        private static class CallbackProxy implements UnusedAppRestrictionsCallback {
            /**
             * The proxy's only state, returned unchanged by asBinder.
             */
            private IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            CallbackProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }
        }
    }
}
