/*
 * Wraps one schema column's kind and attribute table. The flags count only the text "true", in any
 * case, and getDataType maps xs:type to a java.sql.Types code.
 */
package IxnoRen;

import java.sql.Types;
import java.util.Hashtable;

/**
 * One column of a schema document: an attr, input or output element with its attributes.
 */
public class ColumnInfo
{
	private String kind;
	private Hashtable<String, String> attributes;

	ColumnInfo(String kind, Hashtable<String, String> attributes)
	{
		this.kind = kind;
		this.attributes = attributes;
	}

	public String getName()
	{
		return attributes.get("name");
	}

	public String getAttribute(String name)
	{
		return attributes.get(name);
	}

	/**
	 * The java.sql.Types code of xs:type; a column without one is a string.
	 */
	public int getDataType()
	{
		String type = attributes.get("xs:type");
		// For example, " Int " becomes "int" and gives INTEGER. A missing type becomes "string",
		// and an unlisted one such as "uuid" also falls to VARCHAR.
		type = (type == null ? "string" : type.trim().toLowerCase());

		switch (type)
		{
		case "boolean":
		case "bool":
			return Types.BOOLEAN;
		case "long":
			return Types.BIGINT;
		case "integer":
		case "int":
			return Types.INTEGER;
		case "datetime":
			return Types.TIMESTAMP;
		case "date":
			return Types.DATE;
		case "decimal":
		// decimal, double and float all give DOUBLE, so decimal values are read as floating point.
		case "double":
		case "float":
			return Types.DOUBLE;
		default:
			return Types.VARCHAR;
		}
	}

	public boolean isKey()
	{
		// Values such as "yes" or "1" count as false here.
		return "true".equalsIgnoreCase(attributes.get("key"));
	}

	public boolean isReadOnly()
	{
		return "true".equalsIgnoreCase(attributes.get("readonly"));
	}

	public boolean isRequired()
	{
		return "true".equalsIgnoreCase(attributes.get("required"));
	}

	/**
	 * The kind is compared case-sensitively, and an attr column is neither input nor output.
	 */
	public boolean isInput()
	{
		return "input".equals(kind);
	}

	public boolean isOutput()
	{
		return "output".equals(kind);
	}
}
