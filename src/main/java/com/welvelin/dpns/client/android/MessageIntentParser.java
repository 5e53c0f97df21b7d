package com.welvelin.dpns.client.android;

import android.content.Intent;

/**
 * SDK users can use this class to parse a message intent.
 * The usage is simple: the {@link #parseMessage(Intent)} method can be called with an {@link Intent}, or {@code null}
 * if you don't have one.
 * The intent is parsed, and then the corresponding {@link DPNSMessage} instance is returned if the
 * process has been succeeded.
 *
 * @see DPNSMessage
 * @see android.content.Intent
 */
public final class MessageIntentParser {

    /**
     * Parses the parameter {@link Intent} then tries to reconstruct the {@link DPNSMessage} instance from the input.
     *
     * @param intent the message intent.
     * @return the parsed {@link DPNSMessage} instance or {@code null}.
     */
    public static DPNSMessage parseMessage(Intent intent) {
        // Returns null when the intent or its extras are null; otherwise a message is built even
        // if none of the known keys are present.
        return MessageParser.fromIntent(intent);
    }
}
