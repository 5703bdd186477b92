package IxnoRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A schema document of SchemaCatalog, read by a small lenient reader: the documents are not
 * well-formed XML (attribute values hold '<', an attribute may stand twice), so each tag is read as a
 * name and its quoted attributes, and everything between tags is skipped.
 */
public class TableInfo
{
	private static List<TableInfo> all = null;

	private String name;
	private boolean procedure;
	private Hashtable<String, String> properties = new Hashtable<String, String>();
	private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	/**
	 * The script elements (rsb:call, rsb:push, rsb:set, rsb:throw) by the method of the rsb:script
	 * around them; "" holds those outside any method script.
	 */
	private Hashtable<String, List<Hashtable<String, String>>> scripts = new Hashtable<String, List<Hashtable<String, String>>>();

	TableInfo(String document, boolean procedure)
	{
		this.procedure = procedure;
		String method = "";
		int pos = 0;

		while ((pos = document.indexOf('<', pos)) >= 0)
		{
			Hashtable<String, String> tag = new Hashtable<String, String>();
			pos = readTag(document, pos + 1, tag);
			String tagName = tag.get("#tag");

			if (tagName.equals("rsb:info"))
			{
				properties = tag;
				name = tag.get("title");
			}
			else if (tagName.equals("attr") || tagName.equals("input") || tagName.equals("output"))
			{
				columns.add(new ColumnInfo(tagName, tag));
			}
			else if (tagName.equals("rsb:script") && tag.containsKey("method"))
			{
				method = tag.get("method").toUpperCase();
				scripts.put(method, new ArrayList<Hashtable<String, String>>());
			}
			else if (tagName.equals("/rsb:script"))
			{
				method = "";
			}
			else if (tagName.startsWith("rsb:") && !tagName.equals("rsb:script"))
			{
				if (!scripts.containsKey(method))
				{
					scripts.put(method, new ArrayList<Hashtable<String, String>>());
				}
				scripts.get(method).add(tag);
			}
		}
	}

	/**
	 * Reads one tag from after its '<': the name under "#tag", then name="value" or name='value'
	 * pairs (the first of a duplicated name stays), up to the '>' outside quotes. Returns the
	 * position after the tag.
	 */
	private static int readTag(String doc, int pos, Hashtable<String, String> tag)
	{
		int len = doc.length();
		int start = pos;

		while (pos < len && !Character.isWhitespace(doc.charAt(pos)) && doc.charAt(pos) != '>' && doc.charAt(pos) != '/')
		{
			pos++;
		}
		if (pos == start && pos < len && doc.charAt(pos) == '/')
		{
			pos++;
			while (pos < len && doc.charAt(pos) != '>')
			{
				pos++;
			}
			tag.put("#tag", doc.substring(start, pos).trim());
			return pos + 1;
		}
		tag.put("#tag", doc.substring(start, pos));

		while (pos < len && doc.charAt(pos) != '>')
		{
			int eq = doc.indexOf('=', pos);
			int end = doc.indexOf('>', pos);
			if (eq < 0 || (end >= 0 && end < eq))
			{
				return end < 0 ? len : end + 1;
			}
			String attrName = doc.substring(pos, eq).replace("/", "").trim();
			int quote = eq + 1;
			while (quote < len && Character.isWhitespace(doc.charAt(quote)))
			{
				quote++;
			}
			char q = doc.charAt(quote);
			int close = doc.indexOf(q, quote + 1);
			if (!tag.containsKey(attrName))
			{
				tag.put(attrName, doc.substring(quote + 1, close));
			}
			pos = close + 1;
			while (pos < len && (Character.isWhitespace(doc.charAt(pos)) || doc.charAt(pos) == '/'))
			{
				pos++;
			}
		}
		return pos + 1;
	}

	/**
	 * Every document of the catalog, read once.
	 */
	public static synchronized List<TableInfo> listAll() throws DriverException
	{
		if (all == null)
		{
			List<TableInfo> list = new ArrayList<TableInfo>();
			try
			{
				SchemaCatalog catalog = SchemaCatalog.getWooCommerceCatalog();
				for (String key : catalog.listSchemaNames())
				{
					list.add(new TableInfo(catalog.getSchema(key), key.endsWith(".RSB")));
				}
			}
			catch (SchemaException e)
			{
				throw new DriverException("500", "The schema catalog could not be read.", e);
			}
			all = list;
		}
		return all;
	}

	/**
	 * The document whose title is the name (case-insensitive); "X#TEMP" finds X. Null when none.
	 */
	public static TableInfo load(String name) throws DriverException
	{
		if (name.toUpperCase().endsWith("#TEMP"))
		{
			name = name.substring(0, name.length() - 5);
		}
		for (TableInfo table : listAll())
		{
			if (name.equalsIgnoreCase(table.getName()))
			{
				return table;
			}
		}
		return null;
	}

	public String getName()
	{
		return name;
	}

	public boolean isProcedure()
	{
		return procedure;
	}

	public String getProperty(String attr)
	{
		return properties.get(attr);
	}

	public List<ColumnInfo> getColumns()
	{
		return columns;
	}

	public ColumnInfo getColumn(String name)
	{
		for (ColumnInfo column : columns)
		{
			if (column.getName() != null && column.getName().equalsIgnoreCase(name))
			{
				return column;
			}
		}
		return null;
	}

	public String getColumnAttribute(String col, String attr)
	{
		ColumnInfo column = getColumn(col);
		return column == null ? null : column.getAttribute(attr);
	}

	public String getDisplayName(String col)
	{
		ColumnInfo column = getColumn(col);
		return column == null ? col : column.getName();
	}

	public int getDataType(String col)
	{
		ColumnInfo column = getColumn(col);
		return column == null ? java.sql.Types.VARCHAR : column.getDataType();
	}

	public boolean hasScript(String method)
	{
		return scripts.containsKey(method.toUpperCase());
	}

	/**
	 * The script elements of a method ("" for a document's top-level script), each a tag with its
	 * attributes and its name under "#tag"; empty when there is none.
	 */
	public List<Hashtable<String, String>> getScript(String method)
	{
		List<Hashtable<String, String>> script = scripts.get(method.toUpperCase());
		return script == null ? new ArrayList<Hashtable<String, String>>() : script;
	}
}
