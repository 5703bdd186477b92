package IxnoRen;

import java.util.ArrayList;
import java.util.List;

/**
 * What a table's API takes, read from its schema as WcRestQueryBuilder.addFilter and addSort take
 * it: a column is filterable by other:filterable (or other:mirror); its operators are the keys of
 * other:filtername ("op:param|op:param"), "=" alone when that is absent; IN only on Id of a
 * paginated table (the include parameter); ORDER BY on other:sortable columns; LIMIT and OFFSET
 * when the table is paginated (a GET script, other:supportsFilterParameters not "false"; a system
 * table's rows are built whole). An input column takes
 * "=" (its value goes with the request); a member of the table's sub-array takes nothing. A
 * source that takes nothing (a temp table) filters, sorts and pages nothing.
 */
public class QueryCapabilities {
	private TableInfo table;
	private boolean paginated;
	private boolean none;
	
	public QueryCapabilities(TableInfo table, boolean none) {
		this.table = table;
		this.none = none;
		this.paginated = !none && table.hasScript("GET") && TextUtil.toBoolean(table.getProperty("other:supportsFilterParameters"), true);
	}
	
	public boolean supports(ColumnExpression column, Operator op) {
		return supports(column.getInfo(), op);
	}
	
	private boolean supports(ColumnInfo column, Operator op) {
		if(column == null || none)
			return false;
		if(column.isInput())
			return op == Operator.EQUAL;
		if(!TextUtil.toBoolean(column.getAttribute("other:filterable"), false) && !TextUtil.toBoolean(column.getAttribute("other:mirror"), false))
			return false;
		if(isInSubArray(column))
			return false;
		if(op == Operator.IN)
			return paginated && column.getName().equalsIgnoreCase("id");
		String names = column.getAttribute("other:filtername");
		if(TextUtil.isEmpty(names))
			return op == Operator.EQUAL;
		for(String entry : TextUtil.split(names, "|")) {
			if(entry.startsWith(op.getSymbol() + ":"))
				return true;
		}
		return false;
	}
	
	/**
	 * A column that ResponseParser reads in a member of the table's sub-array ("categories/id" under
	 * "/categories"): the parent's endpoint cannot filter on it.
	 */
	private boolean isInSubArray(ColumnInfo column) {
		String sub = ResponseParser.subArrayName(table);
		String[] steps = TextUtil.ifEmpty(column.getAttribute("other:internalname"), "").split("/");
		return sub != null && steps.length > 1 && steps[0].equalsIgnoreCase(sub);
	}
	
	/**
	 * Where: the operators some column takes. OrderBy: the sortable column names in lower case.
	 */
	public List<Object> getSupportedClauses(ClauseType type) {
		List<Object> l = new ArrayList<Object>();
		for(ColumnInfo column : table.getColumns()) {
			if(type == ClauseType.OrderBy) {
				if(!none && TextUtil.toBoolean(column.getAttribute("other:sortable"), false))
					l.add(column.getName().toLowerCase());
				continue;
			}
			for(Operator op : Operator.values()) {
				if(!l.contains(op) && supports(column, op))
					l.add(op);
			}
		}
		return l;
	}
	
	public boolean supportsFilters() {
		return !getSupportedClauses(ClauseType.Where).isEmpty();
	}
	
	public boolean supportsOrderBy() {
		return !getSupportedClauses(ClauseType.OrderBy).isEmpty();
	}
	
	public SupportLevel getSupportLevel() {
		return paginated || supportsFilters() || supportsOrderBy() ? SupportLevel.Partial : SupportLevel.None;
	}
	
	public boolean supportsLimit(int offset) {
		return paginated;
	}
	
	public boolean supportsOffset() {
		return paginated;
	}
}
