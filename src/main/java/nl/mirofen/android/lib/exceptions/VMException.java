/*
 * Defines an unchecked exception that carries a title and a message for the user, plus two flags:
 * whether to end network requests and whether to offer closing the app. The flags are fixed when
 * the exception is built and read through getters. getMessage is overridden to return the stored
 * message.
 */
package nl.mirofen.android.lib.exceptions;

public class VMException extends RuntimeException {
    private static final long serialVersionUID = -6279915933541252759L;

    private String mTitle;
    private String mMessage;
    private boolean mTerminateNetworkRequests;
    private boolean mShowCloseAppAsOption;

    public VMException(Throwable e) {
        // Wraps any throwable with a fixed Dutch title and message and sets both flags to true, so
        // this is the most drastic default.
        this(e == null ? null : e.getMessage(), "Onverwachte fout", "Er is een interne fout opgetreden", true, true);
    }

    public VMException(String causeMessage, String title, String message, boolean terminateNetworkRequests, boolean closeAppIsOption) {
        super(message);

        this.mTitle = title;
        this.mMessage = message;
        this.mTerminateNetworkRequests = terminateNetworkRequests;
        this.mShowCloseAppAsOption = closeAppIsOption;
    }

    public boolean getCloseAppIsOption() {
        return mShowCloseAppAsOption;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public boolean getTerminateRequests() {
        return mTerminateNetworkRequests;
    }

    public String getTitle() {
        return mTitle;
    }
}
