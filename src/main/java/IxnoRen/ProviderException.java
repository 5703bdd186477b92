/*
 * A DriverException that passes its code and message to the parent constructor.
 */
package IxnoRen;

public class ProviderException extends DriverException
{
	public ProviderException(String code, String message)
	{
		super(code, message);
	}
}
