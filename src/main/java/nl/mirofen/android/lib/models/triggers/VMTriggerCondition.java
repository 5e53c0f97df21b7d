/*
 * Holds one trigger test. The constructor parses the text value according to the value type's kind
 * and picks a matching comparator. matches then compares an observed value with that stored target
 * and reads the sign of the result through the comparison type. The observed object must have the
 * Java type the constructor produced, or the comparator's cast fails. A comparator exists only
 * after a construction with both types set, a handled kind and parseable text.
 */
package nl.mirofen.android.lib.models.triggers;

import app.step.AppVersion;

import java.util.Comparator;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

public class VMTriggerCondition
{
	protected final String  tag        = "VMTriggerCondition";
	protected final boolean isVerbose  = false;

	public VMValueType      valueType = null;   // Required
	/**
	 * Parsed target: Integer, Long, Double, Boolean, AppVersion, String or VMAccessLevel,
	 * depending on the kind; null when nothing was parsed.
	 */
	public Object           value = null;
	public VMComparatorType comparatorType = null;
	/**
	 * Raw type, so matches can pass any Object; callers only use the sign of its result.
	 */
	public Comparator       comparator  = null;

	public VMTriggerCondition( VMValueType valueType, VMComparatorType comparatorType, String value )
	{
		this.valueType      = valueType;
		this.comparatorType  = comparatorType;

		if( isValid() )
		{
			// First handle the value type
			switch( this.valueType.type )
			{
				// Handle as integers
				case DETAIL_OPENED:
				case SESSION_STARTS:
				case VERSION_STARTS:
				case TRIAL_COUNT:
				{
					// Integer.valueOf throws NumberFormatException on non-numeric text; only the
					// STATISTIC branch catches that.
					this.value = Integer.valueOf( value );

					comparator  = new Comparator<Integer>()
					{
						@Override
						public int compare( Integer lhs, Integer rhs )
						{
							return( lhs - rhs );
						}
					};

					break;
				}

				    // Handle as long
				case CURRENT_TIME:
				{
					this.value = Util.parseIsoTimestamp( value, true );

					comparator  = new Comparator<Long>()
					{
						@Override
						public int compare( Long lhs, Long rhs )
						{
							return( lhs.compareTo( rhs ) );
						}
					};

					break;
				}


				    // Handle as doubles
				case USAGE_TIME:
				case VERSION_USAGE_TIME:
				case TRIAL_REMAINING:
				{
					this.value = Double.valueOf( value );

					comparator = new Comparator<Double>()
					{
						@Override
						public int compare( Double lhs, Double rhs )
						{
							// Scales by 100 and truncates to int, so differences under 0.01 count
							// as equal: 2.504 against 2.5 gives 250.4 - 250.0 = 0.4, truncated to
							// 0.
							return( (int)( ( lhs * 100.0 ) - ( rhs * 100.0 ) ) );
						}
					};

					break;
				}


				    // Handle as boolean
				case OPT_IN:
				case CLAIMS_SUBSCRIPTION:
				{
					this.value = Boolean.valueOf( value );

					comparator = new Comparator<Boolean>()
					{
						// Returns only 0 or 1, so any mismatch reads as greater: GREATER_THAN
						// behaves like NOT_EQUAL and LESS_THAN never matches.
						@Override
						public int compare( Boolean lhs, Boolean rhs )
						{
							// A specific value for the boolean data type must match, there is no percentage logic here

							return( lhs == rhs ? 0 : 1 );
						}
					};

					break;
				}


				case APP_VERSION:
				{
					this.value = AppVersion.parse( value );

					comparator = new Comparator<AppVersion>()
					{
						@Override
						public int compare( AppVersion lhs, AppVersion rhs )
						{
							int d;

							// Orders by major, then minor, then patch, then label. At equal
							// numbers a version without a label sorts first, so 2.1.0 against
							// 2.1.0 with a label gives -1.
							d = ( lhs.major - rhs.major );

							if( d == 0 )
							{
								d = ( lhs.minor - rhs.minor );

								if( d == 0 )
								{
									d = ( lhs.patch - rhs.patch );

									if( d == 0 )
									{
										if( lhs.label == null && rhs.label == null )
										{
											d = 0;
										}
										else if( lhs.label == null )
										{
											d = -1;
										}
										else if( rhs.label == null )
										{
											d = 1;
										}
										else
										{
											d = lhs.label.compareTo( rhs.label );
										}
									}
								}
							}

							return( d );
						}
					};

					break;
				}

				    // Keep value as String
				case USER_TAP:
				{
					this.value = value;

					comparator  = new Comparator<String>()
					{
						@Override
						public int compare( String lhs, String rhs )
						{
							return( lhs.compareTo( rhs ) );
						}
					};

					break;
				}

				case STATISTIC:
				{
					try
					{
						// A non-numeric statistic value is caught below, leaving value and
						// comparator null.
						this.value = Long.valueOf( value );

						comparator = new Comparator<Long>()
						{
							@Override
							public int compare( Long lhs, Long rhs )
							{
								long d;

								// Reduced to -1, 0 or 1 so the long difference is never narrowed
								// to int.
								d = ( lhs - rhs );

								if( d < 0 )
								{
									return( -1 );
								}
								else if( d > 0 )
								{
									return( 1 );
								}

								return( 0 );
							}
						};

						break;
					}
					catch( NumberFormatException e )
					{
						// Not a number: value and comparator stay unset
						break;
					}
				}


				    // Handle as an access level
				case ACCESS_LEVEL:
				{
					// fromCode turns an unknown code into the free level; comparison is by
					// priority, so premium (4) against trial (3) gives 1.
					this.value = VMAccessLevel.fromCode( value );

					comparator  = new Comparator<VMAccessLevel>()
					{
						@Override
						public int compare( VMAccessLevel lhs, VMAccessLevel rhs )
						{
							return( lhs.priority - rhs.priority );
						}
					};

					break;
				}

				    // Default values not supporting comparison
				default:
					break;
			}
		}
	}

	/**
	 * The observed value goes first, so LESS_THAN means observed below target: with target 5 and
	 * observed 3 the integer comparator gives -2 and LESS_THAN matches.
	 */
	public boolean matches( Object obj )
	{
		// Start comparison
		int d = comparator.compare( obj, value );

		boolean success = false;

		// INVALID matches no case and leaves success false.
		switch( comparatorType )
		{
			case EQUAL:
				success = ( d == 0 );
				break;

			case NOT_EQUAL:
				success = ( d != 0 );
				break;

			case LESS_THAN:
				success = ( d < 0 );
				break;

			case LESS_OR_EQUAL:
				success = ( d <= 0 );
				break;

			case GREATER_THAN:
				success = ( d > 0 );
				break;

			case GREATER_OR_EQUAL:
				success = ( d >= 0 );
				break;
		}

		// Return the success
		return( success );
	}

	/**
	 * Shows <?> when the constructor stored no value.
	 */
	public String valueAsString()
	{
		if( value == null )
		{
			return( "<?>" );
		}

		return( value.toString() );
	}

	/**
	 * Checks only that both types were given; a valid condition can still lack a comparator.
	 */
	public boolean isValid()
	{
		return( this.valueType != null && this.comparatorType != null );
	}
}
