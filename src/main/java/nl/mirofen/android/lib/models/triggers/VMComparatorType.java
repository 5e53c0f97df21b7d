/*
 * Maps the text codes of comparisons to constants; an unknown code gives INVALID, which
 * VMTriggerCondition.matches never accepts.
 */
package nl.mirofen.android.lib.models.triggers;

public enum VMComparatorType
{
	INVALID,
	EQUAL,
	NOT_EQUAL,
	LESS_THAN,
	LESS_OR_EQUAL,
	GREATER_THAN,
	GREATER_OR_EQUAL;


	public static VMComparatorType getComparatorTypeByCode( String code )
	{
		// A string switch, so a null code throws NullPointerException, and matching is
		// case-sensitive.
		switch( code )
		{
			case "equal":
				return EQUAL;

			case "notEqual":
				return NOT_EQUAL;

			case "lessThan":
				return LESS_THAN;

			case "lessOrEqual":
				return LESS_OR_EQUAL;

			case "greaterThan":
				return GREATER_THAN;

			case "greaterOrEqual":
				return GREATER_OR_EQUAL;

			default:
			{
				return INVALID;
			}
		}
	}
}
