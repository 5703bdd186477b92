/*
 * Mutable operand of a query filter: a literal or column name in value, its kind, an optional
 * column descriptor, and a list used for multi-valued operands. WcRestQueryBuilder.addFilter reads
 * and rewrites these public fields directly.
 */
package IxnoRen;

import java.util.List;

public class FilterValue implements FilterOperand
{
	public String value = "";
	public ValueTypes.Kind type = ValueTypes.Kind.UNKNOWN;
	public ColumnInfo column = null;
	public List<String> values = null;

	@Override
	public ValueTypes.Kind getType()
	{
		return type;
	}

	@Override
	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public void setType(ValueTypes.Kind type)
	{
		this.type = type;
	}

	@Override
	public void setColumn(ColumnInfo column)
	{
		this.column = column;
	}

	@Override
	public void setValues(List<String> list)
	{
		this.values = list;
	}
}
