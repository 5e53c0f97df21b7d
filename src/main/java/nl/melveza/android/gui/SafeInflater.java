/*
 * Inflates a layout, retrying up to five times on out-of-memory errors. An InflateException is
 * logged and rethrown at once as a compatibility exception, carrying the cause's message when
 * there is one. A fifth memory failure ends in a memory exception.
 */
package nl.melveza.android.gui;

import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import nl.melveza.android.ellano.exceptions.VMCompatibilityException;
import nl.melveza.android.ellano.exceptions.VMMemoryException;

/**
 * Inflates layouts, retrying a few times when running out of memory.
 */
public class SafeInflater
{
	public static View inflateWithRetry(LayoutInflater inflater, int layoutResId, ViewGroup container, boolean attach)
	{
		final int maxAttempts = 5;
		int attempts = 0;
		
		while (attempts < maxAttempts)
		{
			try
			{
				return inflater.inflate(layoutResId, container, attach);
			}
			catch (InflateException e)
			{
				CrashlyticsLogger.logError("VMLayoutFactory", "[attemptInflate] InflateException: " + e.getMessage());
				
				CrashlyticsLogger.logException("VMLayoutFactory", e.getMessage(), e);
				throw new VMCompatibilityException(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
			}
			catch (OutOfMemoryError ex)
			{
				// The logged attempt number is zero-based, so the last failure reads 4 of 5.
				CrashlyticsLogger.logError("VMLayoutFactory", "[attemptInflate] OutOfMemory on attempt " + attempts + " of " + maxAttempts);
				
				// Garbage collection is only requested in beta builds; otherwise the retry runs
				// without it.
				if (AppConfig.IS_BETA)
					System.gc();
				
				attempts++;
			}
		}
		
		throw new VMMemoryException("Too many out of memory errors trying to inflate layout.");
	}
}
