package IxnoRen;

import java.util.List;

/**
 * ORDER BY: the sort fields and, in the same order, their column operands.
 */
public class OrderByExpression extends Operand {
	private OrderByList orderBy;
	private List<Operand> columns;
	
	public OrderByExpression(OrderByList orderBy, List<Operand> columns) {
		this.orderBy = orderBy;
		this.columns = columns;
	}
	
	public OrderByList getOrderBy() {
		return orderBy;
	}
	
	@Override
	public List<Operand> getChildren() {
		return columns;
	}
	
	@Override
	public boolean isOrderBy() {
		return true;
	}
	
	/**
	 * The API sorts by one column only; clauses are the source's sortable column names in lower case.
	 */
	@Override
	public boolean isExcludedBy(List<Object> clauses) {
		return orderBy.size() != 1 || !clauses.contains(orderBy.get(0).getName().toLowerCase());
	}
}
