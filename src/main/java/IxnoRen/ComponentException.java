/*
 * Checked error of the config call, optionally wrapping the reflective call's cause.
 */
package IxnoRen;

public class ComponentException extends Exception
{
  public ComponentException(String message)
  {
    super(message);
  }

  public ComponentException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
