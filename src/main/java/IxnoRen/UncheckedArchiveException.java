/*
 * Carries a checked ArchiveException as a RuntimeException, keeping its message and its cause.
 */
package IxnoRen;

public class UncheckedArchiveException extends RuntimeException
{
	public UncheckedArchiveException(ArchiveException cause)
	{
		super(cause.getMessage(), cause);
	}
}
