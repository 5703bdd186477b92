package IxnoRen;

/**
 * What a query builder is told about the table it reads: the options of the statement.
 */
public class TableContext
{
	private Options options;

	public TableContext(String offset)
	{
		this.options = new Options(offset);
	}

	public Options getOptions()
	{
		return options;
	}

	public static class Options
	{
		private String offset;

		Options(String offset)
		{
			this.offset = offset;
		}

		/**
		 * The row offset the statement asks for, or defaultValue when it asks for none.
		 */
		public String getOffset(String defaultValue)
		{
			return TextUtil.isEmpty(offset) ? defaultValue : offset;
		}
	}
}
