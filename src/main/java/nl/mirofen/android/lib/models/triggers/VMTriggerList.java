/*
 * Adds lookup by trigger code to a list of TriggerStepBase entries. Both lookups scan from index
 * 0, skip null entries and stop at the first trigger whose getCode equals the code, so with
 * duplicates the earliest wins.
 */
package nl.mirofen.android.lib.models.triggers;

import app.step.TriggerStepBase;

import java.util.ArrayList;

/*
	List with triggers
*/

public class VMTriggerList extends ArrayList<TriggerStepBase>
{
	public int indexOfCode( String code )
	{
		int size = size();

		if( code != null )
		{
			for( int t = 0; t < size; t++ )
			{
				TriggerStepBase trigger = get( t );

				if( trigger != null && code.equals( trigger.getCode() ) )
				{
					return t;
				}
			}
		}

		// Also the result for a null code or an empty list.
		return -1;
	}


	public TriggerStepBase findByCode( String code )
	{

		if( code != null )
		{
			int size = size();

			for( int t = 0; t < size; t++ )
			{
				TriggerStepBase trigger = get( t );

				if( trigger != null && code.equals( trigger.getCode() ) )
				{
					return trigger;
				}
			}
		}

		// Null means no trigger has this code, or the code was null.
		return null;
	}
}
