/*
 * Exception for low device memory; it passes VMException a fixed Dutch title and message, and two
 * true flags.
 */
package nl.melveza.android.ellano.exceptions;

import nl.mirofen.android.lib.exceptions.VMException;

public class VMMemoryException extends VMException {
	private static final long	serialVersionUID	= -7926152613854234202L;

	public VMMemoryException(final String pMessage) {
		super(pMessage, "Geheugenprobleem",
				"Er is te weinig geheugen in dit apparaat.", true, true);
	}

}
