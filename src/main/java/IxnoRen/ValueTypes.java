/*
 * Holds a nested Kind enum whose only constant is UNKNOWN.
 */
package IxnoRen;

public class ValueTypes
{
	public enum Kind
	{
		UNKNOWN
	}
}
