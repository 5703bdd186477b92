package IxnoRen;

import java.util.Map;

/**
 * One table as a source of rows for the statements SqlClauseBuilder renders: its capabilities and
 * the parameter table that holds the values of those statements (@p1, @p2, ...).
 */
public class QuerySource {
	private QueryCapabilities capabilities;
	private Map<String, Object> parameters;
	
	/**
	 * A temp table (X#TEMP) gives every row it holds: it takes nothing of the statement.
	 */
	public QuerySource(TableReference table, Map<String, Object> parameters) {
		this.capabilities = new QueryCapabilities(table.getInfo(), table.getTableName().toUpperCase().endsWith("#TEMP"));
		this.parameters = parameters;
	}
	
	public QueryCapabilities getCapabilities() {
		return capabilities;
	}
	
	public SqlFormatter getDialect() {
		return SqlFormatter.getInstance();
	}
	
	/**
	 * Puts the value in the parameter table and gives the name that stands for it.
	 */
	public String addParameter(Object value) {
		String name = "@p" + (parameters.size() + 1);
		parameters.put(name, value);
		return name;
	}
}
