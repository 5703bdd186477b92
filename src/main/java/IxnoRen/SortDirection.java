/*
 * Two sort directions; the parser picks Asc when an ORDER BY column has no DESC.
 */
package IxnoRen;

public enum SortDirection
{
	Asc, Desc
}
