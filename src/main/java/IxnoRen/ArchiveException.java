package IxnoRen;

import java.io.IOException;

/**
 * An archive or packet error with a numeric code, e.g. 105 for a wrong zip password.
 */
public class ArchiveException extends IOException
{
	private int code;

	public ArchiveException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
