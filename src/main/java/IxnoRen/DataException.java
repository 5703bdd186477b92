/*
 * A DriverException subtype for data errors that keeps the code and the message.
 */
package IxnoRen;

public class DataException
        extends DriverException
{
  public DataException(String code, String message)
  {
    super(code, message);
  }
}
