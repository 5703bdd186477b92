/*
 * Marks the archive callbacks as a listener type, with no methods of its own.
 */
package IxnoRen;

public interface ZipListener extends ZipCallbacks
{
}
