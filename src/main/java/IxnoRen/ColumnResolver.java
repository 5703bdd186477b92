package IxnoRen;

/**
 * Finds the column of a table that an equality of a join makes equal to a column of another table,
 * so a condition on one can be pushed to the other.
 */
public class ColumnResolver {
	private PlanRegistry planner;
	
	public ColumnResolver(PlanRegistry planner) {
		this.planner = planner;
	}
	
	/**
	 * A column of table equal to column, or null. The table's own plans give the columns that
	 * outer rows fix; the plans of the column's table are used only when it is joined INNER, as
	 * the rows a LEFT join adds without a match do not hold the equality.
	 */
	public ColumnExpression resolve(ColumnExpression column, TableReference table) {
		JoinPlan plan;
		for(int i = 0; (plan = planner.getPlan(table, i, PropagationLevel.Optimized, null)) != null; i++) {
			for(ComparisonChain chain : plan.getChains()) {
				for(ColumnComparison c : chain.getComparisons()) {
					if(c.getOperator() == Operator.EQUAL && same(c.getColumn().getColumn(), column))
						return chain.getColumn().getColumn();
				}
			}
		}
		
		TableReference own = column.getTable();
		if(own == null || (own.isJoined() && own.getJoin().getType() != JoinType.INNER))
			return null;
		for(int i = 0; (plan = planner.getPlan(own, i, PropagationLevel.Optimized, null)) != null; i++) {
			for(ComparisonChain chain : plan.getChains()) {
				if(!same(chain.getColumn().getColumn(), column))
					continue;
				for(ColumnComparison c : chain.getComparisons()) {
					ColumnExpression other = c.getColumn().getColumn();
					if(c.getOperator() == Operator.EQUAL && NameUtil.sameName(other.getTable().getName(), table.getName()))
						return other;
				}
			}
		}
		return null;
	}
	
	private static boolean same(ColumnExpression a, ColumnExpression b) {
		return NameUtil.sameName(a.getTable().getName(), b.getTable().getName()) && NameUtil.sameName(a.getName(), b.getName());
	}
}
