package IxnoRen;

class LogText
{
	static class Builder
	{
		/**
		 * The text of one log entry: the message as given, "" for null.
		 */
		static String build(String text)
		{
			return text == null ? "" : text;
		}
	}
}
