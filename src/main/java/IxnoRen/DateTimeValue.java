package IxnoRen;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A local date and time.
 */
public class DateTimeValue
{
	private LocalDateTime value;

	DateTimeValue(LocalDateTime value)
	{
		this.value = value;
	}

	public static DateTimeValue now()
	{
		return new DateTimeValue(LocalDateTime.now());
	}

	public static DateTimeValue parse(String value, boolean b1) throws ProviderException
	{
		return parse(value, b1, false);
	}

	/**
	 * Reads an ISO date ("2024-05-01", at midnight) or date-time ("2024-05-01T10:20:30"). The two
	 * flags are the caller's; this plain reading uses neither.
	 */
	public static DateTimeValue parse(String value, boolean b1, boolean b2) throws ProviderException
	{
		String text = value.trim();

		try
		{
			if (text.indexOf('T') < 0)
			{
				return new DateTimeValue(LocalDate.parse(text).atStartOfDay());
			}

			return new DateTimeValue(LocalDateTime.parse(text));
		}
		catch (DateTimeParseException e)
		{
			throw new ProviderException("500", "Invalid date value: " + value);
		}
	}

	/**
	 * Formats with a java.time pattern such as "yyyy-MM-dd".
	 */
	public String format(String javaPattern)
	{
		return DateTimeFormatter.ofPattern(javaPattern).format(value);
	}

	public int getYear()
	{
		return value.getYear();
	}

	/**
	 * 1 = January .. 12 = December.
	 */
	public int getMonth()
	{
		return value.getMonthValue();
	}

	public int getDay()
	{
		return value.getDayOfMonth();
	}
}
