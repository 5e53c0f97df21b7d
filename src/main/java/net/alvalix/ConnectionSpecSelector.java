package net.alvalix;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import app.network.NetworkBridge;
import okhttp3.ConnectionSpec;

/**
 * Selects the connection spec to use for an SSL socket and tracks whether a fallback
 * to another spec is possible.
 */
public final class ConnectionSpecSelector {
    private final List<ConnectionSpec> connectionSpecs;
    /**
     * This is the index of the first spec not yet tried. It only moves forward, so each spec is
     * chosen at most once per selector.
     */
    private int nextModeIndex = 0;
    private boolean fallbackPossible;
    private boolean fallback;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Returns true if any of the remaining specifications is compatible with {@code socket}.
     */
    private boolean hasCompatibleSpec(SSLSocket socket) {
        int i = nextModeIndex;
        int size = connectionSpecs.size();
        for (; i < size; i++) {
            ConnectionSpec spec = connectionSpecs.get(i);
            if (spec.isCompatible(socket)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Configures the supplied {@link SSLSocket} using an appropriate {@link ConnectionSpec}.
     *
     * @throws UnknownServiceException if no compatible connection specs exists.
     */
    public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws IOException {
        ConnectionSpec connectionSpec = null;
        // Example: with specs [A, B, C] where A is incompatible, the first call picks B and sets
        // nextModeIndex to 2. A retry can then only pick C.
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            ConnectionSpec cs = connectionSpecs.get(i);
            if (cs.isCompatible(sslSocket)) {
                connectionSpec = cs;
                nextModeIndex = i + 1;
                break;
            }
        }

        if (connectionSpec == null) {
            // None of the remaining specs is compatible with the socket.
            throw new UnknownServiceException(
                "Unable to find acceptable protocols. isFallback=" + fallback
                    + ", modes=" + connectionSpecs
                    + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // This is checked after advancing, so it asks whether a spec after the chosen one could
        // still be tried.
        fallbackPossible = hasCompatibleSpec(sslSocket);

        // fallback stays false until the first isRecoverable call and stays true after it.
        NetworkBridge.instance
            .applyConnectionSpec(connectionSpec, sslSocket, fallback);

        return connectionSpec;
    }

    /**
     * Report a failure to complete a handshake. This method returns true if a different
     * configuration attempt can be made.
     */
    public boolean isRecoverable(IOException e) {
        // Set before any check, so even a failure that cannot be recovered marks later attempts as
        // fallbacks.
        fallback = true;

        // No other compatible spec to fall back to.
        if (!fallbackPossible) {
            return false;
        }

        // A protocol problem is not recoverable.
        if (e instanceof ProtocolException) {
            return false;
        }

        // Interruptions and timeouts are not recoverable.
        if (e instanceof InterruptedIOException) {
            return false;
        }
        // An SSLHandshakeException whose cause is not a CertificateException falls through and is
        // retried.
        if (e instanceof SSLHandshakeException) {
            // A certificate problem is not recoverable.
            if (e.getCause() instanceof CertificateException) {
                return false;
            }
        }
        // SSLPeerUnverifiedException is itself an SSLException, so it must be rejected before the
        // final catch-all check.
        if (e instanceof SSLPeerUnverifiedException) {
            return false;
        }
        // Retry for all other SSL failures.
        return e instanceof SSLHandshakeException || e instanceof SSLProtocolException || e instanceof SSLException;
    }
}
