package IxnoRen;

import java.util.List;

/**
 * One request parameter: a condition pushed to the API, a query-string value or a column value of
 * a write. The kind "iscriteria" marks a condition.
 */
public class QueryParameter
{
	private String name;
	private String value;
	private List<String> values;
	private FilterOperator operator = FilterOperator.EQUAL;
	private ColumnInfo column;
	private String kind = "";

	public QueryParameter()
	{
	}

	public QueryParameter(String name, String value, FilterOperator operator, ColumnInfo column)
	{
		this(name, value, operator, column, "");
	}

	public QueryParameter(String name, String value, FilterOperator operator, ColumnInfo column, String kind)
	{
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.column = column;
		this.kind = kind;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * The values of an IN list; null for other operators.
	 */
	public List<String> getValues()
	{
		return values;
	}

	public void setValues(List<String> values)
	{
		this.values = values;
	}

	public FilterOperator getOperator()
	{
		return operator;
	}

	public ColumnInfo getColumn()
	{
		return column;
	}

	public void setColumn(ColumnInfo column)
	{
		this.column = column;
	}

	public String getKind()
	{
		return kind;
	}
}
