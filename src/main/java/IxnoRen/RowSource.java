/*
 * An empty package-private interface with no methods, so any class in the package may implement
 * it.
 */
package IxnoRen;

interface RowSource
{
}
