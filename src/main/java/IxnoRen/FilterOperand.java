/*
 * Sets an operand's value or value list, its column and its kind.
 */
package IxnoRen;

import java.util.List;

public interface FilterOperand
{
	ValueTypes.Kind getType();

	void setValue(String value);

	void setType(ValueTypes.Kind type);

	void setColumn(ColumnInfo column);

	void setValues(List<String> list);
}
