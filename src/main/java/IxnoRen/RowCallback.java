/*
 * An empty package-private interface: it declares no methods, so any class in the package may
 * implement it.
 */
package IxnoRen;

interface RowCallback
{
}
