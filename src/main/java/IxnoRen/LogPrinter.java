package IxnoRen;

import java.io.PrintWriter;

/**
 * Prints one log entry to a stream and closes it.
 */
class LogPrinter
{
	private PrintWriter out;

	public LogPrinter(PrintWriter out)
	{
		this.out = out;
	}

	/**
	 * Writes "<yyyy-MM-dd HH:mm:ss.SSS> [<level>] <text>" on one line, then throwableText if it is
	 * not empty.
	 */
	public void print(int level, String text, String throwableText)
	{
		try
		{
			out.print(DateTimeValue.now().format("yyyy-MM-dd HH:mm:ss.SSS") + " [" + level + "] " + text + TextUtil.NEWLINE);

			if (!TextUtil.isEmpty(throwableText))
			{
				out.print(throwableText);

				if (!throwableText.endsWith(TextUtil.NEWLINE))
				{
					out.print(TextUtil.NEWLINE);
				}
			}
		}
		finally
		{
			out.close();
		}
	}
}
