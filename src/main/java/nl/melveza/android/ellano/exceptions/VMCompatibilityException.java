/*
 * Exception raised when the interface cannot be built; it passes VMException a fixed Dutch title
 * and message, and two true flags.
 */
package nl.melveza.android.ellano.exceptions;

import nl.mirofen.android.lib.exceptions.VMException;

public class VMCompatibilityException extends VMException {
	private static final long	serialVersionUID	= -7416321423176454293L;

	public VMCompatibilityException(final String pMessage) {
		super(pMessage, "Compatibiliteitsprobeem",
				"De interface kon niet worden opgebouwd.", true, true);
	}

}
