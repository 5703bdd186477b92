/*
 * Turns a SQL-like query into a REST request URL under the "wc/v3" path of an API root. addFilter,
 * addSort and applyOffset fill the shared parameters table and set offset and flags. buildCommand
 * then builds endpoint paths, may replace an id filter with a path segment, adds paging, and
 * delegates to buildUrl. Filters and sorts must therefore be added before buildCommand, which
 * reads and removes entries from parameters. paginated, pageSize and offset, set from outside or
 * from table options, decide which paging parameters are sent.
 */
package IxnoRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WcRestQueryBuilder extends RestQueryBuilder
{
	private String endpoint;
	private String baseUrl;
	private String apiRoot;
	private boolean paginated = false;
	private boolean hasParentOrder = false;
	private boolean hasProductFilter = false;

	public WcRestQueryBuilder()
	{
		super();
		// An offset of "0" means no offset parameter is sent and applyOffset may still load one.
		offset = "0";
	}

	@Override
	public String buildCommand() throws ProviderException
	{
		// endpoint may list several paths separated by ";". With apiRoot "api" and endpoint
		// "orders;refunds", this gives "api/wc/v3/orders" and "api/wc/v3/refunds".
		String[] urls = TextUtil.split(endpoint, ";");
		int index = 0;

		for (String path : urls)
		{
			urls[index] = joinPath(new String[] { apiRoot, "wc/v3", path });
			index++;
		}

		// This local shadows the field and joins the whole endpoint string as one path, which is
		// used when a single item is requested.
		String endpoint = joinPath(new String[] { apiRoot, "wc/v3", this.endpoint });
		boolean bFilterByParent = TextUtil.equalsIgnoreCase(this.tableName, "orderlineitems");

		// For orderlineitems, every statement except SELECT must carry an orderid filter.
		if (bFilterByParent && !parameters.containsKey("orderid"))
		{
			if (statementType != QueryType.SELECT)
			{
				throw new ProviderException("500", TextUtil.format("Column {0} is required.", "orderid"));
			}
		}

		boolean bFilterByItem = false;
		// An equality filter on id, outside inserts, becomes a path segment. For example, id = 15
		// gives "api/wc/v3/orders/15" as the only URL, and the id parameter is removed.
		if (!bFilterByParent && parameters.containsKey("id"))
		{
			if (statementType != QueryType.INSERT)
			{
				QueryParameter filter = parameters.get("id");

				if (filter.getOperator() == FilterOperator.EQUAL)
				{
					endpoint += "/" + filter.getValue();
					parameters.remove("id");
					urls = new String[] { endpoint };
					bFilterByItem = true;
				}
			}
		}

		if (bFilterByParent && parameters.containsKey("orderid")) // we can safely disable the pagination for this case
		{
			paginated = false;
		}

		if (!bFilterByItem) // no single item requested, so apply paging
		{
			applyPaging();
		}

		// The fourth argument is false only for an insert into orderlineitems; the fifth is true
		// only for SELECT.
		String command = buildUrl(parameters, urls, false, (!bFilterByParent || statementType != QueryType.INSERT), (statementType == QueryType.SELECT));

		// orderid is removed for non-SELECT statements only after buildUrl has used it.
		if (bFilterByParent && parameters.containsKey("orderid") && (statementType != QueryType.SELECT))
		{
			parameters.remove("orderid");
		}

		return command;
	}

	@Override
	public boolean applyConditions(TableContext table, ArrayList<QueryParameter> conditions, boolean bFirst) throws ProviderException
	{
		boolean handled = false;

		// Without a table nothing is applied and false is returned.
		if (table != null)
		{
			handled = super.applyConditions(table, conditions, bFirst);
		}

		return handled;
	}

	protected boolean hasParentOrderFlag()
	{
		return this.hasParentOrder;
	}

	protected boolean hasProductFlag()
	{
		return this.hasProductFilter;
	}

	@Override
	public boolean addFilter(FilterOperator operator, FilterValue column, FilterValue value, boolean bNegotiate) throws ProviderException
	{
    // Columns not marked filterable are rejected with false. The one exception is the
    // line_items/id column of OrderLineItems in an UPDATE, which records whether a value was given
    // and then continues.
    if (!TextUtil.toBoolean(column.column.getAttribute("other:filterable"), false))
    {
      if (TextUtil.equalsIgnoreCase(this.tableName, "OrderLineItems") && this.statementType == QueryType.UPDATE)
      {
        if (TextUtil.equalsIgnoreCase(column.value, "line_items/id") == true) // sad but having to process this custom logic
        {
          hasProductFilter = !TextUtil.isEmpty(value.value);
        }
        else
        {
          return false;
        }
      }
      else
      {
        return false;
      }
    }
    
		// The lowercased column name is the key in parameters, so a later filter on the same
		// column replaces an earlier one.
		String colName = column.column.getName().toLowerCase();
		if (TextUtil.equalsIgnoreCase(this.tableName, "OrderLineItems"))
		{
			if (TextUtil.equalsIgnoreCase(colName, "orderid"))
			{
				hasParentOrder = !TextUtil.isEmpty(value.value);
			}
		}
		else
		{
			// Here the check is against column.value rather than the column's name.
			if (TextUtil.equalsIgnoreCase(column.value.toLowerCase(), "id"))
			{
				hasProductFilter = !TextUtil.isEmpty(value.value);
			}
		}

		// Even though we set IN as a operator, having a list of values in the filter we are forcing a EQUAL filtering here
		// and we are sending as parameter "include" with multiple values

		if (operator == FilterOperator.IN && paginated && colName.equals("id") && value.values != null)
		{
			// The values are joined with commas, so ["3", "7", "9"] becomes "3,7,9" under the
			// parameter name "include".
			StringBuilder sb = new StringBuilder();
			for (String v : value.values)
			{
				sb.append(v).append(",");
			}

			value.value = sb.substring(0, sb.length() - 1);
			column.column = null;
			column.value = "include";
		}
		else
		{
			// The internal name falls back to the column's own value when the attribute is empty.
			String expression = column.column.getAttribute("other:internalname");

			if (TextUtil.isEmpty(expression))
			{
				expression = column.value;
			}

			// The filter-name attribute maps operator symbols to API parameter names; without it,
			// only equality on the internal name is supported.
			String filterText = column.column.getAttribute("other:filtername");
			Hashtable<String, String> ops = parseFilterTable(filterText, expression);
			boolean bSupported = hasOperator(ops, operator);

			if (!bSupported)
			{
				return false;
			}

			if (value.value != null && column.column.getDataType() == Types.DATE) // ansi date, WC API expect format as yyyy-mm-dd
			{
				value.value = DateTimeValue.parse(value.value, false, true).format("yyyy-MM-dd");
			}

			// operatorName is the API parameter name for this operator, taken from the parsed
			// table.
			String operatorName = ops.get(this.operatorSymbol(operator));

			// On orderlineitems, id keeps its column name. Price on products or variations is
			// routed to addPriceFilter and never reaches the generic parameter. Any other column
			// is renamed to the operator's parameter name, and its descriptor is cleared.
			if (TextUtil.equalsIgnoreCase(this.tableName, "orderlineitems") && TextUtil.equalsIgnoreCase(colName, "id"))
			{
				column.value = colName;
			}
			else if ((TextUtil.equalsIgnoreCase(this.tableName, "products") || TextUtil.equalsIgnoreCase(this.tableName, "productvariations")) && TextUtil.equalsIgnoreCase(colName, "price")) // special case for prices
			{
				addPriceFilter(operator, value.value);
				return true;
			}
			else if (!TextUtil.equalsIgnoreCase(column.value, operatorName))
			{
				column.value = operatorName;
				column.column = null;
			}
		}

		parameters.put(colName, new QueryParameter(column.value, value.value, operator, column.column, "iscriteria"));

		return true;
	}

	@Override
	public boolean addSort(SortField sort)
	{
		// Only the first sort is applied; later ones return false.
		if (this.parameters.containsKey("orderby"))
		{
			return false;
		}

		String fieldName = sort.getName();
		String columnName = fieldName;

		try
		{
			// If the internal-name lookup throws, the sort uses the field name as given.
			columnName = metadata.getColumnAttribute(fieldName, "other:internalname");
		}
		catch (Exception e)
		{
		}

		parameters.put("orderby", new QueryParameter("orderby", columnName, FilterOperator.EQUAL, null));

		// A direction other than Desc or Asc sends an empty order value.
		String order = "";

		if (sort.getDirection().equals(SortDirection.Desc))
		{
			order = "desc";
		}
		else if (sort.getDirection().equals(SortDirection.Asc))
		{
			order = "asc";
		}

		parameters.put("order", new QueryParameter("order", order, FilterOperator.EQUAL, null));
		return true;
	}

	@Override
	public boolean applyOffset(TableContext table)
	{
		// An offset already set to something other than "0" is kept. Otherwise it is read from the
		// table options, and a failure there returns false.
		if (!TextUtil.equalsIgnoreCase(offset, "0"))
		{
			return true;
		}

		try
		{
			offset = table.getOptions().getOffset("0");
		}catch (Exception e)
		{
			return false;
		}

		return true;
	}

	private void applyPaging()
	{
		// Paging parameters are added only to SELECT requests.
		if (statementType != QueryType.SELECT)
		{
			return;
		}

		// The page size is clamped into 1..100: 0 and 250 both become 100, while 50 stays 50.
		if (pageSize <= 0 || pageSize > 100)
		{
			pageSize = 100;
		}

		// per_page is sent only when pagination is switched on, although the clamp above always
		// runs.
		if (pageSize > 0 && paginated)
		{
			parameters.put("per_page", new QueryParameter("per_page", pageSize + "", FilterOperator.EQUAL, null));
		}

		if (!TextUtil.equalsIgnoreCase(offset, "0"))
		{
			parameters.put("offset", new QueryParameter("offset", offset + "", FilterOperator.EQUAL, null));
		}
	}

	/**
	 * A slash is appended after each part that lacks one, and the final character is then dropped.
	 * For example, "api", "wc/v3" and "orders" give "api/wc/v3/orders".
	 */
	private String joinPath(String[] paths)
	{
		StringBuilder sb = new StringBuilder();

		for (String path : paths)
		{
			sb.append(path);

			if (!path.endsWith("/"))
			{
				sb.append("/");
			}
		}

		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Returns the keys of parameters in sorted order.
	 */
	public String[] getParameterNames()
	{
		String[] names = new String[parameters.size()];
		int index = 0;
		Enumeration<String> keys = parameters.keys();

		while (keys.hasMoreElements())
		{
			names[index++] = keys.nextElement();
		}

		return TextUtil.sort(names);
	}

	public void setBaseUrl(String value)
	{
		// A trailing slash is ensured, so "api" is stored as "api/".
		if (!value.endsWith("/"))
		{
			value += "/";
		}

		baseUrl = value;
	}

	/**
	 * Operators other than the five comparisons, IN included, are reported as unsupported.
	 */
	private boolean hasOperator(Hashtable<String, String> ops, FilterOperator operator)
	{
		if (operator == FilterOperator.EQUAL)
		{
			return ops.containsKey("=");
		}
		
		if (operator == FilterOperator.SMALLER)
		{
			return ops.containsKey("<");
		}

		if (operator == FilterOperator.BIGGER)
		{
			return ops.containsKey(">");
		}  

		if (operator == FilterOperator.BIGGER_EQUAL)
		{
			return ops.containsKey(">=");
		}

		if (operator == FilterOperator.SMALLER_EQUAL)
		{
			return ops.containsKey("<=");
		}    

		return false;
	}

	/**
	 * Returns null for operators with no symbol, so the lookup in ops then yields null.
	 */
	private String operatorSymbol(FilterOperator operator)
	{
		if (operator == FilterOperator.EQUAL)
		{
			return "=";
		}
		
		if (operator == FilterOperator.SMALLER)
		{
			return "<";
		}

		if (operator == FilterOperator.BIGGER)
		{
			return ">";
		}  

		if (operator == FilterOperator.BIGGER_EQUAL)
		{
			return ">=";
		}

		if (operator == FilterOperator.SMALLER_EQUAL)
		{
			return "<=";
		}    

		return null;
	}

	/**
	 * Parses "op:name|op:name" pairs. For example, ">:after|<:before" gives {">" = "after", "<" =
	 * "before"}, and an empty table becomes "=:" plus the internal name.
	 */
	private Hashtable<String, String> parseFilterTable(String table, String internal)
	{
		if (TextUtil.isEmpty(table))
		{
			table = "=:" + internal;
		}

		Hashtable<String, String> ops = new Hashtable<String, String>();
		String[] entries = TextUtil.split(table, "|"); // operator:value|operator:value

		for (String entry : entries)
		{
			String[] rawKeyValue = TextUtil.split(entry, ":"); // operator:value
			ops.put(rawKeyValue[0], rawKeyValue[1]);
		}

		return ops;
	}
	
	/**
	 * Strict bounds are shifted by 0.01 to become inclusive: > 10 sets min_price from 10.01, < 10
	 * sets max_price from 9.99, and = 10 sets both to 10. Other operators add nothing.
	 */
	public void addPriceFilter(FilterOperator operator, String value) throws ProviderException
	{
		double validNumber = TextUtil.toDouble(value);
		
		if (operator == FilterOperator.EQUAL)
		{
			parameters.put("min_price", new QueryParameter("min_price", TextUtil.formatNumber(validNumber), FilterOperator.EQUAL, null));
			parameters.put("max_price", new QueryParameter("max_price", TextUtil.formatNumber(validNumber), FilterOperator.EQUAL, null));      
		}
		else if (operator == FilterOperator.BIGGER) // this is a RSB:SQL > operator
		{
			validNumber += 0.01;
			parameters.put("min_price", new QueryParameter("min_price", TextUtil.formatNumber(validNumber), FilterOperator.EQUAL, null));
		}
		else if (operator == FilterOperator.SMALLER) // this is a RSB:SQL < operator
		{
			validNumber -= 0.01;
			parameters.put("max_price", new QueryParameter("max_price", TextUtil.formatNumber(validNumber), FilterOperator.EQUAL, null));      
		}
		else if (operator == FilterOperator.BIGGER_EQUAL)
		{
			parameters.put("min_price", new QueryParameter("min_price", TextUtil.formatNumber(validNumber), FilterOperator.EQUAL, null));
		}
		else if (operator == FilterOperator.SMALLER_EQUAL)
		{
			parameters.put("max_price", new QueryParameter("max_price", TextUtil.formatNumber(validNumber), FilterOperator.EQUAL, null));          
		}    
	}

	public String getBaseUrl()
	{
		return this.baseUrl;
	}

	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}

	public void setApiRoot(String apiRoot)
	{
		this.apiRoot = apiRoot;
	}

	String getApiRoot()
	{
		return apiRoot;
	}
	
	@Override
	public void setPerPage(int number)
	{
		// The raw value is stored here and clamped to 1..100 only in applyPaging.
		pageSize = number;
	}
	
	public int getPerPage()
	{
		return pageSize;
	}	

	public boolean isPaginated()
	{
		return this.paginated;
	}

	public void setPaginated(boolean paginated)
	{
		this.paginated = paginated;
	}
	
	public String getOffset()
	{
		return this.offset;
	}
}
