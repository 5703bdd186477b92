package IxnoRen;

/**
 * A column of a join plan.
 */
public class BoundColumn {
	private ColumnExpression column;
	
	public BoundColumn(ColumnExpression column, SqlFormatter dialect) {
		this.column = column;
	}
	
	public ColumnExpression getColumn() {
		return column;
	}
}
