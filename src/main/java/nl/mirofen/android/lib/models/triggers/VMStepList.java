/*
 * Adds lookup by step code to a list of StepSetting entries. Both lookups scan from index 0, skip
 * null entries and stop at the first step whose getStepCode equals the code, so with duplicates
 * the earliest wins.
 */
package nl.mirofen.android.lib.models.triggers;

import app.step.StepSetting;

import java.util.ArrayList;

/*
	List with steps
*/

public class VMStepList extends ArrayList<StepSetting>
{
	public int indexOfCode( String code )
	{
		if( code != null )
		{
			int size = size();

			for( int t = 0; t < size; t++ )
			{
				StepSetting step = get( t );

				if( step != null )
				{
					if( code.equals( step.getStepCode() ) )
					{
						return t;
					}
				}
			}
		}

		// Also the result for a null code or an empty list.
		return -1;
	}


	public StepSetting findByCode( String code )
	{
		if( code != null )
		{
			int size = size();

			for( int t = 0; t < size; t++ )
			{
				StepSetting step = get( t );

				if( step != null )
				{
					if( code.equals( step.getStepCode() ) )
					{
						return step;
					}
				}
			}
		}

		// Null means no step has this code, or the code was null.
		return null;
	}
}
