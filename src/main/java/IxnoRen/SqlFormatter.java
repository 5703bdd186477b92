/*
 * One shared instance turns sort lists and comparisons into SQL text; it keeps no state of its
 * own, so the same instance serves every caller.
 */
package IxnoRen;

/**
 * Renders the clauses of the statements SqlClauseBuilder builds: names in brackets, values as
 * parameters of the source.
 */
public class SqlFormatter {
	private static final SqlFormatter instance = new SqlFormatter();
	
	public static SqlFormatter getInstance() {
		return instance;
	}
	
	public String quote(String name) {
		// Doubling ] keeps the name whole: a]b is written [a]]b].
		return "[" + name.replace("]", "]]") + "]";
	}
	
	public String formatOrderBy(OrderByList orderBy) {
		StringBuilder sb = new StringBuilder();
		for(SortField field : orderBy) {
			if(sb.length() > 0)
				sb.append(", ");
			// Any direction but Desc, null included, is written ASC.
			sb.append(quote(field.getName())).append(field.getDirection() == SortDirection.Desc ? " DESC" : " ASC");
		}
		return sb.toString();
	}
	
	public String formatComparison(Comparison c, QuerySource source) {
		StringBuilder sb = new StringBuilder(quote(c.getColumn().getName())).append(' ').append(c.getOperator().getSymbol()).append(' ');
		// Only IN wraps its values in parentheses; an operator with no values ends at its symbol
		// and trailing space.
		if(c.getOperator() == Operator.IN)
			sb.append('(');
		String sep = "";
		for(Object value : c.getValues()) {
			sb.append(sep).append(source.addParameter(value));
			sep = ", ";
		}
		return c.getOperator() == Operator.IN ? sb.append(')').toString() : sb.toString();
	}
}
