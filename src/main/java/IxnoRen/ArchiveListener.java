/*
 * Gives the archive callbacks a listener type name without adding any methods.
 */
package IxnoRen;

public interface ArchiveListener extends ArchiveCallbacks
{
}
