/*
 * Unchecked wrapper keeping a ComponentException's message, with the exception itself as cause.
 */
package IxnoRen;

public class ComponentRuntimeException extends RuntimeException
{
  public ComponentRuntimeException(ComponentException cause)
  {
    super(cause.getMessage(), cause);
  }
}
