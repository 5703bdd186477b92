package IxnoRen;

/**
 * The engine's checked error: a code (such as "500" or "rsb:item") and a message.
 */
public class DriverException extends Exception
{
	private String code;

	public DriverException(String code, String message)
	{
		super(message);
		this.code = code;
	}

	public DriverException(String code, String message, Throwable cause)
	{
		super(message, cause);
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}
}
