/*
 * A one-shot cancellation flag that notifies a listener and, from API 16 on, a platform
 * CancellationSignal when it is set. cancel() flips the state under the object's lock, runs the
 * callbacks outside it, then clears the in-progress flag and wakes any waiters.
 * setOnCancelListener waits for that to finish before it swaps listeners. A listener or platform
 * signal attached after cancellation fires at once, so late registrants still see the cancel.
 */
package app.cancel;

import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.os.OperationCanceledException;

public final class CancelSignal {
    private boolean mCancelInProgress;
    private boolean mIsCanceled;
    private OnCancelListener mOnCancelListener;
    private Object mCancellationSignalObj;

    /**
     * Caller must hold the lock. Interrupts are swallowed, and waiting continues until cancel
     * finishes.
     */
    private void waitForCancelFinishedLocked() {
        while (this.mCancelInProgress) {
            try {
                this.wait();
            } catch (InterruptedException ex) {
            }
        }
    }

    public void cancel() {
        final OnCancelListener listener;
        final Object signalObj;
        synchronized (this) {
            // A repeated cancel returns here, so cancel() fires the callbacks at most once.
            if (this.mIsCanceled) {
                return;
            }
            this.mIsCanceled = true;
            // Set before the lock is released, so setOnCancelListener blocks until the callbacks
            // below have run.
            this.mCancelInProgress = true;
            listener = this.mOnCancelListener;
            signalObj = this.mCancellationSignalObj;
        }
        // Listeners are notified outside the lock.
        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (signalObj != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((CancellationSignal)signalObj).cancel();
            }
        } finally {
            // This runs in finally, so waiters wake even when the listener throws.
            synchronized (this) {
                this.mCancelInProgress = false;
                this.notifyAll();
            }
        }
    }
    
    public Object getCancellationSignalObj() {
        // Below API 16 there is no platform CancellationSignal, so callers get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        synchronized (this) {
            if (this.mCancellationSignalObj == null) {
                final CancellationSignal cancellationSignal = new CancellationSignal();
                this.mCancellationSignalObj = cancellationSignal;
                // A signal created after cancel() starts out already cancelled.
                if (this.mIsCanceled) {
                    cancellationSignal.cancel();
                }
            }
            return this.mCancellationSignalObj;
        }
    }

    public boolean isCanceled() {
        synchronized (this) {
            return this.mIsCanceled;
        }
    }

    public void setOnCancelListener(final OnCancelListener onCancelListener) {
        synchronized (this) {
            // Waits so the listener is not replaced while cancel is still running the old one.
            this.waitForCancelFinishedLocked();
            if (this.mOnCancelListener == onCancelListener) {
                return;
            }
            this.mOnCancelListener = onCancelListener;
            // Returns here for a null listener, or when nothing is cancelled yet. A new listener
            // on an already cancelled signal falls through and is called below.
            if (!this.mIsCanceled || onCancelListener == null) {
                return;
            }
        }
        // Called after the lock is released, as cancel() does.
        onCancelListener.onCancel();
    }

    public void throwIfCanceled() {
        if (this.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

    public interface OnCancelListener
    {
        void onCancel();
    }
}
