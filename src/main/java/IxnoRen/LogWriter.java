package IxnoRen;

interface LogWriter
{
	/**
	 * Writes text at the given level, with throwableText (a printed stack trace, or null) after it.
	 */
	public void log(int level, String text, String throwableText);
}
