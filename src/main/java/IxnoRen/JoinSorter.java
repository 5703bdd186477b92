package IxnoRen;

import java.util.List;

/**
 * The order the tables of a join are read in (the order written, as each plan uses only earlier
 * tables) and the resolver of the columns its equalities make equal.
 */
public class JoinSorter {
	private ColumnResolver resolver;
	
	public JoinSorter(List<TableReference> tables, PlanRegistry planner, JdbcContext jdbcContext) {
		this.resolver = new ColumnResolver(planner);
	}
	
	public ColumnResolver getResolver() {
		return resolver;
	}
}
