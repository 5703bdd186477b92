package IxnoRen;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the parameters of one REST request (conditions, sort, paging) and builds its url.
 */
public abstract class RestQueryBuilder
{
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");

	protected Hashtable<String, QueryParameter> parameters = new Hashtable<String, QueryParameter>();
	protected QueryType statementType = QueryType.SELECT;
	protected String tableName;
	protected TableInfo metadata;
	protected String offset = "0";
	protected int pageSize = 0;

	public abstract String buildCommand() throws ProviderException;

	public abstract boolean addFilter(FilterOperator operator, FilterValue column, FilterValue value, boolean bNegotiate) throws ProviderException;

	public abstract boolean addSort(SortField sort);

	public abstract boolean applyOffset(TableContext table);

	public abstract void setPerPage(int number);

	public Hashtable<String, QueryParameter> getParameters()
	{
		return parameters;
	}

	/**
	 * Hands each condition to addFilter, with the column's internal name (or its name) as the
	 * column operand. True when every condition was taken.
	 */
	public boolean applyConditions(TableContext table, ArrayList<QueryParameter> conditions, boolean bFirst) throws ProviderException
	{
		boolean handled = true;

		for (QueryParameter condition : conditions)
		{
			ColumnInfo info = condition.getColumn() != null ? condition.getColumn() : metadata.getColumn(condition.getName());

			if (info == null)
			{
				handled = false;
				continue;
			}

			FilterValue column = new FilterValue();
			column.column = info;
			column.value = TextUtil.ifEmpty(info.getAttribute("other:internalname"), info.getName());
			FilterValue value = new FilterValue();
			value.value = condition.getValue();
			value.values = condition.getValues();
			handled &= addFilter(condition.getOperator(), column, value, bFirst);
		}

		return handled;
	}

	/**
	 * Takes the first url whose {placeholders} all have a parameter (matched by key or name,
	 * case-insensitively), fills them, and when withQuery appends the other parameters as a
	 * percent-encoded query string, sorted by key. Parameters with an empty value are left out
	 * unless keepEmpty; those that filled a placeholder are removed when removeUsed.
	 */
	protected String buildUrl(Hashtable<String, QueryParameter> params, String[] urls, boolean keepEmpty, boolean removeUsed, boolean withQuery) throws ProviderException
	{
		String missing = null;

		for (String url : urls)
		{
			ArrayList<String> used = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			Matcher m = PLACEHOLDER.matcher(url);
			missing = null;

			while (m.find())
			{
				String key = findParameter(params, m.group(1));

				if (key == null)
				{
					missing = m.group(1);
					break;
				}
				used.add(key);
				m.appendReplacement(sb, Matcher.quoteReplacement(encode(params.get(key).getValue())));
			}

			if (missing != null)
			{
				continue;
			}
			m.appendTail(sb);

			if (withQuery)
			{
				String separator = "?";

				for (String key : TextUtil.sort(params.keySet().toArray(new String[0])))
				{
					QueryParameter param = params.get(key);

					if (used.contains(key) || param.getValue() == null || (!keepEmpty && param.getValue().length() == 0))
					{
						continue;
					}
					sb.append(separator).append(encode(param.getName())).append('=').append(encode(param.getValue()));
					separator = "&";
				}
			}

			if (removeUsed)
			{
				for (String key : used)
				{
					params.remove(key);
				}
			}

			return sb.toString();
		}

		String column = metadata == null ? missing : metadata.getDisplayName(missing);
		throw new ProviderException("500", TextUtil.format("The column {0} is required: give it in the WHERE clause.", column));
	}

	private static String findParameter(Hashtable<String, QueryParameter> params, String name)
	{
		for (String key : params.keySet())
		{
			if (key.equalsIgnoreCase(name) || name.equalsIgnoreCase(params.get(key).getName()))
			{
				return key;
			}
		}

		return null;
	}

	/**
	 * Percent-encodes as RFC 3986 wants: spaces as %20, and ~ left as it is.
	 */
	static String encode(String value)
	{
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
